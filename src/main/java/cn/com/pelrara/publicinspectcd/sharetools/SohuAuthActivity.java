/*
 * Edits one stored Sohu weibo account. onCreate fills both fields from the private preference
 * file, leaving them empty when nothing is saved. Save trims the user name, refuses an empty name
 * or password, writes both values and closes, while Back closes without writing. Other code that
 * reads this account must use the same file and key names.
 */
package cn.com.pelrara.publicinspectcd.sharetools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.R;

/**
 * 设置默认搜狐微博账号：保存用户名和密码，供分享时使用.
 */
public class SohuAuthActivity extends Activity {

	/**
	 * Renaming the file or the keys makes earlier saved values unreadable here.
	 */
	private static final String SHARE_PRE_NAME = "weibo_share_preference";
	private static final String SOHU_USER_NAME = "sohu_user_name";
	private static final String SOHU_PASSWORD = "sohu_password";

	private EditText mUserName;
	private EditText mPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sohu_share_auth);
		mUserName = (EditText) findViewById(R.id.sohu_setting_username);
		mPassword = (EditText) findViewById(R.id.sohu_setting_password);

		SharedPreferences sf = getSharedPreferences(SHARE_PRE_NAME, Context.MODE_PRIVATE);
		mUserName.setText(sf.getString(SOHU_USER_NAME, ""));
		mPassword.setText(sf.getString(SOHU_PASSWORD, ""));

		findViewById(R.id.sohu_setting_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.sohu_setting_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String userName = mUserName.getText().toString().trim();
		// The password is not trimmed, so leading or trailing spaces are stored as typed.
		String password = mPassword.getText().toString();
		if (userName.equals("") || password.equals("")) {
			Toast.makeText(this, "请输入搜狐微博账号和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		SharedPreferences.Editor editor = getSharedPreferences(SHARE_PRE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(SOHU_USER_NAME, userName);
		editor.putString(SOHU_PASSWORD, password);
		// commit writes synchronously, so the values are stored before finish closes the screen.
		editor.commit();
		Toast.makeText(this, "账号已保存", Toast.LENGTH_SHORT).show();
		finish();
	}
}
