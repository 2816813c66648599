/*
 * Binds a list of reports to list rows, showing type and state icons, time, content, reply, a
 * media grid, and actions for sharing, evaluating, resending and deleting. The host supplies the
 * list through setmData. getView inflates or reuses a row, caches its child views in a ViewHolder
 * and passes the row's report to updateCaseListItemData, which fills the views and attaches the
 * per-row listeners. The share and media-grid listeners are attached once per inflated row and
 * read the current report from view tags, which every bind refreshes, so recycled rows act on the
 * report they now show. Deleting a row removes the report from the shared mData list and calls
 * notifyDataSetChanged, while automatic evaluation and record deletion run on plain threads.
 */
package cn.com.pelrara.publicinspectcd.mycase;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.multimedia.MediaDownloadTask;
import cn.com.pelrara.publicinspectcd.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspectcd.report.ReportDAO;
import cn.com.pelrara.publicinspectcd.report.adapter.ImageAdapter;
import cn.com.pelrara.publicinspectcd.report.util.ReportRecord;
import cn.com.pelrara.publicinspectcd.share.ShareActivity;
import cn.com.pelrara.publicinspectcd.share.ShareBO;
import cn.com.pelrara.publicinspectcd.util.FileUtil;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.widget.XGridView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Integer keys are kept in HashMaps for the icon lookups, and the annotation silences the lint
 * warning that suggests SparseArray instead.
 */
@SuppressLint("UseSparseArrays")
public class MyCaseListAdapter extends BaseAdapter
{
	private static final String TAG = "[MyCaseListAdapter]";
	/**
	 * Maps a report type id to the drawable shown in img_type; ids missing here fall back to
	 * icon_report when a row is bound.
	 */
	private HashMap<Integer, Integer> mTypeIdIconMap = new HashMap<Integer, Integer>();
	/**
	 * Maps a state id to the drawable shown in img_state; several state ids share the handling
	 * icon, and unknown ids fall back to icon_report.
	 */
	private HashMap<Integer, Integer> mStateIdIconMap = new HashMap<Integer, Integer>();
	// 该Item中的上下文
	protected Context context;

	/**
	 * Stays null until setmData is called, and delete actions remove entries from this same list
	 * object, so the caller's list changes with it.
	 */
	private List<PublicReportBO> mData = null;

	public MyCaseListAdapter(Context context)
	{
		this.context = context;
		mData = null;
		// The icon maps must be filled before the first getView, since binding looks icons up in
		// them.
		initTypeStateIconRes();
	}

	/**
	 * getmData(获取全局变量mData信息)
	 * 
	 * @return List<PublicReportBO>
	 */
	public List<PublicReportBO> getmData()
	{
		return mData;
	}

	/**
	 * setmData(设置全局变量mData)
	 * 
	 * @param res
	 */
	public void setmData(List<PublicReportBO> res)
	{
		// Stores the reference as given; the list view redraws only after notifyDataSetChanged.
		mData = res;
	}

	/**
	 * getCount(个数)
	 * 
	 * @return int返回类型
	 */
	public int getCount()
	{
		// A null list counts as empty, so no rows show before data is set.
		return mData == null ? 0 : mData.size();
	}

	/**
	 * getItem(获取PublicReportBO)
	 * 
	 * @param position
	 * @return PublicReportBO返回类型
	 */
	public PublicReportBO getItem(int position)
	{
		// A position at or past the end gives null instead of throwing.
		return position < getCount() ? mData.get(position) : null;
	}

	/**
	 * getItemId(根据position获取position)
	 * 
	 * @param position
	 * @return long返回类型
	 */
	public long getItemId(int position)
	{
		// Row ids are just positions, so they shift when an earlier row is deleted.
		return position;
	}

	/**
	 * createShareBoFromReportBo(将PublicReportBO转为ShareBO)
	 * 
	 * @param bo
	 * @return ShareBO返回类型
	 */
	public ShareBO createShareBoFromReportBo(PublicReportBO bo)
	{
		// Only photos go into the share payload; sound and video attachments are left out, and
		// each photo puts its local path and HTTP path at the same index in the two lists.
		ArrayList<String> picList = new ArrayList<String>();
		ArrayList<String> picHttpList = new ArrayList<String>();
		ArrayList<MultimediaBO> multimediaBOs = bo.getPhotoList();
		for (MultimediaBO mbo : multimediaBOs)
		{
			picList.add(mbo.getFile());
			picHttpList.add(mbo.getHttpPath());
		}
		String name = context.getResources().getString(R.string.app_name);
		// With a current city the title joins city name and app name, e.g. city "A" and app name
		// "B" give the prefix "【AB】" before the report content; without one only the app name is
		// used.
		if (SysConfig.getNowcityName() != null)
		{
			name = SysConfig.getNowcityName() + name;
		}
		return new ShareBO(picList, picHttpList, "【" + name + "】" + bo.getContent(), "", "");
	}

