/*
 * Runs a change-password screen. onCreate inflates the layout once, wires the back button, binds
 * the fields and starts a background thread that looks up the user's server number. The submit
 * listener validates the two new-password entries and hands them to updatePassword. updatePassword
 * runs the DAO request in an AsyncTask behind a progress dialog, and update reads the returned
 * table to show the outcome. onCreate must run before onCreateView, which only returns the view
 * built there.
 */
package cn.com.pelrara.publicinspectcd.util.config;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.BaseFragment;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.home.UserBO;
import cn.com.pelrara.publicinspectcd.home.UserDAO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.RegularExpression;

import java.util.Hashtable;
import java.util.List;

/**
 * UpdatePasswordFragment--更改密码<br>
 */
public class UpdatePasswordFragment extends BaseFragment {

	private static final String TAG = "[UpdatePasswordFragment]";
	/** 根视图 */
	private ViewGroup view;

	/**
	 * Assigned in onCreate and attached only to the submit button; it switches on the view id, so
	 * any other id does nothing.
	 */
	private View.OnClickListener listener;

	/** 更新密码的对话框 */
	private ProgressDialog dialog;
	// 任务
	private AsyncTask asyncTask = null;

	/** 更新密码域 */
	private EditText txtOldPassword;
	private EditText txtNewPassword1;
	private EditText txtNewPassword2;
	/** 更新按钮 */
	private Button btnUpdateSubmit;

	private String newPassword;

	/**
	 * Volatile because the lookup thread writes it while the UI thread reads it on submit; it
	 * stays 0 until the lookup returns at least one user, and the click handler treats 0 as not
	 * yet known.
	 */
	private volatile int userID;

	/**
	 * Replaced wholesale in doInBackground and read by update only after onPostExecute, so the two
	 * never touch it at the same time.
	 */
	private Hashtable htUpdateResult = new Hashtable();

