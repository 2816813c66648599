/*
 * Saves a personal record to the local database and sends it to the server in the background, then
 * reports the result by toast or log. The constructor supplies the record (an empty one if none is
 * given), and setType and setShowToast change the messages only if called before execute.
 * doInBackground does the work only when name and phone are non-empty; otherwise it returns null
 * and onPostExecute reports failure. Any non-null server response also stores the name and phone
 * in shared preferences.
 */
package cn.com.pelrara.publicinspectcd.infopersonal;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;

/**
 * ******************************************************<br>
 * 描       述：用户个人信息修改步骤首先获取这些用户信息的DAO实体，然后通过一定的过程对这些用户信息进行解析和存储，包括存储到本地和存储到服务器
 * <p>
 * *******************************************************<br>
 */
public class SendPersonDataAsyncTask extends AsyncTask<Object, Object, Object> {

    /**
     * Log tag used for the messages written when toasts are off.
     */
    private static String TAG = SendPersonDataAsyncTask.class.getName();

    /** 注册需要的用户信息 */
    private InfoPersonalBO needUser;

    private Activity activity;

    // 对于SendPersonData只有两个功能，一个是注册，一个是修改信息，0表示注册功能，1表示修改功能
    private int type = 0;

    //默认提示注册信息
    private boolean isShowToast = true;

    /**
     * 构造方法
     *
     * @param activity
     */
    public SendPersonDataAsyncTask(Activity activity) {
        this.activity = activity;
        // Starts from a fresh InfoPersonalBO rather than a caller-supplied one.
        needUser = new InfoPersonalBO();
    }

    /***
     * 构造方法、具体的对象构造
     *
     * @param activity
     * @param userBO
     */
    public SendPersonDataAsyncTask(Activity activity, InfoPersonalBO userBO) {
        this.activity = activity;
        this.needUser = userBO;
    }

    /**
     * 设置type的方法
     *
     * @param type
     */
    public void setType(int type) {
        // Only 0 selects the registration messages; any other value gives the modification text.
        this.type = type;
    }

    /***
     * 设置是否需要弹出toast提示注册结果
     *
     * @param isShowToast
     */
    public void setShowToast(boolean isShowToast) {
        this.isShowToast = isShowToast;
    }

    @Override
    protected Object doInBackground(Object... params) {
        String response = null;
        // The record is saved locally before it is sent, so the local copy is written even if the
        // server call then fails.
        if (null != needUser && !needUser.getName().equals("")
                && !needUser.getTelPhone().equals("")) {
            // 创建数据库操作对象
            InfoPersonalDAO dao = new InfoPersonalDAO();
            // 调用数据库的save方法
            dao.saveInfoPerson(needUser);
            // 向服务器提交用户信息同时创建新用户
            response = InfoPersonalDAO.setNewUserToServer(needUser);
        }
        // Null when the record was skipped or the server call returned null; onPostExecute treats
        // both as failure.
        return response;
    }

    @Override
    protected void onPostExecute(Object result) {
        // 首先判断这次请求是否成功
        if (result != null) {
            // Any non-null response, including "already", stores the name and phone under the
            // "SP_USER_INFO" preferences.
            SharedPrefTool.setValue("SP_USER_INFO", "USER_INFO_NAME", needUser.getName());
            SharedPrefTool.setValue("SP_USER_INFO", "USER_INFO_PHONE", needUser.getTelPhone());
        }
        // An "already" reply yields the already-registered text in registration mode but the
        // success text in modification mode.
        if (result != null && result.equals("already")) {

            String res;
            if (type == 0) {
                res = "该手机号已经注册了";
            }
            else {
                res = "修改成功";
            }
            if (isShowToast) {
                Toast.makeText(activity, res, Toast.LENGTH_SHORT).show();
            }
            else {
                Logger.info(TAG, "[sendPersonDataAsyncTask]" + res);
            }

        }
        else if (result != null) {
            String res;
            if (type == 0) {
                res = "该手机号注册成功";
            }
            else {
                res = "修改成功";
            }
            if (isShowToast) {
                Toast.makeText(activity, res, Toast.LENGTH_SHORT).show();

            }
            else {
                Logger.info(TAG, "[sendPersonDataAsyncTask]" + res);
            }
        }
        else {
            // 请求失败
            if (isShowToast) {
                Toast.makeText(activity, "注册失败", Toast.LENGTH_SHORT).show();
            }
            // Failure is always logged as an error; the toast appears only when enabled.
            Logger.error(TAG, "创建新用户失败");
        }

    }
}