	/**
	 * 该Item中分享按钮的点击监听
	 * 
	 * @param v
	 */
	private void setShareImgClickListener(View v)
	{
		v.findViewById(R.id.case_list_item_share_img).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The tag is the report most recently bound to this row, so a recycled row shares
				// the report it currently shows rather than the one it was inflated for.
				PublicReportBO bo = (PublicReportBO) v.getTag();
				ShareBO shareBO = createShareBoFromReportBo(bo);
				Intent intent = new Intent(context, ShareActivity.class);
				intent.putExtra("ShareBO", shareBO);
				context.startActivity(intent);
			}
		});
	}

	private void initTypeStateIconRes()
	{
		// Type ids 1 to 3 each have an icon. Among states, SUSPENDING_STATEID is suspending, SOLVED_STATEID is solved, and HANDLING_STATEID and
		// 4 to 7 all share the handling icon.
		mTypeIdIconMap.put(PublicReportBO.REPORT_TYPEID, R.drawable.icon_report);
		mTypeIdIconMap.put(PublicReportBO.SUGGEST_TYPEID, R.drawable.icon_suggest);
		mTypeIdIconMap.put(PublicReportBO.ADVICE_TYPEID, R.drawable.icon_advice);
		mStateIdIconMap.put(PublicReportBO.SUSPENDING_STATEID, R.drawable.icon_state_suspending);
		mStateIdIconMap.put(PublicReportBO.HANDLING_STATEID, R.drawable.icon_state_handling);
		mStateIdIconMap.put(5, R.drawable.icon_state_handling);
		mStateIdIconMap.put(6, R.drawable.icon_state_handling);
		mStateIdIconMap.put(4, R.drawable.icon_state_handling);
		mStateIdIconMap.put(7, R.drawable.icon_state_handling);
		mStateIdIconMap.put(PublicReportBO.SOLVED_STATEID, R.drawable.icon_state_solved);
	}

	/**
	 * mediaDownload(下载多媒体文件)
	 * 
	 * @param path
	 * @param httpParam
	 */
	private void mediaDownload(final String path, String httpParam)
	{
		final File file = new File(path);
		if (file.exists()) // 如果文件存在，就直接播放
			FileUtil.openMedia(context, file);
		else
		{
			// When the file is missing, it is downloaded from httpParam into path, and that file
			// is opened on success or a toast is shown on failure.
			MediaDownloadTask mediadownload = new MediaDownloadTask(context);
			mediadownload.setOnDownloadSuccessListener(new MediaDownloadTask.OnDownloadSuccessListener()
			{
				@Override
				public void doWhenDownloadSuccess()
				{
					FileUtil.openMedia(context, file);
				}
			});
			mediadownload.setOnDownloadFailListener(new MediaDownloadTask.OnDownloadFailListener()
			{
				@Override
				public void doWhenDownloadFail()
				{
					Toast.makeText(context, "下载多媒体失败", Toast.LENGTH_SHORT).show();
				}
			});
			// The source URL comes first and the local target path second.
			mediadownload.execute(httpParam, path);
		}
	}

	/**
	 * 设置Item中多媒体网格的点击监听，点击后打开对应的多媒体
	 * 
	 * @param view
	 */
	private void setGalleryClickListener(XGridView view)
	{
		view.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				String localPath;
				String httpPath;
				// The grid's tag holds the report set on the latest bind.
				PublicReportBO reportBO = (PublicReportBO) parent.getTag();
				// Grid positions run through photos, then sounds, then videos as one sequence.
				// With 2 photos, 1 sound and 1 video, positions 0 and 1 are photos, 2 is the sound
				// (index 2-2=0) and 3 is the video (index 3-2-1=0); a position past the total only
				// updates the highlight.
				int imgMax = reportBO.getPhotoList().size();
				int voiceMax = reportBO.getSoundList().size();
				int videoMax = reportBO.getVideoList().size();
				// 修改grid中按钮的状态
				((ImageAdapter) ((XGridView) parent).getAdapter()).setSelectPos(position);
				((ImageAdapter) ((XGridView) parent).getAdapter()).notifyDataSetChanged();
				if (position < imgMax)// 点击（项）为图片
				{
					try
					{
						localPath = reportBO.getPhotoList().get(position).getFile();
						httpPath = reportBO.getPhotoList().get(position).getHttpPath();
						mediaDownload(localPath, httpPath);
					}
					catch (NullPointerException ex)
					{
						// A NullPointerException from an entry with missing data is logged rather
						// than ending the click handling.
						Logger.error(TAG, "click photo item", ex);
					}
				}
				else if (position < imgMax + voiceMax)
				{
					int vPosition = position - imgMax;
					try
					{
						localPath = reportBO.getSoundList().get(vPosition).getFile();
						httpPath = reportBO.getSoundList().get(vPosition).getHttpPath();
						mediaDownload(localPath, httpPath);
					}
					catch (NullPointerException ex)
					{
						Logger.error(TAG, "click sound item", ex);
					}
				}
				else if (position < imgMax + voiceMax + videoMax)
				{
					int vPosition = position - imgMax - voiceMax;
					try
					{
						localPath = reportBO.getVideoList().get(vPosition).getFile();
						httpPath = reportBO.getVideoList().get(vPosition).getHttpPath();
						mediaDownload(localPath, httpPath);
					}
					catch (NullPointerException ex)
					{
						Logger.error(TAG, "click video item", ex);
					}
				}
			}
		});

	}

	/**
	 * updateCaseListItemData(链表Item的数据源更新)
	 * 
	 * @param context
	 * @param holder
	 * @param reportBO
	 */
	public void updateCaseListItemData(final Context context, final ViewHolder holder,
			final PublicReportBO reportBO)
	{
		// Each bind builds a fresh ImageAdapter for this report, with the loading placeholder
		// shown until thumbnails are ready.
		ImageAdapter adapter = new ImageAdapter(context, reportBO, R.drawable.pic_loading_mini); // 绑定多媒体信息。
		holder.grid_media.setAdapter(adapter);
		// The transparent selector hides the default press highlight, leaving the selected look to
		// the ImageAdapter's select position.
		holder.grid_media.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// These tags are the only link from the once-attached grid and share listeners to this
		// row's report, so they must be set on every bind.
		holder.grid_media.setTag(reportBO);

		holder.img_share.setTag(reportBO);

		holder.txt_time.setText(reportBO.getReportTime());
		holder.txt_content.setText(reportBO.getContent());

		// A missing or empty check opinion falls back to the state name as the reply text.
		if (reportBO == null || "".equals(reportBO.getCheckOpinion()) || reportBO.getCheckOpinion() == null)
			holder.txt_response.setText("回复: " + CaseDAO.getStateName(reportBO.getStateID()));
		else
			holder.txt_response.setText("回复: " + reportBO.getCheckOpinion());

		// The response area shows only for state SOLVED_STATEID, the state mapped to icon_state_solved.
		if (reportBO.getStateID() == PublicReportBO.SOLVED_STATEID)
		{
			holder.llt_response.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.llt_response.setVisibility(View.GONE);
		}

		holder.txt_type.setText(CaseDAO.getPublicReportTypeName(context, reportBO.getTypeID()));
		holder.txt_state.setText(CaseDAO.getStateName(reportBO.getStateID()));

		if (reportBO.getStateID() == PublicReportBO.SOLVED_STATEID && reportBO.getHasEvaluated() != 1)
		{
		}

		// 我的事件界面不显示评价
		if (!(context instanceof MyCaseActivity) && reportBO.getStateID() == PublicReportBO.SOLVED_STATEID)
		{

			// The evaluation controls appear only for solved reports in hosts other than
			// MyCaseActivity.
			holder.ll_evaluate.setVisibility(View.VISIBLE);
			// 如果完成时间大于24小时，自动评价。
			if (reportBO.getCheckTime() != null && reportBO.getHasEvaluated() != 1
					&& isOutof24Hour(reportBO.getCheckTime()))
			{
				// The flag is set locally before the background submit, so this bind and later
				// ones show the evaluated state and do not submit again, whatever the request's
				// outcome.
				reportBO.setHasEvaluated(1);
				new Thread()
				{
					@Override
					public void run()
					{
						// The automatic evaluation sends an empty comment with a score argument of
						// 2 on its own thread, so binding does not wait for it.
						CaseDAO.publicEvaluate(reportBO.getReportID(), "", 2);// 自动提交评价
					}
				}.start();
			}
			// 每个事件都需要设置img_evaluate和txt_evaluate，因为有时需要按钮可用不可用；
			if (reportBO.getHasEvaluated() == 1)
			{
				holder.img_evaluate.setImageResource(R.drawable.icon_has_evaluate);
				holder.txt_evaluate.setText("已评价");
				// Clearing the listener matters because a recycled row may still carry the click
				// listener from an unevaluated report.
				holder.img_evaluate.setOnClickListener(null);
			}
			else
			{
				holder.img_evaluate.setImageResource(R.drawable.icon_evaluate);
				holder.txt_evaluate.setText("评价");

				// 评分按钮
				holder.img_evaluate.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(context, CaseEvaluateActivity.class);
						intent.putExtra("reportbo", reportBO);
						context.startActivity(intent);
					}
				});
			}
		}
		else
		{
			holder.ll_evaluate.setVisibility(View.GONE);
		}
		// There are three display states: sending shows only the sending label, sent shows the
		// time, and failed shows the resend and delete links in place of the time.
		if (reportBO.isSending())// 说明正在提交
		{
			holder.txt_delfailedReport.setVisibility(View.GONE);
			holder.txt_retrysend.setVisibility(View.GONE);
			holder.txt_time.setVisibility(View.GONE);
			holder.txt_issend.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.txt_issend.setVisibility(View.GONE);
			if (!reportBO.isFailed())// 说明成功了，隐藏重发和删除
			{
				holder.txt_delfailedReport.setVisibility(View.GONE);
				holder.txt_retrysend.setVisibility(View.GONE);
				holder.txt_time.setVisibility(View.VISIBLE);
			}
			else// 失败了，显示重发和删除
			{
				holder.txt_delfailedReport.setVisibility(View.VISIBLE);
				holder.txt_retrysend.setVisibility(View.VISIBLE);
				holder.txt_time.setVisibility(View.GONE);
			}
		}

		// The resend and delete listeners are replaced on every bind so they capture this row's
		// report and holder.
		holder.txt_retrysend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new AlertDialog.Builder(context).setMessage("是否确认提交？").setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// The row switches to the sending look before reportALL is called, which
						// matches what a later bind shows now that isSending is true.
						reportBO.setSending(true);
						holder.txt_delfailedReport.setVisibility(View.GONE);
						holder.txt_retrysend.setVisibility(View.GONE);
						holder.txt_time.setVisibility(View.GONE);
						holder.txt_issend.setVisibility(View.VISIBLE);
						ReportDAO dao = new ReportDAO();
						dao.reportALL(reportBO, context);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).create().show();
			}
		});

		holder.txt_delfailedReport.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				new AlertDialog.Builder(context).setMessage("是否确认删除？").setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// A positive report id takes the background path that marks the record for
						// deletion and calls ReportDAO.delReport; otherwise only the local record
						// keyed by the unique id is deleted, on the dialog's thread.
						if (reportBO.getReportID() > 0)
						{
							// The Handler is created on the thread running the dialog callback, so
							// posted work runs back there, where mData and the list view are
							// changed.
							final Handler handler = new Handler();
							new Thread()
							{
								@Override
								public void run()
								{
									// The row is removed from the list only when saving the
									// needDelete mark succeeds.
									reportBO.setNeedDelete(1);
									if (reportBO.saveRecord())
									{
										handler.post(new Runnable()
										{
											@Override
											public void run()
											{
												// Both delete paths send this broadcast action, so
												// any receiver registered for it learns of the
												// deletion.
												Intent intent = new Intent(
														"cn.com.pelrara.mydao.delCase");
												context.sendBroadcast(intent);
												mData.remove(reportBO);
												notifyDataSetChanged();
											}
										});
									}
									// delReport runs after the save step whatever its result,
									// still on the background thread.
									ReportDAO dao = new ReportDAO();
									dao.delReport(reportBO);
								}
							}.start();
						}
						else
						{
							if (new ReportRecord().deleteRecord(reportBO.getUniqueID()))
							{
								mData.remove(reportBO);
								Intent intent = new Intent("cn.com.pelrara.mydao.delCase");
								context.sendBroadcast(intent);
								notifyDataSetChanged();
							}
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).create().show();
			}
		});

		try
		{
			// The map gives null for an unknown type id; unboxing that to int throws, and the
			// catch then shows icon_report instead.
			int typeIconId = mTypeIdIconMap.get(reportBO.getTypeID());
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(), typeIconId);
			holder.img_type.setImageBitmap(bm);
		}
		catch (Exception e)
		{
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_report);
			holder.img_type.setImageBitmap(bm);
		}

		try
		{
			// As with the type icon, an unknown state id makes the unboxing throw, and icon_report
			// is shown instead.
			int stateIconId = mStateIdIconMap.get(reportBO.getStateID());
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(), stateIconId);
			holder.img_state.setImageBitmap(bm);
		}
		catch (Exception e)
		{
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_report);
			holder.img_state.setImageBitmap(bm);
		}
	}

	/**
	 * isOutof24Hour(判断是否过期24小时)
	 * 
	 * @param date1
	 * @return boolean返回类型
	 */
	public boolean isOutof24Hour(String date1)
	{
		// Times must be in year-month-day hour:minute:second form; a string that fails to parse
		// counts as over 24 hours, which triggers automatic evaluation for a solved, unevaluated
		// report.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date start;
		try
		{
			start = format.parse(date1);
		}
		catch (ParseException e)
		{
			return true;
		}
		Date end = new Date();
		// A check time 25 hours ago gives 90,000,000 ms, and 90,000,000 / 3,600,000 = 25 > 24, so
		// the result is true; exactly 24 hours gives false because the test is strict, and a
		// future time gives a negative difference and false.
		long cha = end.getTime() - start.getTime();
		if ((cha * 1.0) / (1000 * 60 * 60) > 24)
			return true;
		else
			return false;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			// A row is inflated without a parent only when no view is offered for reuse; reused
			// rows go straight to the cached holder.
			convertView = LayoutInflater.from(context).inflate(R.layout.case_list_item, null);
			holder.img_evaluate = (ImageView) convertView.findViewById(R.id.case_list_item_evaluate_img);
			holder.txt_evaluate = (TextView) convertView.findViewById(R.id.case_list_item_evaluate_txt);
			holder.ll_evaluate = (LinearLayout) convertView.findViewById(R.id.case_list_item_evaluate_img_llt);
			holder.img_type = (ImageView) convertView.findViewById(R.id.case_list_item_type_img);// 讀取icon類型
			holder.txt_type = (TextView) convertView.findViewById(R.id.case_list_item_typename_txt);
			holder.img_share = (ImageView) convertView.findViewById(R.id.case_list_item_share_img);
			holder.txt_time = (TextView) convertView.findViewById(R.id.case_list_item_eventTime_txt);
			holder.txt_content = (TextView) convertView.findViewById(R.id.case_list_item_content_txt);
			holder.llt_response = (LinearLayout) convertView.findViewById(R.id.case_list_item_response_llt);
			holder.txt_response = (TextView) convertView.findViewById(R.id.case_list_item_response_txt);
			holder.img_state = (ImageView) convertView.findViewById(R.id.case_list_item_state_img);
			holder.txt_state = (TextView) convertView.findViewById(R.id.case_list_item_statename_txt);
			holder.grid_media = (XGridView) convertView.findViewById(R.id.img_gallery);
			holder.txt_retrysend = (TextView) convertView.findViewById(R.id.retry_send);
			holder.txt_delfailedReport = (TextView) convertView.findViewById(R.id.del_failedreport);
			holder.txt_issend = (TextView) convertView.findViewById(R.id.is_send);

			// Underlines the resend and delete links.
			holder.txt_delfailedReport.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			holder.txt_retrysend.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

			// The state name text shows only when the host is MainActivity, and this is decided
			// once per inflated row.
			if (context instanceof MainActivity)
			{
				holder.txt_state.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.txt_state.setVisibility(View.GONE);
			}

			convertView.setTag(holder);
			// The share and grid listeners attach once per inflated row and read the report from
			// tags, unlike the per-bind listeners in updateCaseListItemData.
			setShareImgClickListener(convertView);
			setGalleryClickListener(holder.grid_media);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		PublicReportBO reportBO = getItem(position);

		updateCaseListItemData(context, holder, reportBO);
		return convertView;
	}

	/**
	 * Caches a row's child views in the row's tag, so lookups by id run only once per inflated
	 * row.
	 */
	class ViewHolder
	{
		XGridView grid_media;
		ImageView img_evaluate;
		TextView txt_evaluate;
		ImageView img_type;
		TextView txt_type;
		ImageView img_share;
		TextView txt_time;
		TextView txt_content;
		TextView txt_response;
		ImageView img_state;
		TextView txt_state;
		TextView txt_retrysend;
		TextView txt_delfailedReport;
		TextView txt_issend;
		LinearLayout ll_evaluate;
		LinearLayout llt_response;
	}

}
