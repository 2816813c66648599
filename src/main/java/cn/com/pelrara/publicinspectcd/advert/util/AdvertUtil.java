/*
 * Launches the camera, gallery picker, sound recorder and video capture screens for a report, then
 * turns their results into entries in the photo, sound and video lists of an AdvertBO or
 * PublicReportBO and refreshes the matching grid adapters. Taking a photo with the system camera
 * spans two calls: takePhoto records picPath and photoTime, and addPhotoResult later reads them to
 * find and verify the captured file. Because of this, the same instance must handle the result, or
 * its state must be carried across activity recreation with saveInstanceState and
 * restoreInstanceState. The photo and video add paths insert new items before the list's current
 * last entry. While a report is in the uploaded stage, adds and removals raise or lower per-type
 * added counts.
 */
package cn.com.pelrara.publicinspectcd.advert.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.BaseFragment;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.advert.AdvertBO;
import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.multimedia.CameraActivity;
import cn.com.pelrara.publicinspectcd.multimedia.FileMusicPickerActivity;
import cn.com.pelrara.publicinspectcd.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspectcd.multimedia.MultimediaTools;
import cn.com.pelrara.publicinspectcd.multimedia.MusicPickerActivity;
import cn.com.pelrara.publicinspectcd.multimedia.SoundRecorder;
import cn.com.pelrara.publicinspectcd.util.FileUtil;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.RegularExpression;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 公共的工具类，用于保存静态变量和部分一样的方法，避免重复编写。
 */
public class AdvertUtil
{

	/* 拍摄照片 */
	public static final int TAKE_PHOTO_FROM_CAMERA = 1;
	/* 添加照片 */
	public static final int ADD_PHOTO = 2;
	/* 录音 */
	public static final int RECORD_SOUND = 3;
	/* 添加音频 */
	public static final int ADD_SOUND = 4;
	/* 使用摄像机录制视频 */
	public static final int TAKE_VIDEO_FROM_CAMERA = 10;
	/* 添加视频 */
	public static final int ADD_VIDEO = 11;
	/* 扩展道路选择 */
	public static final int EXTEND_ROAD_SELECT = 31;

	private static final String TAG = "[AdvertUtil]";
	/* 地图定位地址界面对应的视图id */
	public static final int MAP_LOCATION = R.layout.mapfragment;
	/**
	 * 定位请求码
	 */
	public static int REQUEST_LOCATE = 100;
	/**
	 * 我的案件请求码
	 */
	public static int REQUEST_TOMYCASE = 101;
	/**
	 * 统计列表中本地文件不存在的多媒体数量
	 * @param mediaList
	 * @return
	 */
	public int getUnExistsMedia(ArrayList<MultimediaBO> mediaList)
	{
		// Counts the entries whose getFile path has no file on disk, e.g. three items with one
		// missing file gives 1; an empty list gives 0.
		int noExists = 0;
		for (int i = 0; i < mediaList.size(); i++)
		{
			MultimediaBO multimedia = mediaList.get(i);
			if(!new File(multimedia.getFile()).exists())
			{
				noExists++;
			}
		}
		return noExists;
	}

	/**
	 * 获取系统时间字符串
	 *
	 * @return 字符串类型的时间
	 */
	private String getSysTime()
	{
		// Produces a 14-digit local timestamp from year down to second, so two calls within the
		// same second return the same string.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(new Date());
	}

	/**
	 * File path handed to the system camera as EXTRA_OUTPUT; empty until takePhoto uses the system
	 * camera, then read and possibly replaced by addPhotoResult and saved with the instance state.
	 */
	private String picPath = "";
	/** 获取照片的拍照时间 */
	private long photoTime = 0;