	@Override
	public ViewGroup onCreateView(LayoutInflater inflater,
	        ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflater and container are not used to build the view; the view inflated in onCreate
		// is returned as is.
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
		        R.layout.password_update, null);
		// 添加返回按钮
		Button backButton = (Button) view.findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				getMainActivity().popBackStack();
			}
		});
		MainActivity.BackButtonBO back = this.getMainActivity().addBackButton(
		        new MainActivity.BackButtonBO("关于", null));
		// A null result from addBackButton means there is no previous page, so the generic label
		// is shown.
		backButton.setText(back == null ? "返回" : back.name);// 作为导航页打开时没有上一页

		findViews();

		// 当前用户在服务器上的编号, 修改密码按它提交
		new Thread() {
			public void run() {
				// The lookup is keyed by the phone-based id from UserConfig, and only the first
				// user in the result is used.
				List<UserBO> users = new UserDAO().getUserListData(null, 0, 0, UserConfig.getUserID());
				if (users != null && users.size() > 0)
					userID = users.get(0).getUserID();
			}
		}.start();

		// 申明更新按钮监听器
		listener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.update_btnSubmit:

					String strOldPassword = txtOldPassword.getText().toString();
					String strNewPassword1 = txtNewPassword1.getText()
					        .toString().trim();
					String strNewPassword2 = txtNewPassword2.getText()
					        .toString().trim();

					// The fields are cleared before any check, so a rejected attempt has to be
					// retyped in full.
					txtOldPassword.setText("");
					txtNewPassword1.setText("");
					txtNewPassword2.setText("");

					// 新密码均不为空时，只能由汉字、数字、字母、下划线组成
					if (!(strNewPassword1.equals("") || strNewPassword2
					        .equals(""))
					        && (!RegularExpression.isUserName(strNewPassword1) || !RegularExpression
					                .isUserName(strNewPassword2))) {
						Logger.warn(TAG, "invalid user name");
						Toast.makeText(getActivity(), "密码只能由汉字、数字、字母、下划线组成",
						        Toast.LENGTH_SHORT).show();
						break;
					}

					// 新密码的两次输入必须一致,否则提示
					if (!strNewPassword1.equals(strNewPassword2)) {
						new AlertDialog.Builder(view.getContext())
						        .setIcon(R.drawable.alert_dialog_icon)
						        .setTitle(R.string.alert_dialog_title)
						        .setMessage("两次密码输入不一致，请重新输入！")
						        .setPositiveButton(R.string.alert_dialog_ok,
						                new DialogInterface.OnClickListener() {
							                public void onClick(
							                        DialogInterface dialoginterface,
							                        int i) {
							                }
						                }).show();
						break;
					} else {
						// This happens when the background lookup has not finished yet or found no
						// user.
						if (userID == 0) {
							Toast.makeText(getActivity(), "未获取到用户信息,请稍后重试",
							        Toast.LENGTH_SHORT).show();
							break;
						}
						newPassword = strNewPassword1;
						updatePassword(userID, strOldPassword, newPassword);
					}
					break;
				default:
					break;
				}
			}
		};

		btnUpdateSubmit.setOnClickListener(listener);
	}

	/**
	 * 绑定视图组件
	 */
	private void findViews() {
		txtOldPassword = (EditText) view.findViewById(R.id.txt_old_password);
		txtNewPassword1 = (EditText) view.findViewById(R.id.txt_new_password1);
		txtNewPassword2 = (EditText) view.findViewById(R.id.txt_new_password2);
		btnUpdateSubmit = (Button) view.findViewById(R.id.update_btnSubmit);
	}

	/**
	 * 执行修改密码动作
	 */
	public void updatePassword(final int userID,final String oldPassword,final String newPassword){
		final UpdatePasswordDAO updateDAO=new UpdatePasswordDAO();
		asyncTask = new AsyncTask<Object, Void, Object>() {
			protected Object doInBackground(Object... params) {
				// 提交修改密码请求
				htUpdateResult = updateDAO.getUpdateResult(userID, oldPassword, newPassword);
				return null;
			}


			protected void onPostExecute(Object result) {
				// 处理返回的修改结果
				update();
			}

		};
		asyncTask.execute();
		// The dialog is shown after execute. This still works because onPostExecute is posted to
		// the UI thread, so update cannot dismiss the dialog before this method returns.
		dialog = ProgressDialog.show(getActivity(), "请稍候...", "正在修改,请稍候...", true);
	}

	/**
	 * 解析返回信息
	 */
	public Boolean update() {
		dialog.dismiss();
		Boolean b=false;
		// A null table or a missing iSuccess key counts as a parse error. The method returns true
		// only when iSuccess is true.
		if (htUpdateResult != null
				&& htUpdateResult.containsKey("iSuccess")) {
			// 获取消息
			Boolean bPass = (Boolean) htUpdateResult
					.get("iSuccess");
			if (bPass) {
				// 更新结果为成功
				Toast.makeText(getActivity(), "修改密码成功.", Toast.LENGTH_SHORT)
						.show();
				b=true;
				
			} else {
				// 更新结果为失败
				int nCode = (Integer) htUpdateResult
						.get("nCode");
				String strReason = (String) htUpdateResult
						.get("strReason");

				Logger.debug(TAG, "Error code:" + nCode);
				Logger.debug(TAG, "更新失败原因:" + strReason);

				// Only codes ERR_CODE_OLD_PASSWORD, ERR_CODE_UPDATE_FAIL and ERR_CODE_OTHER show the returned reason; any other code is only logged.
				switch (nCode) {
				case UpdatePasswordDAO.ERR_CODE_OLD_PASSWORD:
				case UpdatePasswordDAO.ERR_CODE_UPDATE_FAIL:
				case UpdatePasswordDAO.ERR_CODE_OTHER:
					Toast.makeText(getActivity(), strReason, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
			}
		} else {
			// 解析结果错误
			Toast.makeText(getActivity(), "解析登录结果错误,无法修改密码.", Toast.LENGTH_SHORT)
					.show();
			Logger.error(TAG,
					"登录结果Hashtable不包含KEY_PASS.");
		}
		return b;
	}

}
