/*
 * Shows the personal-center screen: the user's name, phone, linked social accounts and credit
 * totals, plus a logout button. Each resume first paints the screen from the locally stored record
 * through setContent. getData then starts an AsyncTask that loads the user from the server or from
 * the local store and overwrites the name and credit fields. The task handle getUserAsyTAsk and
 * the current record infoPerson are shared by the lifecycle methods, the logout handler and the
 * task callbacks. Cancelling the task or clearing its field makes a late result be dropped.
 */
package cn.com.pelrara.publicinspectcd.infopersonal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.BaseFragment;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.MainFunctionBtnBO;
import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.home.UserBO;
import cn.com.pelrara.publicinspectcd.home.UserDAO;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.monitor.MonitorStatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout is inflated and wired in onCreate rather than onCreateView, so the view fields are
 * set before onCreateView, onResume or any listener uses them.
 */
public class InfoPersonalFragment extends BaseFragment {

    private ViewGroup view;
    /**
     * Rows that act as tap targets; of these, only personName, personTelphone and the three credit
     * rows have a case in the click listener.
     */
    private RelativeLayout personName, personTelphone, personWeiXin, personWeiBoSina, personWeiBoTencent, personWeiBoSohu, curCredit, sumCredit, exchangedCredit;
    private TextView personNameText, personTelphoneText, personWeiXinText, personWeiBoSinaText, personWeiBoTencentText, personWeiBoSohuText,
            curCreditText, sumCreditText, exchangedCreditText;
    private Button gotoCreditButton, loginButton;
    private View creditView;


    
    /**
     * One listener is shared by all rows and buttons, and it dispatches on the clicked view's id.
     */
    private View.OnClickListener clickListener;
    /**
     * Each click branch that opens a screen replaces this with a new Intent.
     */
    private Intent intent = new Intent();
    /**
     * Holds the first user returned by the latest completed load; the credit texts shown after a
     * load are derived from it.
     */
    private UserBO curUserInfo = new UserBO();
    

    /**
     * Null or cancelled means no load is in flight. onPostExecute checks this field, so setting it
     * to null makes a pending result be ignored.
     */
    private AsyncTask<Void, Void, List<UserBO>> getUserAsyTAsk;
    /**
     * Null stands for the logged-out state; setContent and doInBackground both read it.
     */
    private InfoPersonalBO infoPerson;

