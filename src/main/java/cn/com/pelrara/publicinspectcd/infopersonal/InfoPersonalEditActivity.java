/*
 * An Android screen edits one personal-info field, either the name or the phone number, chosen by
 * the "个人信息" intent extra in onCreate and pre-filled from "个人信息内容" in onResume. The complete
 * button validates the text, loads the current record through InfoPersonalDAO, changes that field,
 * and either closes at once or starts the inner AsyncTask. The task sends the record to the
 * server, stores values with SharedPrefTool depending on the reply, shows a message and finishes
 * the screen. The updateItem and contentText fields are shared with the task, and onDestroy
 * cancels any running task.
 */
package cn.com.pelrara.publicinspectcd.infopersonal;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.LoginDao;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.RegularExpression;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;

public class InfoPersonalEditActivity extends BaseActivity {

	private static String TAG = "[InfoPersonalEditActivity]";
	private Button backButton;
	private Button completeButton;
	private TextView titleTextView;
	private EditText infopersonEditText;
	private TextView tipsRegister;
	private String contentText;
	private InfoPersonalBO newInfoPerson = new InfoPersonalBO();
	/**
	 * Set only in onCreate to "USER_INFO_NAME" or "USER_INFO_PHONE"; it is also the SharedPrefTool
	 * key the edited value is saved under.
	 */
	private String updateItem;
	private sendPersonDataAsyncTask sendData;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infopersonaleditfragment);
		backButton = (Button) findViewById(R.id.info_person_backButton);
		completeButton = (Button) findViewById(R.id.completeButton);
		titleTextView = (TextView) findViewById(R.id.infoperson_edit_text);
		infopersonEditText = (EditText) findViewById(R.id.infoperson_edit);
		tipsRegister = (TextView) findViewById(R.id.tip_register);
		infopersonEditText.setText("");

		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		completeButton.setText("完成");
		completeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shake animation is loaded on every click but played only when validation
				// fails.
				final Animation animation = AnimationUtils.loadAnimation(InfoPersonalEditActivity.this, R.anim.shake);
				contentText = infopersonEditText.getText().toString();
				if("USER_INFO_NAME".equals(updateItem)){
					if("".equals(contentText) || contentText==null){
						infopersonEditText.startAnimation(animation);
						Toast.makeText(InfoPersonalEditActivity.this, "姓名不能为空！",  Toast.LENGTH_LONG).show();
					}else{
						// The whole stored record is reloaded so that only the edited field
						// differs from what is sent.
						newInfoPerson = new InfoPersonalDAO().queryCurinfoPersonal();
						newInfoPerson.setName(contentText);
						// The name is saved locally before any server call, so it is kept even
						// when nothing is sent.
						SharedPrefTool.setValue("SP_USER_INFO", updateItem, contentText);
						// With no stored phone there is no server record to update, so the edit
						// stays local and the screen closes.
						if(newInfoPerson.getTelPhone()==null || newInfoPerson.getTelPhone().equals("")){
							finish();
						}else{
							sendData = new sendPersonDataAsyncTask(newInfoPerson);
							// Type 1 makes onPostExecute report "修改成功" instead of a registration
							// message.
							sendData.setType(1);
							sendData.execute();
						}
					}
				}else if("USER_INFO_PHONE".equals(updateItem)){
					if(!"".equals(contentText)&&contentText!=null){
						// Unlike the name, the phone is not saved here; onPostExecute saves it
						// only for a non-null server reply.
						if(!RegularExpression.isTeleNo(contentText)){
							infopersonEditText.startAnimation(animation);
							Toast.makeText(InfoPersonalEditActivity.this, "请填写正确的电话号码！",  Toast.LENGTH_LONG).show();
						}else{
							newInfoPerson = new InfoPersonalDAO().queryCurinfoPersonal();
							newInfoPerson.setTelPhone(contentText);
							sendData = new sendPersonDataAsyncTask(newInfoPerson);
							sendData.setType(0);
							sendData.execute();
						}
					}else{
						infopersonEditText.startAnimation(animation);
						Toast.makeText(InfoPersonalEditActivity.this, "电话不能为空！",  Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		// If the label is neither "姓名" nor "电话", updateItem stays null and the complete button
		// matches no branch, so it does nothing.
		String tempString = getIntent().getStringExtra("个人信息");
		if(tempString!=null && !"".equalsIgnoreCase(tempString)){
			if("姓名".equals(tempString)){
				tipsRegister.setVisibility(View.VISIBLE);
				tipsRegister.setText("点击完成后可修改用户名！");
				updateItem = "USER_INFO_NAME";
			}else if("电话".equals(tempString)){
				tipsRegister.setVisibility(View.VISIBLE);
				tipsRegister.setText("点击完成后切换账号！");
				updateItem = "USER_INFO_PHONE";
				infopersonEditText.setInputType(InputType.TYPE_CLASS_PHONE);
				// Phone input is capped at 11 characters.
				infopersonEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)}); 
				infopersonEditText.setHint(R.string.infoperson_input_phonenum_hint);
			}else{
				tipsRegister.setVisibility(View.GONE);
			}
			titleTextView.setText(tempString);
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to the screen resets the field to the passed value;
		// the placeholder "未填写" becomes an empty field.
		String tempString = getIntent().getStringExtra("个人信息内容");
		if(tempString!=null && !"".equalsIgnoreCase(tempString)){
			if("未填写".equals(tempString)){
				infopersonEditText.setText("");
			}else{
				infopersonEditText.setText(tempString);
			}
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		// cancel(true) may interrupt the background call; nulling the field also makes a late
		// onPostExecute skip its handling.
		if(sendData != null && !sendData.isCancelled())
		{
			sendData.cancel(true);
			sendData = null;
		}
		super.onDestroy();
	}

	public class sendPersonDataAsyncTask extends AsyncTask<Object, Object, Object>{
		private int type = 0;//0表示手机号  1表示更改姓名
		/**
		 * When false, result messages go to Logger instead of a toast.
		 */
		private boolean isShowToast = true;
		private InfoPersonalBO needUser;
		
		public sendPersonDataAsyncTask(){
			needUser = new InfoPersonalBO();
		}
		
		public sendPersonDataAsyncTask(InfoPersonalBO userBO){
			needUser = userBO;
		}
		
		public void setType(int type){
			this.type = type;
		}
		
		public void setShowToast(boolean isShowToast){
			this.isShowToast = isShowToast;
		}

		@Override
		protected Object doInBackground(Object... params) {
			String s = null;
			// A missing record or empty phone gives a null result, which onPostExecute reports as
			// failure.
			if(needUser==null || needUser.getTelPhone().equals("")){
				s = null;
			}else{
				String phoneStr = SharedPrefTool.getValue("SP_USER_INFO", "USER_INFO_PHONE", "");
				if(!updateItem.equalsIgnoreCase("USER_INFO_PHONE") || phoneStr.equalsIgnoreCase(contentText)){
					s = InfoPersonalDAO.setNewUserToServer(needUser);
				}else{
					s = InfoPersonalDAO.setNewUserToServer(needUser);
				}
			}
			return s;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			String res = null;
			// Checks the activity's current task field, not this instance, so results arriving
			// after onDestroy are ignored.
			if (sendData != null && !sendData.isCancelled()){
				// An "already" reply still saves the value; for a phone edit the record's local
				// name is stored too, and type 0 reports the number as already registered.
				if (result != null && result.equals("already")){
					SharedPrefTool.setValue("SP_USER_INFO", updateItem, contentText);
					if(updateItem.equalsIgnoreCase("USER_INFO_PHONE")){
						SharedPrefTool.setValue("SP_USER_INFO", "USER_INFO_NAME", needUser.getName());
					}
					if(type == 0){
						res = "该手机号已经注册了";
					}else{
						res = "修改成功";
					}
					if(isShowToast){
						Toast.makeText(InfoPersonalEditActivity.this, res, Toast.LENGTH_SHORT).show();
					}else{
						Logger.info(TAG, "[sendPersonDataAsyncTask]"+res);
					}
				}else if (result != null){
					SharedPrefTool.setValue("SP_USER_INFO", updateItem, contentText);
					if(type == 0){
						res = "该手机号注册成功";
					}else{
						res = "修改成功";
					}
					if(isShowToast){
						Toast.makeText(InfoPersonalEditActivity.this, res, Toast.LENGTH_SHORT).show();
					}else{
						Logger.info(TAG, "[sendPersonDataAsyncTask]"+res);
					}
					LoginDao.login(InfoPersonalEditActivity.this);
				}else{
					// On a null reply nothing is written to SharedPrefTool.
					if(isShowToast){
						Toast.makeText(InfoPersonalEditActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
					}
					Logger.error(TAG, "创建新用户失败");
				}
			}
			// The screen closes whatever the outcome.
			finish();
		}
	}
}
