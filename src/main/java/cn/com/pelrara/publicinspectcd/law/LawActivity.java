/*
 * Shows a browsable tree of law and regulation categories for the current city and lets the user
 * search it or start a rule update. onCreate wires the buttons, keyword widget and resize
 * listener, starts UpdateService, registers broadcasts and calls initialData, which either posts
 * MSG_BEGIN_LOAD_DATA at once or first asks whether to use online data. SoftInputHander then runs
 * loadData, which fills the static mLawDicTypeList from the server or the local database, copies
 * the visible rows into mTargetList and binds TreeViewAdapter. The adapter's icon clicks expand or
 * collapse rows by editing mTargetList in place. Static flags (isAsk, isOnLineData,
 * lawUpdateState, ishere) are shared by every instance in the process, and ishere tells onDestroy
 * that this page filled the root list and must clear it.
 */
package cn.com.pelrara.publicinspectcd.law;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.update.UpdateActivity;
import cn.com.pelrara.publicinspectcd.update.UpdateItemBO;
import cn.com.pelrara.publicinspectcd.update.UpdateService;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class LawActivity extends BaseActivity implements View.OnClickListener {

	private ProgressDialog dialog;
	// 消息处理常量值
	public static final int MSG_RESIZE = 1;
	/**
	 * Message code that SoftInputHander turns into a loadData call.
	 */
	private static final int MSG_BEGIN_LOAD_DATA = 2;

	// 搜索关键字
	public static final String LAW_NAME = "lawName";
	public static final String SEARCH_CONTENT = "searchContent";

	// 根目录类型列表,适用于该Activity中所有类
	public static ArrayList<LawItemBO> mLawDicTypeList;

	private static final String TAG = "[LawActivity]";
	// 标记根目录数据由本页面加载，页面销毁时需要清空
	private static boolean ishere = false;
	// 控制重新获取法律法规后，要更新具体数据页内容
	public static ArrayList<UpdateRuleItemBO> lstItems = null;

	// 输入法状态标志为显示
	public static final int VIEW_BIGGER = 1;
	// 输入法状态标志为隐藏
	public static final int VIEW_SMALLER = 2;

	// 法规从什么地方来的：false 代表本地，true代表网络
	public static boolean isOnLineData = true;
	// 是否已经询问过要不要联网
	public static boolean isAsk = false;
	// 联网取回的法规是否要保存到本地
	public static boolean isSave = false;
	// 法规当前的版本
	private String curLawVertion;

	// 页面根视图
	private View mView = null;
	// 输入法隐藏页面布局
	public LawResizeLayout mRootLayout = null;

	// 事件处理器变量
	private SoftInputHander mSoftInputHander = new SoftInputHander();
	private TreeViewAdapter mTreeViewAdapter = null;
	/**
	 * Rows currently on screen, in display order: root-list nodes plus leaf items fetched from the
	 * DAO. The adapter holds this same list, so edits followed by notifyDataSetChanged redraw the
	 * tree.
	 */
	private ArrayList<LawItemBO> mTargetList = new ArrayList<LawItemBO>();
	private ListView mLawMenuList = null;// 显示法规目录的列表

	private LawLocalDAO mLawLocalDAO = null;// 本地SQLite的访问
	private Button mSearchButton = null;// 搜索按钮
	private Button mRefreshButton = null;// 刷新按钮
	private EditText mSearchContent = null;// 搜索内容
	private Button mBackButton = null;// 返回上级按钮

	private FrameLayout mMainFrame = null;// 整个Activity中显示内容的Frame

	// 点击搜索框显示的搜索关键字页面
	private LawSearchKeyWordWidget mKeyWordWidget = null;

	// 用于更新提示的handler
	private Handler handler = new Handler();

	// 用于保存法律法规最新版本号的key值
	private String[] keys = { "APK_VERSION_ID", "APK_VERSION_NAME",
			"APK_VERSION_SIZE", "APK_VERSION_REMARK", "APK_VERSION_URL" };
	// 最新法律法规的版本信息
	private String[] newLawValues;
	// 法律法规更新状态
	public static enum LawUpdateState {
		STATE_NORMAL, STATE_DOWNING, STATE_UPDATING
	};
	/**
	 * Static and changed from outside through setLawUpdateState. Any value other than STATE_NORMAL
	 * makes checkVersion refuse and sends initialData down the prompt path.
	 */
	private static LawUpdateState lawUpdateState = LawUpdateState.STATE_NORMAL;
	/**
	 * Created and registered in registerReceivers and unregistered in onDestroy, so onCreate must
	 * have run registerReceivers first.
	 */
	private BroadcastReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// use setContentview from the XML file as the screen layout of
		// LawActivity
		mView = LayoutInflater.from(this).inflate(R.layout.law_menu, null);
		setContentView(mView);

		mBackButton = (Button) mView.findViewById(R.id.law_menu_back);
		mSearchButton = (Button) mView.findViewById(R.id.law_menu_search_btn);
		mRefreshButton = (Button) mView
				.findViewById(R.id.law_menu_refresh_btn);
		mSearchContent = (EditText) mView
				.findViewById(R.id.law_menu_search_text);

		// 设置所有按钮的事件响应处理
		mBackButton.setOnClickListener(this);
		mSearchButton.setOnClickListener(this);
		mRefreshButton.setOnClickListener(this);

		// 默认显示刷新按钮
		mRefreshButton.setVisibility(View.VISIBLE);

		// 获取显示内容，整个Activity的内容都放在MainFrame中
		mMainFrame = (FrameLayout) mView.findViewById(R.id.law_mainframe);

		// 初始化关键字控件设置其父页面和数据
		ArrayList<String> keyWordList = LawKeyWord.getInstance()
				.getKeyWordList();
		// A keyword picked in the widget opens LawSearchActivity with the same SEARCH_CONTENT
		// extra the search button uses.
		mKeyWordWidget = new LawSearchKeyWordWidget(this, keyWordList) {
			public void doSearch(String keyword) {
				Intent intent = new Intent(LawActivity.this,
						LawSearchActivity.class);
				intent.putExtra(SEARCH_CONTENT, keyword);
				LawActivity.this.startActivity(intent);
			}
		};
		// Stays hidden until the root layout shrinks; the MSG_RESIZE handling toggles it.
		mKeyWordWidget.setVisibility(View.GONE);

		// 将关键字控件放到父页面上
		mMainFrame.addView(mKeyWordWidget);

		mRootLayout = (LawResizeLayout) mView
				.findViewById(R.id.law_root_layout);
		// 输入法显示隐藏事件处理
		mRootLayout.setOnResizeListener(new LawResizeLayout.OnResizeListener() {

			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// A shrinking height is read as the soft keyboard appearing. For example, h=600
				// and oldh=1000 gives VIEW_SMALLER and shows the widget, while growing back to
				// 1000 gives VIEW_BIGGER and hides it. Equal heights count as VIEW_BIGGER.
				int change = VIEW_BIGGER;
				if (h < oldh) {
					change = VIEW_SMALLER;
				}
				// Queued through the handler, so the visibility change runs in a later main-loop
				// pass rather than inside the layout callback.
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				mSoftInputHander.sendMessage(msg);
			}

		});

		// 启动更新服务
		Intent checkIntent = new Intent(this, UpdateService.class);
		startService(checkIntent);

		// 注册广播接收器
		registerReceivers();
		// 初始化法律法规的当前版本号
		curLawVertion = SharedPrefTool.getValue("SP_CUR_RULE"
				+ SysConfig.getNowcitycode(), "APK_VERSION_ID", "");
		// 初始化存储新法律法规版本号的数组
		newLawValues = SharedPrefTool.getValueArray(
				"SP_NEW_RULE" + SysConfig.getNowcitycode(), keys);
		// 加载数据
		initialData(getIntent());
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		if (dialog != null) {
			dialog.dismiss();
		}
		// Drops the callback registered in checkVersion so it no longer points at this activity.
		UpdateService.setGetLawUpdate(null);
		// Only the instance that filled the shared root list clears it. A list loaded elsewhere is
		// left for its owner.
		if (ishere) {
			ishere = false;
			mLawDicTypeList = null;
		}
		super.onDestroy();
	}

	private void registerReceivers() {
		IntentFilter filterReportService = new IntentFilter();
		// onReceive handles four actions. SUCCEED reloads the tree and FAILED only reports; both
		// close any progress dialog. DONE opens a progress dialog that a later SUCCEED, FAILED or
		// onDestroy closes, and UNDONE only shows a toast.
		filterReportService.addAction("cn.com.pelrara.publicinspectcd.law.UPDATE_RUlE_SUCCEED");
		filterReportService.addAction("cn.com.pelrara.publicinspectcd.law.UPDATE_RUlE_FAILED");
		filterReportService.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_DONE");
		filterReportService
				.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_UNDONE");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("cn.com.pelrara.publicinspectcd.law.UPDATE_RUlE_SUCCEED".equals(action)) {
					if (dialog != null) {
						dialog.dismiss();
					}
					// Drops the old root list and reloads it now, building the tree and its adapter as the first load does.
					mLawDicTypeList = null;
					loadData(getIntent());
					if (mTreeViewAdapter != null) {
						mTreeViewAdapter.notifyDataSetChanged();
					}
					Toast.makeText(LawActivity.this, "更新成功",
							Toast.LENGTH_LONG).show();
				} else if ("cn.com.pelrara.publicinspectcd.law.UPDATE_RUlE_FAILED".equals(action)) {
					if (dialog != null) {
						dialog.dismiss();
					}
					Toast.makeText(LawActivity.this, "更新失败",
							Toast.LENGTH_LONG).show();
				} else if ("cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_DONE"
						.equals(action)) {
					if (dialog != null) {
						dialog.dismiss();
					}
					// The earlier dialog is dismissed first so the dialog field refers to the only
					// one still showing.
					dialog = ProgressDialog.show(LawActivity.this,
							"正在刷新法律法规", "请稍候...");
				} else if ("cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_UNDONE"
						.equals(action)) {
					Toast.makeText(LawActivity.this, "法律法规下载失败",
							Toast.LENGTH_LONG).show();
				}
			}

		};
		registerReceiver(receiver, filterReportService);
	}

	// 按关键字在法规目录中查询
	public ArrayList<LawItemBO> search(String keyword, boolean isSearchTitle) {
		// Both lookups work over the cached root list. They rely on mLawDicTypeList being loaded
		// and mLawLocalDAO being set, which loadData and initialData ensure before loadData calls
		// this.
		ArrayList<LawItemBO> result;
		if (isSearchTitle) {
			result = mLawLocalDAO.loadLawDicTypeByKeyword(mLawDicTypeList, keyword);
		} else {
			result = mLawLocalDAO.loadLawDicItemByKeyword(mLawDicTypeList, keyword);
		}
		return result;// 返回查询的结果
	}

	protected void initialData(final Intent data) {
		// One message is shared by all three dialog callbacks; whichever button or back press ends
		// the dialog sends it.
		final Message msg = mSoftInputHander.obtainMessage(MSG_BEGIN_LOAD_DATA);
		mLawLocalDAO = new LawLocalDAO();
		// 1.如果没有新的法律法规版本，并且当前不在更新状态，那么直接显示，不用下载最新的法规
		//   如果已经询问过用户，直接显示
		if( (!isLawNew() && lawUpdateState ==  LawUpdateState.STATE_NORMAL) || isAsk) {
			mSoftInputHander.sendMessage(msg);
		} else { 
			//2.第一次访问时，提示用户是否使用在线数据；询问过后不再提示。
			isAsk = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						LawActivity.this);
				builder.setMessage("将使用在线法律数据，可能需要较多流量，您确定要使用么？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								isOnLineData = true;
								mSoftInputHander.sendMessage(msg);
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								isOnLineData = false;
								mSoftInputHander.sendMessage(msg);
								dialog.dismiss();
							}
						});
				// 返回键相应事件
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						isOnLineData = false;
						mSoftInputHander.sendMessage(msg);
						dialog.dismiss();
					}
				});
				builder.create().show();
		}

	}

	// 加载数据
	private void loadData(final Intent data) {
		// Fetches online only when the user accepted and the stored versions differ. On success it
		// fills mLawDicTypeList, so the database read below is skipped.
		if(isOnLineData && isLawNew()) {
			getOnlineLawData();
		} 
		// 从数据库中取出根目录，并且只取一次根目录
		if (mLawDicTypeList == null) {
			mLawDicTypeList = mLawLocalDAO.getLawDicTypeList(null);
			ishere = true;
		}
		// 如果数据库中无数据，则显示提示框，返回
			if (mLawDicTypeList == null || mLawDicTypeList.size() == 0) {
				Toast.makeText(this, "获取法律法规数据失败！", Toast.LENGTH_SHORT).show();
				return;
			}
		// 根据搜索内容查询返回适合内容 (a reload after an update rebuilds the rows)
		mTargetList.clear();
		// With a LAW_NAME extra, the rows are the title search result instead of the default tree.
		if (data != null && data.hasExtra(LAW_NAME)) {
			String lawName = data.getStringExtra(LAW_NAME);
			mTargetList.addAll(search(lawName, true));
		} else {
			// 如果只是法律法规管理，则广度累加添加到 mTargetList 中
			for (int i = 0; i < mLawDicTypeList.size(); i++) {
				if (mLawDicTypeList.get(i).getLevel() < 4) {
					if (mLawDicTypeList.get(i).getLevel() == 3) {
						mLawDicTypeList.get(i).setExpanded(false);
					} else {
						mLawDicTypeList.get(i).setExpanded(true);
					}
					mTargetList.add(mLawDicTypeList.get(i));
				}
			}
		}

		mLawMenuList = (ListView) mView.findViewById(R.id.law_menu_list);
		// A new adapter is made on each load but always over the same mTargetList.
		mTreeViewAdapter = new TreeViewAdapter(this,
				R.layout.law_treeview_node, mTargetList);
		mLawMenuList.setAdapter(mTreeViewAdapter);
	}

	/**
	 * 判断是否有新的法规数据
	 * @return
	 *  没有最新版本号或最新版本与当前版本不同，则返回true;
	 *  否则返回false
	 */
	private boolean isLawNew() {
		// Returns true when no newest version is recorded or when it differs from the current one
		// ignoring case. For example, "v2" against "V2" gives false, and an empty newest value
		// gives true.
		if("".equals(newLawValues[0]) || !curLawVertion.equalsIgnoreCase(newLawValues[0])) {
			return true;
		} else {
			return false;
		}
	}

	// 从服务端获取在线法规目录，等待5秒，失败则使用离线数据
	private void getOnlineLawData() {
		// The fetch runs on the application's executor. future.get then waits on the calling
		// thread for up to five seconds.
		Future<ArrayList<LawItemBO>> future = PublicInspectApp.getInstance()
				.getExcutorService().submit(new Callable<ArrayList<LawItemBO>>() {
					@Override
					public ArrayList<LawItemBO> call() throws Exception {
						return LawLocalDAO.getLawDicTypeListFromServer("");
					}
				});
		try {
			mLawDicTypeList = future.get(5, TimeUnit.SECONDS);
			ishere = true;
		} catch (Exception e) {
			// Any exception, including a timeout, clears the list so loadData falls back to the
			// database.
			mLawDicTypeList = null;
			Toast.makeText(this, "在线数据获取失败，将使用离线数据",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		// 法规返回上级操作
		case R.id.law_menu_back:
			finish();
			break;
		case R.id.law_menu_refresh_btn:
			// The refresh button checks for a rule update for the current city.
			checkVersion(SysConfig.getNowcitycode());
			break;
		case R.id.law_menu_search_btn:
			String searchContent = mSearchContent.getText().toString();
			Intent intent = new Intent(this, LawSearchActivity.class);
			intent.putExtra(SEARCH_CONTENT, searchContent);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 检查版本
	 */
	public void checkVersion(String citycode) {
		//还未完成更新
		if(lawUpdateState != LawUpdateState.STATE_NORMAL) {
			Toast.makeText(this, "已经在后台更新中", Toast.LENGTH_SHORT).show();
		} else {
			// Both versions are re-read so the comparison uses the values stored at click time,
			// not those read in onCreate.
			newLawValues = SharedPrefTool.getValueArray(
					"SP_NEW_RULE" + SysConfig.getNowcitycode(), keys);
			curLawVertion = SharedPrefTool.getValue("SP_CUR_RULE" + SysConfig.getNowcitycode(), "APK_VERSION_ID", "");
			// Unlike isLawNew, an empty newest version does not count as new here; it leads to
			// asking the update service instead.
			if(!"".equals(newLawValues[0]) && !curLawVertion.equalsIgnoreCase(newLawValues[0])) {  //本地版本有效值跟最新版本有效值不一致，则提示用户
				showUpdateLawDia(newLawValues);
			} else {     
				   if(MainActivity.updateService == null) {
					   Toast.makeText(this, "对不起，获取法律法规更新失败", Toast.LENGTH_SHORT).show();
					   return;
				   }
				   // Results go through handler.post, so the toast or dialog runs on the handler's
				   // thread whichever thread calls onFinish.
				   UpdateService.setGetLawUpdate(new UpdateService.IGetLawUpdate() {
					@Override
					public void onFinish(UpdateItemBO bo) {
						if(bo == null || "".equals(bo.getVersion()) || curLawVertion.equalsIgnoreCase(bo.getVersion())) {
							 handler.post(new Runnable() {
								  @Override
								  public void run() {
								      Toast.makeText(LawActivity.this, "暂无可更新的法律法规", Toast.LENGTH_LONG).show();
								  }
							 });
						} else {
							 // Overwrites the shared array in place. The size is kept as text and
							 // is multiplied by 1024 when the dialog is confirmed.
							 newLawValues[0] = bo.getVersion();
							 newLawValues[1]  = bo.getName();
							 newLawValues[2] = "" + bo.getSize();
							 newLawValues[3] = bo.getRemark();
							 newLawValues[4] = bo.getInstallPath();
							 showUpdateLawDia(newLawValues);
						}
					}
				});
				 // The callback above must be registered before this call so it can receive the
				 // result.
				 MainActivity.updateService.getUpdate();
			} 
		}
	}
	
	/**
	 *  提示用户更新
	 */
	private void showUpdateLawDia(final String[] newLawValues) {
		handler.post(new Runnable() {
			   @Override
				public void run() {
					new AlertDialog.Builder(LawActivity.this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.alert_dialog_title)
					.setMessage(R.string.law_view_refresh_dialog)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								/* User clicked OK so do some stuff */
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									// 更新广播接收器
									Intent intentUpdateOK = new Intent(
											"cn.com.pelrara.mobileinspector.update.UPDATE_UPDATE_LISTITEMS_OK");
									// The broadcast is sent before UpdateActivity is opened.
									sendBroadcast(intentUpdateOK);

									// 打开更新页面
									Intent intent = new Intent(
											LawActivity.this,
											UpdateActivity.class);
									intent.putExtra(
											"IntentUpdateVersion",
											newLawValues[0]);
									intent.putExtra(
											"IntentUpdateName",
											newLawValues[1]);
									// A stored size of "500" is sent as 512000.
									intent.putExtra(
											"IntentUpdateSize",
											TypeConvert.parseInt(newLawValues[2], 0) * 1024);
									intent.putExtra(
											"IntentUpdateRemark",
											newLawValues[3]);
									intent.putExtra(
											"IntentUpdateUrl",
											newLawValues[4]);
									LawActivity.this.startActivity(intent);
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								// Cancel does nothing beyond the dialog's own dismissal.
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
								}
							}).show();
				}
			});
	}

	public static LawUpdateState getLawUpdateState() {
		return lawUpdateState;
	}

	public static void setLawUpdateState(LawUpdateState lawUpdateState) {
		LawActivity.lawUpdateState = lawUpdateState;
	}

	/**
	 * Created as a field while the activity is built, so it is bound to the main looper. Both
	 * resize and load work therefore run on the UI thread.
	 */
	public class SoftInputHander extends Handler {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESIZE:
				if (msg.arg1 == VIEW_BIGGER) {
					mKeyWordWidget.setVisibility(View.GONE);
				} else {
					mKeyWordWidget.setVisibility(View.VISIBLE);
				}

				break;
			case MSG_BEGIN_LOAD_DATA:
				loadData(getIntent());
				break;
			default:

			}
		}
	}

	protected class TreeViewAdapter extends ArrayAdapter<LawItemBO> {

		private Bitmap mIconCollapse;
		private Bitmap mIconExpand;
		private LayoutInflater mInflater;

		/**
		 * The same list object that was passed in, which is mTargetList in this file, so edits to
		 * it show after notifyDataSetChanged.
		 */
		private List<LawItemBO> mfilelist;

		class ViewHolder {
			TextView text;
			ImageView icon;
			LinearLayout llt;
		}

		public TreeViewAdapter(Context context, int textViewResourceId,
				List<LawItemBO> objects) {
			super(context, textViewResourceId, objects);

			mInflater = LayoutInflater.from(context);
			mfilelist = objects;
			mIconCollapse = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.outline_list_collapse);
			mIconExpand = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.outline_list_expand);
		}

		@Override
		public int getCount() {
			return mfilelist.size();
		}

		@Override
		public LawItemBO getItem(int position) {
			return mfilelist.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Item ids must be numeric strings; Long.parseLong throws on anything else.
			return Long.parseLong(mfilelist.get(position).getId());
		}

		public void setDisplayStyle(ViewHolder viewHolder, LawItemBO bo) {
			int level = bo.getLevel();
			// 设置字体
			viewHolder.text.setTextSize(22 - level * 2);
			// 设置左侧列表项字体颜色
			viewHolder.text.setTextColor(getResources().getColor(
					R.color.law_left_list_item_textview_normal));
			if (level == 1) { // 对于等级为1的目录设置背景为R.drawable.law_left_list_item_first
				viewHolder.text
						.setBackgroundResource(R.drawable.law_left_list_item_first);
			} else { // 对于其他等级的目录则采用R.drawable.law_left_list_item_not_first
				viewHolder.text
						.setBackgroundResource(R.drawable.law_left_list_item_not_first);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 将 XML 文件解析为 View
			View view = mInflater.inflate(R.layout.law_treeview_node, null);

			final ViewHolder holder = new ViewHolder();
			holder.text = (TextView) view.findViewById(R.id.text);
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			holder.llt = (LinearLayout) view
					.findViewById(R.id.law_menu_list_item_llt);

			view.setTag(holder);

			final LawItemBO obj = mfilelist.get(position);
			// 根据节点等级设置文字的字体和颜色
			setDisplayStyle(holder, obj);
			// The row's index in mTargetList, used as the anchor for inserting or removing child
			// rows. It stays correct because notifyDataSetChanged rebinds every row afterwards.
			final int tempPosition = position;

			holder.text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 叶子节点则打开法规，否则模拟点击图标
					if (obj.isLeaf()) {
						String lawName = obj.getName();
						Intent intent = new Intent(LawActivity.this,
								LawViewActivity.class);
						intent.putExtra(LawActivity.LAW_NAME, lawName);
						LawActivity.this.startActivity(intent);
					} else { // 模拟点击"+"事件
						try {
							holder.icon.performClick();
						} catch (Exception ex) {

						}
					}
				}

			});
			holder.icon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!obj.isLeaf()) {
						if (obj.isExpanded()) {
							// 折叠收缩效果
							int lawDicTypePosition = mLawDicTypeList
									.indexOf(obj);
							obj.setExpanded(false);
							int i = lawDicTypePosition + 1;
							for (; i < mLawDicTypeList.size()
									&& obj.getLevel() < mLawDicTypeList.get(i)
											.getLevel(); i++) {
								mLawDicTypeList.get(i).setExpanded(false);
							}
							ArrayList<LawItemBO> temp = new ArrayList<LawItemBO>();
							// Removes the rows after this one while they are deeper than it. For
							// example, a level-2 row followed by rows at levels 3, 4, 3 and 2
							// loses the three deeper rows.
							i = tempPosition + 1;
							for (; i < mTargetList.size()
									&& obj.getLevel() < mTargetList.get(i)
											.getLevel(); i++) {
								temp.add(mTargetList.get(i));
							}
							// removeAll matches by equals, so every equal entry anywhere in the
							// list is removed, not only the ones just collected.
							mTargetList.removeAll(temp);
							mTreeViewAdapter.notifyDataSetChanged();
						} else {

							obj.setExpanded(true);
							int level = obj.getLevel();
							int lawDicTypePosition = mLawDicTypeList
									.indexOf(obj);
							int addPosition = tempPosition + 1;
							// Inserts only the direct children (level + 1) from the root list and
							// stops at the first node at the same or a shallower level. For
							// example, a level-2 node followed by levels 3, 4, 3 and 2 gets its
							// two level-3 children.
							if (level < 4) { // 如果小于4则以广度优先添加元素进入mTargetList

								for (int i = lawDicTypePosition + 1; i < mLawDicTypeList
										.size(); i++) {
									if (mLawDicTypeList.get(i).getLevel() == level + 1) {
										mTargetList.add(addPosition++,
												mLawDicTypeList.get(i));

									} else if (mLawDicTypeList.get(i)
											.getLevel() <= level) {
										break;
									}
								}

							} else {
								// 点击到最后一层添加法规内容进入mTargetList
								ArrayList<LawItemBO> tempLawDicItemList = mLawLocalDAO
										.getLawDicItemList(obj);
								mTargetList
										.addAll(tempPosition + 1,
												tempLawDicItemList);
							}
							mTreeViewAdapter.notifyDataSetChanged();

						}
					}
				}
			});

			int level = obj.getLevel();

			// 按照等级的不同设置左侧列表的缩进
			holder.text.setPadding((level - 1) * 60, holder.icon
					.getPaddingTop(), 0, holder.icon.getPaddingBottom());
			holder.text.setText(obj.getName());

			// Leaf rows keep the icon from the layout; only inner nodes get a collapse or expand
			// bitmap.
			if (obj.isLeaf()) {

			}
			// 未展开 ：右向小箭头
			else if (!obj.isLeaf() && !obj.isExpanded()) {

				holder.icon.setImageBitmap(mIconCollapse);

			}
			// 已经展开 ：下向小箭头
			else if (!obj.isLeaf() && obj.isExpanded()) {

				holder.icon.setImageBitmap(mIconExpand);
			}

			return view;
		}

	}

}