    /**
     * Returns the tree inflated in onCreate, which the fragment lifecycle runs before this method.
     */
    public ViewGroup onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent because the tree is built before any container is known.
        view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.infopersonalfragment, null);
        getMainActivity().addBackButton(new MainActivity.BackButtonBO("个人中心", null));
        
        // initViews must run before buildTitle, initListener and setListen, because those use the
        // view fields it assigns.
        initViews();// 初始化控件
        buildTitle("个人中心", MainActivity.getBtnBack(MainFunctionBtnBO.GERENXINXI), view, R.id.infoperson_title, R.id.infoperson_back);
        initListener();// 初始化监听器
        setListen();// 设置监听
        // Counts one visit of this screen under the "myselfNum" key.
        MonitorStatUtil.updateActiveNum("myselfNum");
    }

    /**
     * Cancels any in-flight load so that its result is not applied to the views of a destroyed
     * fragment.
     */
    public void onDestroy() {
        if (getUserAsyTAsk != null && !getUserAsyTAsk.isCancelled()) {
            getUserAsyTAsk.cancel(true);
            getUserAsyTAsk = null;
        }
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();

        // Fades the whole screen in from transparent to opaque over 500 ms, slowing toward the
        // end.
        Animation aga = new AlphaAnimation(0, 1);
        aga.setDuration(500);
        aga.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(aga);

        infoPerson = new InfoPersonalDAO().queryCurinfoPersonal();
        // Nothing stored (after a logout) is the logged-out state.
        if ("".equals(infoPerson.getName()) && "".equals(infoPerson.getTelPhone())) infoPerson = null;

        // Paints the locally stored values at once, so the screen is filled while the load runs.
        setContent();
        // A new load starts in both branches; an earlier task still running is cancelled first, so
        // only the newest task can update the views.
        if (getUserAsyTAsk != null && !getUserAsyTAsk.isCancelled()) {
            getUserAsyTAsk.cancel(true);
            getUserAsyTAsk = null;
            getData();
        }
        else {
            getData();
        }

    }

    private void initViews() {

        // 个人信息里面的布局
        personName = (RelativeLayout) view.findViewById(R.id.infoperson_name_rlt);
        personTelphone = (RelativeLayout) view.findViewById(R.id.infoperson_telphone_rlt);
        personWeiXin = (RelativeLayout) view.findViewById(R.id.infoperson_weixing_rlt);
        personWeiBoSina = (RelativeLayout) view.findViewById(R.id.infoperson_weibo_sina_rlt);
        personWeiBoTencent = (RelativeLayout) view.findViewById(R.id.infoperson_weibo_tengxun_rlt);
        personWeiBoSohu = (RelativeLayout) view.findViewById(R.id.infoperson_weibo_sohu_rlt);

        personNameText = (TextView) view.findViewById(R.id.infoperson_item_name_text);
        personTelphoneText = (TextView) view.findViewById(R.id.infoperson_item_telphone_text);
        personWeiXinText = (TextView) view.findViewById(R.id.infoperson_item_weixin_text);
        personWeiBoSinaText = (TextView) view.findViewById(R.id.infoperson_item_weibo_sina_text);
        personWeiBoTencentText = (TextView) view.findViewById(R.id.infoperson_item_weibo_tengxun_text);
        personWeiBoSohuText = (TextView) view.findViewById(R.id.infoperson_item_weibo_sohu_text);

        // 积分相关的布局
        gotoCreditButton = (Button) view.findViewById(R.id.infoperson_title_right_btn);

        curCredit = (RelativeLayout) view.findViewById(R.id.infoperson_item_curcredit);
        sumCredit = (RelativeLayout) view.findViewById(R.id.infoperson_item_sumcredit);
        exchangedCredit = (RelativeLayout) view.findViewById(R.id.infoperson_item_exchangedcredit);

        curCreditText = (TextView) view.findViewById(R.id.infoperson_item_curcredit_text);
        sumCreditText = (TextView) view.findViewById(R.id.infoperson_item_sumcredit_text);
        exchangedCreditText = (TextView) view.findViewById(R.id.infoperson_item_exchangedcredit_text);
        
        loginButton = (Button) view.findViewById(R.id.infoperson_title_login_btn);


       creditView = view.findViewById(R.id.credit_content);
       MainActivity.btnList.get(MainActivity.getBtnPos(MainFunctionBtnBO.GERENXINXI)).getFuncs();
       // The credit section's visibility follows isHaveCredit, which is fixed to false here, so
       // the section stays hidden.
       boolean isHaveCredit = false;
        
       if(isHaveCredit){
           creditView.setVisibility(View.VISIBLE);
       }else{
           creditView.setVisibility(View.GONE);
       }

    }

    private void initListener() {
        clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Ids without a case, such as the social account rows and gotoCreditButton, fall
                // to default and do nothing.
                switch (v.getId()) {
                case R.id.infoperson_title_login_btn:
                	
                	// Logout asks for confirmation first; only the positive button changes any
                	// state.
                	AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
                	builder.setMessage("确认注销吗？");
                	builder.setTitle("提示");
                	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                			public void onClick(DialogInterface dialog, int which) {
                				dialog.dismiss();
                				// Cancels and drops the running load so that a result arriving
                				// after logout cannot repaint the cleared screen.
                				if (getUserAsyTAsk != null) {
                					getUserAsyTAsk.cancel(true);
                					getUserAsyTAsk = null;
                				}
                				infoPerson = null;
                				// Clears every entry of the SP_USER_INFO preferences file. commit
                				// writes synchronously, so setContent then repaints with
                				// infoPerson null, which shows the placeholders and hides this
                				// button.
                				SharedPreferences sp = PublicInspectApp.getInstance().getSharedPreferences("SP_USER_INFO", 0);
                				sp.edit().clear().commit();
                				setContent();
                				
                			}
                		});
                	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                			public void onClick(DialogInterface dialog, int which) {
                				dialog.dismiss();
                				
                			}
                		});
                	builder.create().show();
                    break;
                case R.id.infoperson_name_rlt:

                    // The edit screen receives which field is being edited under "个人信息" and the
                    // currently displayed text under "个人信息内容". When no name is stored, that text
                    // may be the placeholder "未填写".
                    intent = new Intent(getMainActivity(), InfoPersonalEditActivity.class);
                     intent.putExtra("个人信息", "姓名");
                    intent.putExtra("个人信息内容", (String) personNameText.getText());
                    getMainActivity().startActivity(intent);
                    break;
                case R.id.infoperson_telphone_rlt:
                    intent = new Intent(getMainActivity(), InfoPersonalEditActivity.class);
                    intent.putExtra("个人信息", "电话");
                    intent.putExtra("个人信息内容", (String) personTelphoneText.getText());
                    getMainActivity().startActivity(intent);
                    break;
                // The current, total and exchanged credit rows each open their own screen without
                // extras.
                case R.id.infoperson_item_curcredit: {
                    try {
                        intent = new Intent(getMainActivity(), CreditHuaFeiActivity.class);
                        getMainActivity().startActivity(intent);
                    } 
                    catch (Exception e) {
                    }
                    break;
                }
                case R.id.infoperson_item_sumcredit:
                    intent = new Intent(getMainActivity(), CreditHisListActivity.class);
                    getMainActivity().startActivity(intent);
                    break;
                case R.id.infoperson_item_exchangedcredit:
                    intent = new Intent(getMainActivity(), CreditExchangedListActivity.class);
                    getMainActivity().startActivity(intent);
                    break;
                default:
                    break;
                }
            }
        };
    }

    /**
     * Registers the same listener on every tappable row and on both buttons.
     */
    private void setListen() {
        personName.setOnClickListener(clickListener);
        personTelphone.setOnClickListener(clickListener);
        personWeiXin.setOnClickListener(clickListener);
        personWeiBoSina.setOnClickListener(clickListener);
        personWeiBoTencent.setOnClickListener(clickListener);
        personWeiBoSohu.setOnClickListener(clickListener);
        gotoCreditButton.setOnClickListener(clickListener);

        curCredit.setOnClickListener(clickListener);
        sumCredit.setOnClickListener(clickListener);
        exchangedCredit.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);

    }

    /**
     * 异步获取当前用户的信息和积分并刷新界面
     */
    private void getData() {
        // Each call creates a new task, because an AsyncTask instance can be executed only once.
        getUserAsyTAsk = new AsyncTask<Void, Void, List<UserBO>>() {
            @Override
            protected List<UserBO> doInBackground(Void... arg0) {
                List<UserBO> temp = null;
                // Without a stored phone number there is nothing to look up, so null is returned
                // and the screen stays as setContent painted it.
                if(infoPerson == null || infoPerson.getTelPhone() == null || infoPerson.getTelPhone().equals("")){
                    return temp;
                }
                // When isDBdata is false, the server is queried by phone number; when it is true,
                // a one-item list is built from the local record.
                if (!SysConfig.isDBdata()) {
                    // 服务器
                    temp = new UserDAO().getUserListData(null, 0, 0, infoPerson.getTelPhone());
                }
                else {
                    temp = new ArrayList<UserBO>();
                    UserBO tempUseBO = new UserBO();

                    // Reads the stored record again instead of using infoPerson; a null record
                    // yields a null list.
                    InfoPersonalBO tempPerson = new InfoPersonalDAO().queryCurinfoPersonal();
                    if (tempPerson == null) {
                        temp = null;
                    }
                    else {
                        tempUseBO.setUserName(tempPerson.getName());
                        tempUseBO.setCellPhone(tempPerson.getTelPhone());
                        tempUseBO.setPos(tempPerson.getRanking());
                        tempUseBO.setMark(tempPerson.getMark());
                        tempUseBO.setCurMark(tempPerson.getCurMark());

                        temp.add(tempUseBO);
                    }
                }
                return temp;
            }

            @Override
            protected void onPostExecute(List<UserBO> result) {
                // Results are applied only while this task is still the registered, uncancelled
                // one; logout and onDestroy clear or cancel it.
                if (getUserAsyTAsk != null && !getUserAsyTAsk.isCancelled()) {
                    if (result != null && result.size() > 0) {
                        // Only the first user in the list is used, for example the single entry
                        // built from the local record.
                        curUserInfo = result.get(0);
                        personNameText.setText(curUserInfo.getUserName());
                        curCreditText.setText(curUserInfo.getCurMark() + "");
                        sumCreditText.setText(curUserInfo.getMark() + "");
                        // Exchanged credit is the total minus the current credit; for example,
                        // mark 120 and curMark 80 show 40.
                        exchangedCreditText.setText((curUserInfo.getMark() - curUserInfo.getCurMark()) + "");
                        
                        // Server results are written back so that the next setContent shows them
                        // before any load. Local results are skipped because they came from the
                        // store.
                        if(!SysConfig.isDBdata()){
                           //如果数据来自服务器，保存到本地数据库
                           InfoPersonalBO tempPerson = new InfoPersonalDAO().queryCurinfoPersonal();
                           // Reuses the stored record, so fields not copied here, such as the
                           // social account numbers, keep their saved values.
                           tempPerson.setName(curUserInfo.getUserName());
                           tempPerson.setTelPhone(curUserInfo.getCellPhone());
                           tempPerson.setRanking(curUserInfo.getPos());
                           tempPerson.setMark(curUserInfo.getMark());
                           tempPerson.setCurMark(curUserInfo.getCurMark());
                           tempPerson.setExcMark(curUserInfo.getMark() - curUserInfo.getCurMark());
                           
                           new InfoPersonalDAO().saveInfoPerson(tempPerson);
                        }
                    }
                }
            }

            protected void onPreExecute() {
                
                // Runs on the UI thread before doInBackground and replaces infoPerson with the
                // freshly stored record, whose phone number doInBackground then checks.
                infoPerson = new InfoPersonalDAO().queryCurinfoPersonal();
                

                
            };
        };

        // Runs with no parameters; the task reads its input from infoPerson.
        getUserAsyTAsk.execute();
    }

    /**
     * 根据本地保存的个人信息刷新界面
     */
    private void setContent() {

        // Every field is reset first, so values from a previous user or from before a logout never
        // stay visible.
        gotoCreditButton.setText("积分兑换");

        curCreditText.setText("0");
        sumCreditText.setText("0");
        exchangedCreditText.setText("0");

        personNameText.setText("");
        personTelphoneText.setText("");
        personWeiXinText.setText("");
        personWeiBoSinaText.setText("");
        personWeiBoTencentText.setText("");
        personWeiBoSohuText.setText("");
        // Logged out: the logout button is hidden and each field shows a not-filled or not-bound
        // placeholder.
        if (infoPerson == null) {
        	
        	loginButton.setVisibility(View.GONE);
            // 如果数据为空 显示未填写
            // 当前积分 ==0
            personNameText.setText("未填写");
            personTelphoneText.setText("未填写");
            personWeiXinText.setText("未绑定");
            personWeiBoSinaText.setText("未绑定");
            personWeiBoTencentText.setText("未绑定");
            personWeiBoSohuText.setText("未绑定");

        }
        else{
        	loginButton.setText("注销");
        	loginButton.setVisibility(View.VISIBLE);
            // 获取登录用户的相关个人信息
            if (infoPerson.getMark() > 0) {
                sumCreditText.setText(infoPerson.getMark() + "");
            }
            if (infoPerson.getCurMark() > 0) {
                curCreditText.setText(infoPerson.getCurMark() + "");
            }
            if (infoPerson.getExcMark() > 0) {
                exchangedCreditText.setText(infoPerson.getExcMark() + "");
            }            
            
            // A missing name, and likewise a missing phone below, resets all three credit counts
            // to 0 again, so credits appear only when both are present. These checks must stay
            // after the credit block above.
            if ("".equals(infoPerson.getName()) || infoPerson.getName() == null) {
                personNameText.setText("未填写");
                curCreditText.setText("0");
                sumCreditText.setText("0");
                exchangedCreditText.setText("0");
            }
            else {
                personNameText.setText(infoPerson.getName());
            }

            if ("".equals(infoPerson.getTelPhone()) || infoPerson.getTelPhone() == null) {
                personTelphoneText.setText("未填写");
                curCreditText.setText("0");
                sumCreditText.setText("0");
                exchangedCreditText.setText("0");
            }
            else {
                personTelphoneText.setText(infoPerson.getTelPhone());
            }

            // Each social account row shows its stored number, or "未绑定" when that number is null
            // or empty.
            if ("".equals(infoPerson.getWeiXinNum()) || infoPerson.getWeiXinNum() == null) {
                personWeiXinText.setText("未绑定");
            }
            else {
                personWeiXinText.setText(infoPerson.getWeiXinNum());
            }

            if ("".equals(infoPerson.getWeiBoSinaNum()) || infoPerson.getWeiBoSinaNum() == null) {
                personWeiBoSinaText.setText("未绑定");
            }
            else {
                personWeiBoSinaText.setText(infoPerson.getWeiBoSinaNum());
            }

            if ("".equals(infoPerson.getWeiBoTencentNum()) || infoPerson.getWeiBoTencentNum() == null) {
                personWeiBoTencentText.setText("未绑定");
            }
            else {
                personWeiBoTencentText.setText(infoPerson.getWeiBoTencentNum());
            }

            if ("".equals(infoPerson.getWeiBoSohuNum()) || infoPerson.getWeiBoSohuNum() == null) {
                personWeiBoSohuText.setText("未绑定");
            }
            else {
                personWeiBoSohuText.setText(infoPerson.getWeiBoSohuNum());
            }

        }
    }

}
