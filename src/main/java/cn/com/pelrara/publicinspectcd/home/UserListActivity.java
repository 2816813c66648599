/*
 * Shows a ranking list of public users and the current user's own rank and mark. onCreate binds
 * the views and calls startDownloadUserTask. That call starts the first page load and registers
 * step-load callbacks for further pages, then fills the personal prompt from stored personal info
 * or from a separate server request keyed by the bound cellphone. SysConfig.isDBdata() chooses
 * between local storage and the server in each path. The first-load task builds the adapter over
 * the activity's lstUsers list, and later pages are appended to that same list object, so the
 * adapter's data grows without being replaced.
 */
package cn.com.pelrara.publicinspectcd.home;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.widget.ProgressBarWithText;
import cn.com.pelrara.publicinspectcd.widget.StepLoadListView;

import java.util.ArrayList;
import java.util.List;

public class UserListActivity extends BaseActivity {

	private static String TAG = "[UserListActivity]";
	private static UserListActivity instance = null;
	 /** 进度条 */
    protected ProgressDialog dialog;
    protected boolean isDownLoading = false;
    protected boolean isShowSuccessTip = false;

	public static List<UserBO> mListUser = new ArrayList<UserBO>();
	public static UserListActivity getInstance() {
		if (instance == null) {
			instance = new UserListActivity();
		}
		return instance;
	}

	protected StepLoadListView lstvUsers;

	private ProgressBarWithText userinfoProgressView;
	private TextView userinfoPrompt;
	private ProgressBarWithText userlistProgressView;
	private TextView userlistPrompt;

	/**
	 * Filled by the first load and then appended to by DealLoadResult; the adapter holds this same
	 * list, so replacing it afterwards would leave appended rows out of the adapter.
	 */
	private ArrayList<UserBO> lstUsers = null;
	private UserListAdapter uListAdapter = null;

	UserDAO userDAO;
	UserListAdapter userListAdapter;
	private InfoPersonalDAO infoPersonDao = new InfoPersonalDAO();
	private InfoPersonalBO infoBO = new InfoPersonalBO();