	/** 拍摄照片 */
	public void takePhoto(Activity activity,int requetCode)
	{
		// 如果使用自定义相机，则直接调用自定义相机。
		if (SysConfig.isUsePelraraCamera())
		{
			// Custom camera branch: only the picture root directory is passed, and the camera
			// returns its files as a "photos" list, so picPath and photoTime are left untouched.
			Intent intent = new Intent();
			intent.setClass(activity, CameraActivity.class);
			intent.putExtra("photoDir", SysConfig.getPicRoot());
			activity.startActivityForResult(intent, requetCode);
		}
		else
		// 调用Android的相机的。
		{
			// System camera branch: the target file is named by the current timestamp under the
			// picture root, so addPhotoResult can later check whether the camera actually wrote
			// there.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("return-data", false);
			picPath = SysConfig.getPicRoot() + this.getSysTime() + ".jpg";
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picPath)));
			activity.startActivityForResult(intent, requetCode);
			// Taken after the launch call returns, so it marks roughly when capture began;
			// addPhotoResult treats a newer gallery file as coming from this capture.
			photoTime = new Date().getTime();
		}
	}

	/** 添加照片 */
	public void addPhoto(Activity activity,int requetCode)
	{
		// Opens a chooser for any openable image; the result comes back under requetCode and is
		// handled by the ADD_PHOTO branch of addPhotoResult.
		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
		innerIntent.setType("image/*");
		Intent wrapperIntent = Intent.createChooser(innerIntent, "Add Photo");
		activity.startActivityForResult(wrapperIntent, requetCode);
	}
	/**
	 * 添加照片的返回结果，将照片加入到列表中，并更新视图。
	 *
	 * @param requestCode
	 */
	public void addPhotoResult(Activity activity, int requestCode, Intent data, AdvertBO reportBO,
							   GridView glrPhotos, ViewGroup mediaGalleryView)
	{
		// strPath ends as the path added to the report; strOldPath holds a second path whose media
		// entry also needs a refresh at the end, or equals strPath when there is none.
		String strPath = "";
		String strOldPath = "";
		if (requestCode == TAKE_PHOTO_FROM_CAMERA)
		{
			if (SysConfig.isUsePelraraCamera())
			{
				// The custom camera may return several photos; each is registered with the system
				// gallery before being added, and a missing extra adds nothing.
				if (data != null && data.hasExtra("photos"))
				{
					ArrayList<String> photos = data.getStringArrayListExtra("photos");
					for (String pic : photos)
					{
						MultimediaTools.insertPhotoIntoSystem(pic);
						addPicToTaskBO(activity, pic, reportBO, requestCode);
					}
				}
			}
			else
			{
				// Reads the newest media store image, by descending _id, to compare it with
				// picPath: it is either a gallery copy of the same shot or the file the camera
				// wrote in place of picPath.
				Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						null, null, null, "_id desc");
				if (cursor.moveToFirst())
				{
					strPath = cursor.getString(1); // 图片文件路径
				}
				cursor.close();

				File picFile = new File(picPath);
				// Runs only when the newest gallery file is a different, existing file; otherwise
				// the result depends solely on whether picPath exists.
				if (strPath != null && !strPath.equalsIgnoreCase(picPath) && (new File(strPath)).exists())
				{
					File strFile = new File(strPath);
					strOldPath = strPath;
					if (picFile.exists())
					{
						// Treats the gallery file as a duplicate when it has the same byte length
						// and was either modified after photoTime or within 5000 ms of picPath;
						// e.g. picPath written at t and a copy at t+2000 of equal size is deleted
						// from the gallery.
						long diff = Math.abs(strFile.lastModified() - picFile.lastModified());
						if (((photoTime > 0 && photoTime < strFile.lastModified()) || diff < 5000)
								&& strFile.length() == picFile.length())
						{
							MultimediaTools.deletePhotoFromSystem(strPath);
							strOldPath = "";
						}
					}
					else
					{
						// picPath was never written, so the newest gallery file is adopted only if
						// it was modified within the last 10000 ms; an older one means no photo
						// was taken.
						if (Math.abs(strFile.lastModified() - Calendar.getInstance().getTimeInMillis()) < 10000)
						{
							picPath = strPath;
						}
						else
						{
							Toast.makeText(activity, "拍摄照片失败.", Toast.LENGTH_LONG).show();
							return;
						}
					}
				}
				else
				{
					if (!picFile.exists())
					{
						Toast.makeText(activity, "拍摄照片失败.", Toast.LENGTH_LONG).show();
						return;
					}
				}
				// Clears the launch time so a later result cannot match files against this old
				// capture.
				photoTime = 0;

				// 检查文件大小
				if (!"".equals(picPath) && !FileUtil.checkFileSize(picPath))
				{
					Toast.makeText(activity, "您拍摄的照片大小超过" + SysConfig.getPhotoLimitSize() + "KB，系统将自动压缩图片。",
							Toast.LENGTH_LONG).show();
					Logger.debug(TAG, "[addPhotoResult]拍摄的照片大小超过" + SysConfig.getPhotoLimitSize()
							+ "KB，系统将自动压缩图片。");
					if (!MultimediaTools.resizePic(picPath, picPath, SysConfig.getPhotoWidtHeigth()))
					{
						Toast.makeText(activity, "压缩图片失败.", Toast.LENGTH_LONG).show();
						Logger.debug(TAG, "[addPhotoResult]压缩图片失败, picPath=" + picPath);
						return;
					}
				}
				// When picPath is not the gallery file already found, it is registered with the
				// gallery; an adopted gallery path needs no second insert.
				if (!picPath.equalsIgnoreCase(strPath))
				{
					MultimediaTools.insertPhotoIntoSystem(picPath);
					strPath = picPath;
				}
				addPicToTaskBO(activity, strPath, reportBO, requestCode);
			}
		}
		else if (requestCode == ADD_PHOTO)
		{
			// A null uri or a path that cannot be resolved shows a toast and returns before
			// anything is added or refreshed.
			Uri uri = data.getData();
			if (uri == null)
			{
				Toast.makeText(activity, "文件无法选择.", Toast.LENGTH_LONG).show();
				return;
			}
			strPath = FileUtil.uriToPath(activity, uri, null);
			if (strPath == null)
			{
				Toast.makeText(activity, "文件无法选择.", Toast.LENGTH_LONG).show();
				return;
			}
			// 检查文件大小
			if (!FileUtil.checkFileSize(strPath))
			{
				Toast.makeText(activity, "您选择的照片大小超过" + SysConfig.getPhotoLimitSize() + "KB，系统将自动压缩图片。",
						Toast.LENGTH_LONG).show();
				Logger.debug(TAG, "[addPhotoResult]选择的照片大小超过" + SysConfig.getPhotoLimitSize() + "KB，系统将自动压缩图片。");
				if (!MultimediaTools.resizePic(strPath, strPath, SysConfig.getPhotoWidtHeigth()))
				{
					Toast.makeText(activity, "压缩图片失败.", Toast.LENGTH_LONG).show();
					Logger.debug(TAG, "[addPhotoResult]压缩图片失败, strPath=" + strPath);
					return;
				}
			}
			// Picked files whose base name does not pass RegularExpression.isDateyyMMddHHmmss are
			// renamed to a timestamp name so that all photo names share the camera's naming.
			strOldPath = strPath;
			File file = new File(strOldPath);
			if (!RegularExpression.isDateyyMMddHHmmss(file.getName().lastIndexOf(".") >= 0
					? file.getName().substring(0, file.getName().lastIndexOf(".")) : file.getName()))
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				String nameTemp = sdf.format(new Date());
				// The new name keeps the text from the last dot of the full path, e.g.
				// "/sdcard/DCIM/IMG_1.jpg" becomes "/sdcard/DCIM/" plus 14 digits plus ".jpg";
				// with no dot anywhere, strPath is unchanged and no rename is tried.
				if (strPath.indexOf(".") >= 0)
				{
					strPath = file.getParent() + "/" + nameTemp
							+ strPath.substring(strPath.lastIndexOf("."), strPath.length());
				}
				// Gallery entries are swapped only after a successful rename; if the rename fails,
				// the original path is kept and added as is.
				if (!strPath.equals(strOldPath) && file.renameTo(new File(strPath)))
				{
					MultimediaTools.deletePhotoFromSystem(strOldPath);
					MultimediaTools.insertPhotoIntoSystem(strPath);
				}
				else
				{
					strPath = strOldPath;
				}
				// Making both paths equal means the refresh below scans only the one final file.
				strOldPath = strPath;
			}

			addPicToTaskBO(activity, strPath, reportBO, requestCode);
		}

		// Media scanner refresh errors are swallowed so the adapter is still told that the list
		// changed.
		try
		{
			MultimediaTools.refreshMediaFile(strPath);
			if (!strOldPath.equals(strPath))
			{
				MultimediaTools.refreshMediaFile(strOldPath);
			}
		}
		catch (Exception e)
		{
		}

		((BaseAdapter) glrPhotos.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Requires a non-empty photo list, because the current last entry is taken off and put back
	 * after the new one, e.g. [A, P] plus B gives [A, B, P].
	 */
	private void addPicToTaskBO(Activity activity, String strPath, AdvertBO reportBO, int requestCode)
	{
		if (!(new File(strPath)).exists())
		{
			Toast.makeText(activity, R.string.report_photo_not_exist, Toast.LENGTH_SHORT).show();
		}
		else if (reportBO.isPhotoInList(strPath))
		{// 避免列表中出现重复的路径
			Toast.makeText(activity, R.string.report_photo_in_list, Toast.LENGTH_SHORT).show();
		}
		else
		{
			// After upload, this count tracks photos added since then; the remove and delete
			// methods decrement it under the same stage test.
			if (reportBO.getStage() == AdvertBO.STAGE_UPLOADED)
			{
				reportBO.setPhotoAddListCount(reportBO.getPhotoAddListCount() + 1);
			}
			MultimediaBO multimediaBO = new MultimediaBO(strPath, MultimediaBO.TYPE_PHOTO, true);
			int size = reportBO.getPhotoList().size();
			MultimediaBO defaultVideo = reportBO.getPhotoList().get(size - 1);
			reportBO.getPhotoList().remove(size - 1);
			reportBO.getPhotoList().add(multimediaBO);
			reportBO.getPhotoList().add(defaultVideo);
		}
	}

	/**
	 * 长按图片时，从要添加的多媒体列表中删除图片
	 *
	 * @param reportBO
	 * @param glrPhotos
	 * @param pos
	 */
	public void removePhoto(AdvertBO reportBO, GridView glrPhotos, int pos)
	{
		// Only drops the entry from the list; the file and its gallery entry stay in place.
		if (reportBO.getStage() == AdvertBO.STAGE_UPLOADED)
		{
			reportBO.setPhotoAddListCount(reportBO.getPhotoAddListCount() - 1);
		}
		MultimediaBO bo = reportBO.getPhotoList().remove(pos);
		((BaseAdapter) glrPhotos.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * 长按图片时，确认后从列表中删除图片并从系统中删除
	 *
	 * @param context
	 * @param reportBO
	 * @param glrPhotos
	 * @param pos
	 */
	public void deletePhoto(Activity context, AdvertBO reportBO, GridView glrPhotos, int pos)
	{
		// Nothing changes unless the positive button is pressed; the index captured here is the
		// one removed at that time.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.report_photo_delete_dialog_title)
				.setMessage(R.string.report_photo_delete_dialog_msg)
				.setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						String file = reportBO.getPhotoList().remove(pos).getFile();
						if (reportBO.getStage() == AdvertBO.STAGE_UPLOADED)
						{
							reportBO.setPhotoAddListCount(reportBO.getPhotoAddListCount() - 1);
						}
						MultimediaTools.deletePhotoFromSystem(file);
						((BaseAdapter) glrPhotos.getAdapter()).notifyDataSetChanged();
					}
				}).setNegativeButton(R.string.button_negative, null).show();
	}

	/**
	 * Stores the pending system camera state so that addPhotoResult can still verify the capture
	 * after the activity is recreated.
	 */
	public void saveInstanceState(Bundle outState)
	{
		outState.putString("picPath", picPath);
		outState.putLong("photoTime", photoTime);
		outState.putInt("currentButtonIndex", this.currentButtonIndex);
	}

	/**
	 * A null bundle leaves the current fields unchanged; a missing picPath becomes empty and a
	 * missing photoTime becomes 0, which means no capture is pending.
	 */
	public void restoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			picPath = savedInstanceState.getString("picPath");
			if (picPath == null)
			{
				picPath = "";
			}
			photoTime = savedInstanceState.getLong("photoTime", 0);
			currentButtonIndex = savedInstanceState.getInt("currentButtonIndex", 0);
		}
	}

	/**
	 * 根据选择的ID确定选择的条文在下拉框中的索引，并选中 参数sp:需要设置的下拉框 参数ID：对于的条文的ID
	 */
	private boolean selectEventType(Spinner spn, String typeID)
	{
		// Spinner items are maps keyed by "ID". Returns true only when the current selection
		// already has typeID; finding and selecting another item still returns false, as do a null
		// or empty typeID and a miss.
		if (typeID == null || "".equals(typeID))
		{
			return false;
		}

		@SuppressWarnings("unchecked")
		HashMap<String, String> map = (HashMap<String, String>) spn.getSelectedItem();
		if (map != null)
		{
			if (map.get("ID").equals(typeID))
			{
				return true;
			}
		}

		if (spn.getAdapter() != null && spn.getAdapter().getCount() > 0)
		{
			for (int i = 0; i < spn.getAdapter().getCount(); i++)
			{
				@SuppressWarnings("unchecked")
				HashMap<String, String> item = (HashMap<String, String>) spn.getAdapter().getItem(i);
				if (item.get("ID").equals(typeID))
				{
					spn.setSelection(i);
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * 当前选中的按钮索引
	 */
	private int currentButtonIndex = 0;

	/**
	 * 添加多媒体附件
	 *
	 * @param fragment
	 * @param requetCode
	 * @param mediaType
	 */
	public void addMedia(BaseFragment fragment, int requetCode, int mediaType)
	{
		// Falls back to image type and title for unknown media types. Because it launches from the
		// fragment, the result goes to the fragment's onActivityResult. Any exception is logged
		// and shown as a toast.
		Intent wrapperIntent = null;
		String intentType = "image/*";
		String title = "Add Photo";
		// Types TYPE_PHOTO, TYPE_SOUND and TYPE_VIDEO pick image, audio and video. Any other value keeps the image defaults.
		switch (mediaType)
		{
			case MultimediaBO.TYPE_PHOTO:
				intentType = "image/*";
				title = "Add Photo";
				break;
			case MultimediaBO.TYPE_SOUND:
				intentType = "audio/*";
				title = "Add Sound";
				break;
			case MultimediaBO.TYPE_VIDEO:
				intentType = "video/*";
				title = "Add Video";
				break;
			default:
				break;
		}
		try
		{
			Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
			innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
			innerIntent.setType(intentType);
			wrapperIntent = Intent.createChooser(innerIntent, title);
			fragment.startActivityForResult(wrapperIntent, requetCode);
		}
		catch (Exception e)
		{
			Logger.error(TAG, "[addMedia]type=" + mediaType, e);
			Toast.makeText(fragment.getActivity(), "操作失败.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 添加多媒体附件
	 *
	 * @param activity
	 * @param requetCode
	 * @param mediaType
	 */
	public void addMedia(Activity activity, int requetCode, int mediaType)
	{
		// Same chooser as the fragment overload, but the result is delivered to the activity.
		Intent wrapperIntent = null;
		String intentType = "image/*";
		String title = "Add Photo";
		switch (mediaType)
		{
			case MultimediaBO.TYPE_PHOTO:
				intentType = "image/*";
				title = "Add Photo";
				break;
			case MultimediaBO.TYPE_SOUND:
				intentType = "audio/*";
				title = "Add Sound";
				break;
			case MultimediaBO.TYPE_VIDEO:
				intentType = "video/*";
				title = "Add Video";
				break;
			default:
				break;
		}
		try
		{
			Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
			innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
			innerIntent.setType(intentType);
			wrapperIntent = Intent.createChooser(innerIntent, title);
			activity.startActivityForResult(wrapperIntent, requetCode);
		}
		catch (Exception e)
		{
			Logger.error(TAG, "[addMedia]type=" + mediaType, e);
			Toast.makeText(activity, "操作失败.", Toast.LENGTH_LONG).show();
		}
	}

	public void recordSound(Activity activity)
	{
		// Both recorder choices report back under RECORD_SOUND; the fallback asks any app for
		// audio/amr content.
		if (SysConfig.isUsePelraraRecorder())
		{
			Intent intent = new Intent();
			intent.setClass(activity, SoundRecorder.class);
			activity.startActivityForResult(intent, RECORD_SOUND);
		}
		else
		{
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("audio/amr");
			activity.startActivityForResult(intent, RECORD_SOUND);
		}
	}

	/** 添加音频 */
	public void addSound(Activity activity)
	{
		// The explicit class makes FileMusicPickerActivity handle the request whatever the action
		// says; results arrive under ADD_SOUND.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setClass(activity, FileMusicPickerActivity.class);
		activity.startActivityForResult(intent, ADD_SOUND);
	}

	/**
	 * Handles two result shapes: a data uri gives one path, and otherwise a list of paths is read
	 * from the MusicPickerActivity.SOUNDS_LIST extra. Null data adds nothing. Any exception,
	 * including a missing list, ends in a generic toast, so paths processed before it stay added.
	 */
	public void addSoundResult(Activity activity, int requestCode, Intent data, PublicReportBO reportBO,
							   GridView lstvSounds, ViewGroup mediaGalleryView)
	{
		String strPath;
		try
		{
			if (data != null)
			{
				Uri uri = data.getData();
				if (uri == null)
				{
					@SuppressWarnings("unchecked")
					List<String> mSelectedSounds = (List<String>) data.getSerializableExtra(MusicPickerActivity.SOUNDS_LIST);
					if (!mSelectedSounds.isEmpty())
					{
						for (Iterator<String> iterator = mSelectedSounds.iterator(); iterator.hasNext(); )
						{
							strPath = iterator.next();
							addSoundToList(activity, reportBO, strPath, lstvSounds, mediaGalleryView);
						}
					}
				}
				else
				{
					strPath = FileUtil.uriToPath(activity, uri);
					addSoundToList(activity, reportBO, strPath, lstvSounds, mediaGalleryView);
				}
			}
		}
		catch (Exception e)
		{
			Toast.makeText(activity, R.string.report_add_file_exception, Toast.LENGTH_SHORT).show();
		}

	}

	private void addSoundToList(Activity activity, PublicReportBO reportBO, String strPath, GridView lstvSounds,
								ViewGroup mediaGalleryView)
	{
		// Sounds are appended at the end, with no trailing entry kept last, unlike photos and
		// videos.
		if (!(new File(strPath)).exists())
		{
			Toast.makeText(activity, R.string.report_sound_not_exist, Toast.LENGTH_SHORT).show();
		}
		else if (reportBO.isSoundInList(strPath))
		{// 避免列表中出现重复的路径
			Toast.makeText(activity, R.string.report_sound_in_list, Toast.LENGTH_SHORT).show();
		}
		else
		{
			if (reportBO.getStage() == PublicReportBO.STAGE_UPLOADED)
			{
				reportBO.setSoundAddListCount(reportBO.getSoundAddListCount() + 1);
			}
			reportBO.getSoundList().add(new MultimediaBO(strPath, MultimediaBO.TYPE_SOUND, true));

			// The gallery is made visible once the three lists hold more than one entry in total,
			// e.g. sizes 1, 1 and 0 give 2.
			if ((reportBO.getVideoList().size() + reportBO.getSoundList().size() + reportBO.getPhotoList().size()) > 1
					&& mediaGalleryView.getVisibility() == View.GONE)
			{
				// 添加多媒体附件的时候，如果多媒体列表控件处于隐藏状态，则显示它
				mediaGalleryView.setVisibility(View.VISIBLE);
			}
			((BaseAdapter) lstvSounds.getAdapter()).notifyDataSetChanged();
		}
	}

	/** 使用系统相机录制视频 */
	public void takeVideo(Activity activity)
	{
		// Uses the system recorder with the quality extra set to 0 and a duration limit of 30,
		// which MediaStore measures in seconds; the result arrives under TAKE_VIDEO_FROM_CAMERA.
		Intent intent =new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// 设置视频质量，数值越大清晰度越高
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		//设置视频时间
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT,30);
		//获取intent语句的结果
		activity.startActivityForResult(intent, TAKE_VIDEO_FROM_CAMERA);
	}

	/**
	 * 录制或添加视频的返回结果，将视频加入到列表中，并更新视图。
	 *
	 * @param requestCode
	 */
	public void addVideoResult(Activity activity, int requestCode, Intent data, PublicReportBO reportBO,
							   GridView glrVideos, ViewGroup mediaGalleryView)
	{
		String strPath = "";
		// A "videos" list comes from a recorder or picker that returns several files; each is
		// registered with the system first. Otherwise a single uri is read.
		if (data != null && data.hasExtra("videos"))
		{
			ArrayList<String> videos = data.getStringArrayListExtra("videos");
			for (String vid : videos)
			{
				MultimediaTools.insertVideoIntoSystem(vid);
				addVidToTaskBO(activity, vid, reportBO, requestCode);
			}
		}
		else
		{
			Uri uri = data.getData();
			strPath = FileUtil.uriToPath(activity, uri);
			// Falls back to resolving the MIME type when the intent carries none, because the type
			// test below needs it.
			String type = data.getType();
			if (type == null)
			{
				type = data.resolveType(activity);
			}
			// Accepts a camera result of any type, or ADD_VIDEO only when the type contains
			// "video"; e.g. ADD_VIDEO with "audio/amr" shows the wrong-type toast.
			if (requestCode != TAKE_VIDEO_FROM_CAMERA && !(requestCode == ADD_VIDEO && type.contains("video")))
			{
				Toast.makeText(activity, R.string.report_media_type_wrong, Toast.LENGTH_SHORT).show();
			}
			else if (strPath == null || !(new File(strPath)).exists())
			{
				Toast.makeText(activity, R.string.report_video_not_exist, Toast.LENGTH_SHORT).show();
			}
			else if (reportBO.isVideoInList(strPath))
			{// 避免列表中出现重复的路径
				Toast.makeText(activity, R.string.report_video_in_list, Toast.LENGTH_SHORT).show();
			}
			else
			{
				if (reportBO.getStage() == PublicReportBO.STAGE_UPLOADED)
				{
					reportBO.setVideoAddListCount(reportBO.getVideoAddListCount() + 1);
				}
				// Both branches keep the previous last entry at the end: [P] becomes [V, P], and
				// [V1, P] becomes [V1, V2, P].
				int size = reportBO.getVideoList().size();
				if (size == 1)
				{
					reportBO.getVideoList().add(0, new MultimediaBO(strPath, MultimediaBO.TYPE_VIDEO, true));
				}
				else
				{
					MultimediaBO defaultVideo = reportBO.getVideoList().get(size - 1);
					reportBO.getVideoList().remove(size - 1);
					reportBO.getVideoList().add(new MultimediaBO(strPath, MultimediaBO.TYPE_VIDEO, true));
					reportBO.getVideoList().add(defaultVideo);

				}
			}
		}

		// Refresh errors are ignored so that the visibility check and adapter update still run.
		try
		{
			MultimediaTools.refreshMediaFile(strPath);
		}
		catch (Exception e)
		{
		}

		if ((reportBO.getVideoList().size() + reportBO.getSoundList().size() + reportBO.getPhotoList().size()) > 1
				&& mediaGalleryView.getVisibility() == View.GONE)
		{
			// 添加多媒体附件的时候，如果多媒体列表控件处于隐藏状态，则显示它
			mediaGalleryView.setVisibility(View.VISIBLE);
		}

		((BaseAdapter) glrVideos.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Applies the same existence, duplicate, stage-count and placement rules as the single-uri
	 * branch of addVideoResult, without the MIME type check.
	 */
	private void addVidToTaskBO(Activity activity, String strPath, PublicReportBO reportBO, int requestCode)
	{
		if (!(new File(strPath)).exists())
		{
			Toast.makeText(activity, R.string.report_video_not_exist, Toast.LENGTH_SHORT).show();
		}
		else if (reportBO.isVideoInList(strPath))
		{// 避免列表中出现重复的路径
			Toast.makeText(activity, R.string.report_video_in_list, Toast.LENGTH_SHORT).show();
		}
		else
		{
			if (reportBO.getStage() == PublicReportBO.STAGE_UPLOADED)
			{
				reportBO.setVideoAddListCount(reportBO.getVideoAddListCount() + 1);
			}
			int size = reportBO.getVideoList().size();
			if (size == 1)
			{
				reportBO.getVideoList().add(0, new MultimediaBO(strPath, MultimediaBO.TYPE_VIDEO, true));
			}
			else
			{
				MultimediaBO defaultVideo = reportBO.getVideoList().get(size - 1);
				reportBO.getVideoList().remove(size - 1);
				reportBO.getVideoList().add(new MultimediaBO(strPath, MultimediaBO.TYPE_VIDEO, true));
				reportBO.getVideoList().add(defaultVideo);

			}
		}
	}

	/**
	 * 长按图片时，从要添加的多媒体列表中删除图片
	 *
	 * @param reportBO
	 * @param glrPhotos
	 * @param pos
	 */
	public void removePhoto(PublicReportBO reportBO, GridView glrPhotos, int pos)
	{
		// Drops the entry without the upload check that deletePhoto makes; the file stays on disk.
		if (reportBO.getStage() == PublicReportBO.STAGE_UPLOADED)
		{
			reportBO.setPhotoAddListCount(reportBO.getPhotoAddListCount() - 1);
		}
		MultimediaBO bo = reportBO.getPhotoList().remove(pos);
		((BaseAdapter) glrPhotos.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * 长按图片时，确认后从列表中删除图片并从系统中删除
	 *
	 * @param context
	 * @param reportBO
	 * @param glrPhotos
	 * @param pos
	 */
	public void deletePhoto(Activity context, PublicReportBO reportBO, GridView glrPhotos, int pos)
	{
		// Photos that canMediaBeDeleted reports as in use for this report's unique ID are refused
		// before any dialog appears.
		if (!MultimediaBO.canMediaBeDeleted(reportBO.getUniqueID(), reportBO.getPhotoList().get(pos).getFile()))
		{
			Toast.makeText(context, "此图片正在上传，暂时无法删除", Toast.LENGTH_LONG).show();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.report_photo_delete_dialog_title)
				.setMessage(R.string.report_photo_delete_dialog_msg)
				.setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						String file = reportBO.getPhotoList().remove(pos).getFile();
						if (reportBO.getStage() == PublicReportBO.STAGE_UPLOADED)
						{
							reportBO.setPhotoAddListCount(reportBO.getPhotoAddListCount() - 1);
						}
						MultimediaTools.deletePhotoFromSystem(file);
						((BaseAdapter) glrPhotos.getAdapter()).notifyDataSetChanged();
					}
				}).setNegativeButton(R.string.button_negative, null).show();
	}

	/**
	 * 长按声音时，从要添加的多媒体列表中删除声音
	 *
	 * @param reportBO
	 * @param lstvSounds
	 * @param pos
	 */
	public void removeSound(PublicReportBO reportBO, GridView lstvSounds, int pos)
	{
		// Drops the sound from the list only, leaving its file and media store row alone.
		if (reportBO.getStage() == PublicReportBO.STAGE_UPLOADED)
		{
			reportBO.setSoundAddListCount(reportBO.getSoundAddListCount() - 1);
		}
		MultimediaBO bo = reportBO.getSoundList().remove(pos);
		((BaseAdapter) lstvSounds.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * 长按声音时，确认后从列表中删除声音并删除本地文件
	 *
	 * @param context
	 * @param reportBO
	 * @param lstvSounds
	 * @param pos
	 */
	public void deleteSound(final Activity context, final PublicReportBO reportBO, final GridView lstvSounds,
							final int pos)
	{
		// Refused with a toast while canMediaBeDeleted says the sound cannot go; otherwise a
		// confirmation dialog decides.
		if (!MultimediaBO.canMediaBeDeleted(reportBO.getUniqueID(), reportBO.getSoundList().get(pos).getFile()))
		{
			Toast.makeText(context, "此声音正在上传，暂时无法删除", Toast.LENGTH_LONG).show();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.report_sound_delete_dialog_title)
				.setMessage(R.string.report_sound_delete_dialog_msg)
				.setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The list entry is removed first, so a SQLiteException from the media
						// store delete still leaves it out of the list; such an error is only
						// logged.
						String file = reportBO.getSoundList().remove(pos).getFile();
						if (reportBO.getStage() == PublicReportBO.STAGE_UPLOADED)
						{
							reportBO.setSoundAddListCount(reportBO.getSoundAddListCount() - 1);
						}
						try
						{
							// Removes the media store row whose _data column equals the path, then
							// the file itself.
							context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { file });
							new File(file).delete();
						}
						catch (SQLiteException ex)
						{
							Logger.error(TAG, "删除声音", ex);
						}
						((BaseAdapter) lstvSounds.getAdapter()).notifyDataSetChanged();
					}
				}).setNegativeButton(R.string.button_negative, null).show();
	}

	/**
	 * 长按视频时，从要添加的多媒体列表中删除视频
	 *
	 * @param reportBO
	 * @param glrVideos
	 * @param pos
	 */
	public void removeVideo(PublicReportBO reportBO, GridView glrVideos, int pos)
	{
		// Drops the video from the list only, leaving its file and media store row alone.
		if (reportBO.getStage() == PublicReportBO.STAGE_UPLOADED)
		{
			reportBO.setVideoAddListCount(reportBO.getVideoAddListCount() - 1);
		}
		MultimediaBO bo = reportBO.getVideoList().remove(pos);
		((BaseAdapter) glrVideos.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * 长按视频时，确认后从列表中删除视频并删除本地文件
	 *
	 * @param context
	 * @param reportBO
	 * @param glrVideos
	 * @param pos
	 */
	public void deleteVideo(final Activity context, final PublicReportBO reportBO, final GridView glrVideos,
							final int pos)
	{
		// Uses the same upload check and confirmation as deleteSound, but against the video list
		// and video media store table.
		if (!MultimediaBO.canMediaBeDeleted(reportBO.getUniqueID(), reportBO.getVideoList().get(pos).getFile()))
		{
			Toast.makeText(context, "此视频正在上传，暂时无法删除", Toast.LENGTH_LONG).show();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.report_video_delete_dialog_title)
				.setMessage(R.string.report_video_delete_dialog_msg)
				.setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The list entry is removed before the media store row and file are
						// deleted; a SQLiteException is logged and the adapter is still refreshed.
						String file = reportBO.getVideoList().remove(pos).getFile();
						if (reportBO.getStage() == PublicReportBO.STAGE_UPLOADED)
						{
							reportBO.setVideoAddListCount(reportBO.getVideoAddListCount() - 1);
						}
						try
						{
							context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { file });
							new File(file).delete();
						}
						catch (SQLiteException ex)
						{
							Logger.error(TAG, "删除视频", ex);
						}
						((BaseAdapter) glrVideos.getAdapter()).notifyDataSetChanged();
					}
				}).setNegativeButton(R.string.button_negative, null).show();
	}
}