	private String mCellPhone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_list);
		lstvUsers = (StepLoadListView) findViewById(R.id.user_list_listview);

		userinfoProgressView = (ProgressBarWithText) findViewById(R.id.user_mark_pross);
		userinfoPrompt = (TextView) findViewById(R.id.user_mark_prompt);

		userlistProgressView = (ProgressBarWithText) findViewById(R.id.user_list_pross);
		userlistPrompt = (TextView) findViewById(R.id.user_list_prompt);

		// Runs once per creation, with the default mark-descending order.
		startDownloadUserTask(UserDAO.ORDER_BY);
		Button exitButton = (Button) findViewById(R.id.user_list_btnBack);
		exitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	public void startDownloadUserTask(String orderBy) {
		new DownloadUserTask(orderBy).start();

		// Queried after the list task has started; the list load and the personal rank lookup
		// proceed independently.
		infoBO = infoPersonDao.queryCurinfoPersonal();
		if (infoBO != null)
			mCellPhone = infoBO.getTelPhone();

		// Without a bound cellphone there is nothing to identify the user by, so the binding hint
		// is shown instead of a rank.
		if (mCellPhone != null && !mCellPhone.equals("")) {
			// In local-data mode the rank and mark come straight from the stored personal info,
			// with no request.
			if (SysConfig.isDBdata()) {
				userinfoProgressView.setVisibility(View.GONE);
				userinfoPrompt.setText("您排在第" + infoBO.getRanking() + "名,拥有积分" + infoBO.getMark() + "分。");
			} else {
				DownloadUserInfoAsyncTask dat = new DownloadUserInfoAsyncTask(orderBy, mCellPhone);
				dat.execute();
			}
		} else {
			userinfoProgressView.setVisibility(View.GONE);
			userinfoPrompt.setText("您还未绑定个人信息，\n请在个人信息中进行设置。");
		}

	}

	protected class DownloadUserInfoAsyncTask extends AsyncTask<Object, Object, Object> {
		private UserDAO userDAO;
		private String orderBy;
		private String cellphone;

		public DownloadUserInfoAsyncTask(String orderBy, String cellphone) {
			this.orderBy = orderBy;
			this.cellphone = cellphone;
		}

		@Override
		protected void onPreExecute() {
			userlistProgressView.setVisibility(View.VISIBLE);
			userDAO = new UserDAO();
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The cellphone goes in as extendIn with start position 1, so the server is asked for
			// page 1 filtered by this user's phone.
			return userDAO.getUserListData(orderBy, 1, 1, cellphone);
		}

		@Override
		protected void onPostExecute(Object result) {
			userinfoProgressView.setVisibility(View.GONE);
			ArrayList<UserBO> lstUsers = ((ArrayList<UserBO>) result);
			// A null result means the request failed; an empty list means no record for this
			// phone; otherwise the first element supplies position and mark.
			if (lstUsers == null) {
				userinfoPrompt.setText("获取个人积分信息失败");
			} else if (lstUsers.size() == 0) {
				userinfoPrompt.setText("暂没有个人积分信息");
			} else {
				userinfoPrompt.setText("您排在第" + lstUsers.get(0).getPos() + "名,拥有积分" + lstUsers.get(0).getCurMark() + "分。");
			}
		}

	}

	/**
	 * isUpdateUser false marks the first load, which creates and attaches the adapter; true only
	 * hides the progress view and may show the refresh toast.
	 */
	protected class DownloadAsyncTask extends AsyncTask<Object, Object, Object> {
		private UserDAO userDAO;
		private int startNum = UserDAO.START_NUM;
		private int maxNum = UserDAO.BUFFER_NUM;
		private boolean isUpdateUser = false;
		private boolean isFirstLoad = false;
		/**
		 * This field hides the activity's isDownLoading, so the flags set inside this task leave
		 * the activity's field unchanged.
		 */
		protected boolean isDownLoading = false;
		private String orderBy;

		public DownloadAsyncTask(int startNum, int maxNum, String orderBy, boolean isUpdateUser) {
			this.startNum = startNum;
			this.maxNum = maxNum;
			this.orderBy = orderBy;
			this.isUpdateUser = isUpdateUser;
		}

		public DownloadAsyncTask(String orderBy, boolean isUpdateUser) {
			this.orderBy = orderBy;
			this.isUpdateUser = isUpdateUser;
		}

		@Override
		protected void onPreExecute() {
			isDownLoading = true;
			if (isUpdateUser == false) {
				isFirstLoad = true;
				userlistProgressView.setVisibility(View.VISIBLE);
			} else
				isFirstLoad = false;
			userDAO = new UserDAO();
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			List<UserBO> lstUsers = null;
			// Local mode returns the whole table regardless of startNum; otherwise one server page
			// is requested.
			if (SysConfig.isDBdata())
				lstUsers = UserDAO.getAllUserList();
			else
				lstUsers = userDAO.getUserListData(orderBy, startNum, maxNum, "");
			return lstUsers;
		}

		@Override
		protected void onPostExecute(Object result) {

			userlistProgressView.setVisibility(View.GONE);
			if (isUpdateUser == true) {
				isDownLoading = false;
				// isShowSuccessTip is cleared after one toast, so each time it is set the message
				// appears once.
				if (isShowSuccessTip == true) {
					Toast.makeText(UserListActivity.this, "数据已刷新！", Toast.LENGTH_SHORT).show();
					isShowSuccessTip = false;
				}

			} else {
				// 第一次加载
				lstUsers = ((ArrayList<UserBO>) result);
				// The result was just stored in the activity's lstUsers and the adapter wraps that
				// same list, which lets DealLoadResult append later pages to it.
				uListAdapter = new UserListAdapter(UserListActivity.this, lstUsers);
				// With a null result the new adapter's data is also null, so the error prompt is
				// shown and the adapter is not attached.
				if (lstUsers == null) {
					if (uListAdapter.getmData() == null) {
						userlistPrompt.setVisibility(View.VISIBLE);
						userlistPrompt.setText("获取排行榜出错");
					}
				} else if (lstUsers.size() == 0) {
					// With an empty result the adapter is not attached either; the prompt tells
					// the user there is no ranking yet.
					if (uListAdapter.getmData() != null) {
						uListAdapter.setmData(lstUsers);
						uListAdapter.notifyDataSetChanged();
					}
					userlistPrompt.setVisibility(View.VISIBLE);
					userlistPrompt.setText("暂没有排行榜信息");

				} else {

					// The first record's index carries the server's total count, which is handed
					// to the list view as its total.
					lstvUsers.setTotalNum(lstUsers.get(0).getIndex());
					lstvUsers.getListView().setAdapter(uListAdapter);
					uListAdapter.notifyDataSetChanged();
				
				}
			}
		}
	}

	public class DownloadUserTask {
		private UserDAO userDAO;
		private int startNum = UserDAO.START_NUM;
		private int maxNum = UserDAO.BUFFER_NUM;

		String orderBy;

		public DownloadUserTask(String orderBy) {
			this.orderBy = orderBy;
		}

		public void start() {

			userDAO = new UserDAO();
			// Only the first page is loaded here; further pages arrive through the callbacks
			// registered below.
			new DownloadAsyncTask(startNum, maxNum, orderBy, false).execute();

			lstvUsers.setStepLoadEvents(new StepLoadListView.StepLoadEvents() {
				@Override
				public Object LoadAction(int startNum, int maxNum) {
					isDownLoading = true;
					// This local list hides the activity's lstUsers; DealLoadResult, outside this
					// method, writes to the activity's list instead.
					List<UserBO> lstUsers = null;
					try {
						if (SysConfig.isDBdata())
							lstUsers = UserDAO.getAllUserList();
						else
							lstUsers = userDAO.getUserListData(orderBy, startNum, maxNum, "");
					} catch (Exception ex) {
						Logger.error(TAG, "[LoadAction]" + ex.getMessage(), ex);
					}
					return lstUsers;
				}
				
				@Override
				public boolean DealLoadResult(Object result) {
					boolean isSuccess = false;
					if (result != null) {
						try {
							ArrayList<UserBO> list = (ArrayList<UserBO>) result;
							if (list != null && list.size() > 0) {
								for (int i = 0; i < list.size(); i++) {
									// Appending to the activity's list changes the adapter's data
									// in place because both refer to the same object.
									lstUsers.add(list.get(i));
								}

							} else {
								return isSuccess;
							}
							isDownLoading = false;
						} catch (Exception ex) {
							Logger.error(TAG, "[DealLoadResult]" + ex.getMessage(), ex);
							return isSuccess;
						}
						isSuccess = true;
					}
					return isSuccess;
				}
			});

		}
	}

}
