/*
 * Builds HTTP query strings and uploads media files through DataAccessFacade.postData, for report
 * records, adverts and a user head image. uploadMedia reloads a report record by its unique ID,
 * keeps the media that still need sending and passes them to uploadMultimedias. uploadMultimedias
 * sends each media part by part through upload and writes stage and part-count changes back to the
 * record, saving after each change. upload sends either the whole file or one block chosen from
 * the part count already uploaded. When SysConfig.isDBdata() is true, upload and uploadHeadImage
 * report success without sending anything.
 */
package cn.com.pelrara.publicinspectcd.multimedia;

import android.content.Context;
import android.util.Log;

import cn.com.pelrara.publicinspectcd.advert.AdvertBO;
import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspectcd.report.util.ReportRecord;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 多媒体数据上报
 */
public class MultimediaDAO {
	public static String TAG = "[MultimediaDAO]";
	/**
	 * 根据编号,获取下载参数
	 *
	 * @param mediaNum 多媒体编号
	 * @return
	 */
	public static String getDloadParamByNum(String mediaNum) {
		// cardID is the stored user's phone number, or an empty string when there is no personal
		// record or no phone; mediaNum is appended as given, without URL encoding.
		InfoPersonalDAO infoPersonDao = new InfoPersonalDAO();
		InfoPersonalBO infoBO = new InfoPersonalBO();
		infoBO = infoPersonDao.queryCurinfoPersonal();
		String userID = "";
		if (infoBO != null) {
			if (infoBO.getTelPhone() != null) {
				userID = infoBO.getTelPhone();
			}
		}
		return "reqType=downloadMedia" + "&cardID=" + userID
				+ "&mediaNum=" + mediaNum;

	}
	
	/**
	 * 上传多媒体的入口 
	 */
	public static List<CommonResult> uploadMedia(PublicReportBO reportBO,Context context) {
		List<CommonResult> resList = new ArrayList<CommonResult>();

		// A null unique ID gives a one-element list with error code -1, and nothing is uploaded.
		if (reportBO.getUniqueID()==null){
			resList.add(new CommonResult(-1, "上传多媒体时出错，uniqueID为空，请稍后再试。", null));
			return resList;
		}

		ArrayList<MultimediaBO> alMedias = new ArrayList<MultimediaBO>();
		try{
			// The record is reloaded from storage, so stages and part counts come from the saved
			// copy rather than from reportBO; this loaded object is the one updated and saved.
			PublicReportBO lReportBO=new ReportRecord().getRecord(reportBO.getUniqueID());
			if (lReportBO==null){
				resList.add(new CommonResult(-1, "上传多媒体时出错，请稍后再试。", null));
				return resList;
			}
			for (MultimediaBO bo : lReportBO.getAllMediaList()) {
				// Media already at stage STAGE_UPLOADED are left alone. Any other media whose file path is set
				// but missing becomes stage STAGE_FILE_NOT_EXIST and is dropped from this batch.
				if (bo.getStage()!=MultimediaBO.STAGE_UPLOADED){
					if (bo.getFile() != null && !"".equalsIgnoreCase(bo.getFile())
							&& !new File(bo.getFile()).exists()) {
						bo.setStage(MultimediaBO.STAGE_FILE_NOT_EXIST);//文件不存在,表示该多媒体已被清理,不需再上报
					}
					// Saves for every media not at stage STAGE_UPLOADED, even when its stage did not change.
					lReportBO.saveRecord();
				}

				// Only media not at stage STAGE_UPLOADED or STAGE_FILE_NOT_EXIST are sent on.
				if (bo.getStage()!=MultimediaBO.STAGE_UPLOADED&&bo.getStage()!=MultimediaBO.STAGE_FILE_NOT_EXIST){
					alMedias.add(bo);
				}
			}
			Logger.debug(TAG,"案卷["+reportBO.getUniqueID()+"]需上报的多媒体数量为"+alMedias.size());
			resList = uploadMultimedias(alMedias, lReportBO,context);
		}catch(Exception ex){
			// resList has not been added to when any exception lands here, including one from
			// uploadMultimedias, so the caller gets a single -1 result.
			Logger.error(TAG,"查询待上传的多媒体",ex);
			resList.add(new CommonResult(-1, "上传多媒体时出错，请稍后再试。", null));
		}
		return resList;
	}

	/**
	 * Sends each advert media in one request and skips missing files with a warning; it keeps
	 * going after a failure and records no stage or part count. IDs look like advertID_mediaID,
	 * e.g. advert 7 and media 3 give "7_3", and are used only in logs.
	 */
	public static List<CommonResult> uploadAdvertMultimedias(
			ArrayList<MultimediaBO> alMedias, AdvertBO lAdvertBO,Context context)
	{
		List<CommonResult> resList = new ArrayList<CommonResult>();
		String mediaID = "";
		Logger.debug(TAG,"上报多媒体数量: " + alMedias.size());
		for (MultimediaBO mediaBO : alMedias)
		{
			mediaID = lAdvertBO.getId() + "_" + mediaBO.getMediaID();
			if (!new File(mediaBO.getFile()).exists())
			{
				Logger.warn(TAG,"文件不存在:" + mediaBO.getFile() + ", " + mediaID);
				continue;
			}

			Logger.debug(TAG, "开始上报多媒体: " + mediaID);

			String httpParam = getUploadMediaParam(mediaBO, mediaID,
					String.valueOf(lAdvertBO.getId()), "advert");
			CommonResult result = upload(mediaBO, httpParam);
			// The raw result is stored, so a null from upload stays null in resList; the
			// replacement below only feeds the logging.
			resList.add(result);

			if (result == null || result.getErrorCode() != 0)
			{
				if (result == null)
				{
					Logger.warn(TAG,"上传网络错误");
					result = new CommonResult(CommonResult.CONNECTION_ERROR,
							"网络连接错误,请检查手机数据连接是否有误.", "");
				} else if (result.getResultStr().equals("-6"))
				{

				}
				Log.e(TAG,"ErrorDesc" + result.getErrorDesc()
						+ "ResultStr" + result.getResultStr());
				Logger.warn(TAG,"上传失败: " + result.getErrorDesc() + ". httpParam="
						+ httpParam);
			}

			if (result.getErrorCode() != 0)
			{
				Logger.warn(TAG,result.getErrorDesc());
			}

			Logger.debug(TAG,"完成上报多媒体: " + mediaID + ", ErrorCode="
					+ result.getErrorCode());
		}
		return resList;
	}
	
	
	/**
	 * Progress is written to the entry of the record's media list with the same type and media ID.
	 * The first media ending with a nonzero error code stops the batch, leaving later media for a
	 * later run. resList gets one entry per request sent.
	 */
	private static List<CommonResult> uploadMultimedias(
			ArrayList<MultimediaBO> alMedias, PublicReportBO lInforRecordBO,Context context)
	{
		List<CommonResult> resList = new ArrayList<CommonResult>();
		String mediaID = "";
		CommonResult result = null;
		for (MultimediaBO mediaBO : alMedias)
		{
			// Type 4 records use the task number with a fixed "_3" segment and the four-argument
			// query; others use the report ID, e.g. report 12 and media 5 give "12_5", task "T9"
			// gives "T9_3_5".
			if(lInforRecordBO.getTypeID()!=4)
			{
				mediaID = lInforRecordBO.getReportID() + "_" + mediaBO.getMediaID();
			}else{
				mediaID = lInforRecordBO.getTaskNum() + "_3" + "_" + mediaBO.getMediaID();
			}
			
			// A file deleted since filtering is marked STAGE_FILE_NOT_EXIST, saved and skipped
			// without counting as a failure.
			if (!new File(mediaBO.getFile()).exists())
			{
				for (MultimediaBO bo : lInforRecordBO.getAllMediaList())
				{
					if (bo.getType() == mediaBO.getType() && bo.getMediaID() == mediaBO.getMediaID())
					{
						bo.setStage(MultimediaBO.STAGE_FILE_NOT_EXIST);//文件不存在,表示该多媒体已被清理,不需再上报
						lInforRecordBO.saveRecord();
						break;
					}
				}
				Logger.warn(TAG,"文件不存在:" + mediaBO.getFile() + ", " + mediaID);
				continue;
			}

			Logger.debug(TAG,"开始上报多媒体: " + mediaID);
			String httpParam = "";
			// The loop condition reads mediaBO's own uploaded-part count, while the increment
			// below is made on the matched list entry; upload picks the block to send from that
			// same count.
			while (mediaBO.getTotalParts() > mediaBO.getUploadedParts())
			{
				if(lInforRecordBO.getTypeID()!=4)
				{
					httpParam = getUploadParam(mediaBO, mediaID,
							String.valueOf(lInforRecordBO.getReportID()));
				}else{
					httpParam = getUploadParam(mediaBO, mediaID,
							lInforRecordBO.getTaskNum(),"3");
				}
				
				result = upload(mediaBO, httpParam);
				resList.add(result);

				if (result != null && result.getErrorCode() == 0)
				{
					for (MultimediaBO bo : lInforRecordBO.getAllMediaList())
					{
						if (bo.getType() == mediaBO.getType()
								&& bo.getMediaID() == mediaBO.getMediaID())
						{
							bo.setUploadedParts(bo.getUploadedParts() + 1);

							// Reaching totalParts, e.g. on the third success of three, sets
							// STAGE_UPLOADED so uploadMedia filters the media out next time.
							if (bo.getTotalParts() == bo.getUploadedParts())
							{
								bo.setStage(MultimediaBO.STAGE_UPLOADED);
							}

							lInforRecordBO.saveRecord();
							break;
						}
					}

				} else
				{
					// A null result is replaced with a CONNECTION_ERROR result so the check after
					// the loop has an error code and description to read.
					if (result == null)
					{
						Logger.warn(TAG,"上传网络错误");
						result = new CommonResult(CommonResult.CONNECTION_ERROR,
								"网络连接错误,请检查手机数据连接是否有误.", "");
					} else if (result.getResultStr().equals("-6"))
					{
						for (MultimediaBO bo : lInforRecordBO.getAllMediaList())
						{
							if (bo.getType() == mediaBO.getType()
									&& bo.getMediaID() == mediaBO.getMediaID())
							{
								// A result string of "-6" marks the media stage STAGE_TASK_DELETE. That stage
								// is kept below instead of being overwritten with STAGE_ERROR.
								bo.setStage(MultimediaBO.STAGE_TASK_DELETE);
								lInforRecordBO.saveRecord();
								break;
							}
						}
					}
					Log.e(TAG,"ErrorDesc" + result.getErrorDesc()
							+ "ResultStr" + result.getResultStr());
					Logger.warn(TAG,"上传失败: " + result.getErrorDesc() + ". httpParam="
							+ httpParam);
					// Any failure ends this media's part loop without advancing its part count, so
					// the same part is sent again on a later run.
					break;
				}
			}

			// After the part loop, a nonzero error code sets STAGE_ERROR unless the media was just
			// set to STAGE_TASK_DELETE, saves, and returns at once.
			if (result.getErrorCode() != 0)
			{
				Logger.warn(TAG,result.getErrorDesc());

				for (MultimediaBO bo : lInforRecordBO.getAllMediaList())
				{
					if (bo.getType() == mediaBO.getType()
							&& bo.getMediaID() == mediaBO.getMediaID())
					{
						if (bo.getStage() != MultimediaBO.STAGE_TASK_DELETE)
							bo.setStage(MultimediaBO.STAGE_ERROR);
						lInforRecordBO.saveRecord();
						break;
					}
				}

				return resList;
			}

			Logger.debug(TAG,"完成上报多媒体: " + mediaID + ", ErrorCode="
					+ result.getErrorCode());
		}
		return resList;
	}
	
	/**
	 * 获取上传广告多媒体的参数
	 */
	public static String getUploadMediaParam(MultimediaBO mediaBO,
			String mediaID, String advertID, String type) {
		// Only the file name is URL-encoded, and totalParts is always sent as 1.
		File mediaFile = new File(mediaBO.getFile());
		return "reqType=uploadMedia" + "&advertID=" + advertID
				+ "&mediaID=" + mediaBO.getMediaID()
				+ "&remark=retries_0&mediaType=" + mediaBO.getType()
				+ "&dealType=0" + "&mediaName="
				+ URLEncoder.encode(mediaFile.getName()) + "&totalParts=1"
				+ "&type=" + type;
	}

	/**
	 * 上报多媒体时 获取上传参数.
	 *
	 * @param mediaBO   多媒体BO对象
	 * @param mediaID   多媒体编号
	 * @param reportID  案卷ID.
	 * @return
	 */
	public static String getUploadParam(MultimediaBO mediaBO, String mediaID,
			String reportID) {
		// Query for non-type-4 reports; the mediaID field is mediaBO's own media ID rather than
		// the combined ID passed in.
		File mediaFile = new File(mediaBO.getFile());
		return "reqType=uploadMedia" + "&reportID=" + reportID
				+ "&mediaID=" + mediaBO.getMediaID()
				+ "&remark=retries_0&mediaType=" + mediaBO.getType()
				+ "&dealType=0" + "&mediaName="
				+ URLEncoder.encode(mediaFile.getName()) + "&totalParts=1";
	}

	public static String getUploadParam(MultimediaBO mediaBO, String mediaNum,
			String taskNum,String msgType) {
		// Type-4 query: the combined ID goes in as mediaNum, cardID comes from SysConfig, and
		// msgType is whatever is passed, "3" from uploadMultimedias.
		File mediaFile = new File(mediaBO.getFile());
		return "reqType=uploadMedia" + "&product=0&cardID="+SysConfig.cardID
		        +"&mediaNum=" + mediaNum
				+ "&remark=retries_0&mediaType=" + mediaBO.getType()
				+ "&msgType="+msgType+"&dealType=0"+"&taskNum="+taskNum+"&mediaName="
				+ URLEncoder.encode(mediaFile.getName()) + "&totalParts=1";
	}

	/**
	 * 上传多媒体.
	 *
	 * @param mediaBO   多媒体BO.
	 * @param httpParam 上传参数HttpParam
	 * @return  上传结果
	 */
	public static synchronized CommonResult upload(MultimediaBO mediaBO,
			String httpParam) {
		// Starts at -1 so any path that never receives a server result reports failure. Being
		// static synchronized, this method shares the class lock with uploadHeadImage, so only one
		// of them runs at a time.
		CommonResult cResult = new CommonResult();
		cResult.setErrorCode(-1);
		if (SysConfig.isDBdata())
		{
			try
			{
				cResult.setErrorCode(0);
			} catch (Exception e)
			{
				Logger.error(TAG ,"Exception when InsertInto toPublicReportMedia." + e);
			}
		} else
		{
			InputStream in =null;
			InputStream fileIn = null;
			try
			{
				File tempFile = new File(mediaBO.getFile());
				in = new FileInputStream(tempFile);
				// fileIn keeps the file stream so finally can close it even after in is replaced
				// by the block buffer.
				fileIn = in;
				boolean bPart = false;

				// 将文件分割之后上报
				if (mediaBO.getTotalParts() > 1)
				{
					int readBytes = -1;
					byte[] bPartData = new byte[SysConfig.getMediaBlockSize()];
					try
					{
						// Skips the parts already sent and reads at most one block: with a block
						// size of 1000 and 2 parts done, bytes 2000 to 2999 are sent; a short last
						// block sends only the bytes read.
						in.skip(mediaBO.getUploadedParts()
								* SysConfig.getMediaBlockSize());
						readBytes = in.read(bPartData);
					} catch (IOException e)
					{
						Logger.error(TAG,"IOException when dealing media block.", e);
					}

					if (readBytes > 0)
					{
						in = new ByteArrayInputStream(bPartData, 0,
								readBytes);
						bPart = true;
					}
				}

				// No bytes read, from end of file or an IOException above, gives -1 with a block
				// error instead of a post; single-part media post the whole file stream.
				if (bPart == false && mediaBO.getTotalParts() > 1)
				{
					cResult.setErrorCode(-1);
					cResult.setErrorDesc("处理多媒体分块时异常.");
				} else
				{
					cResult = DataAccessFacade.getInstance().postData(
							httpParam, in);
				}
			} catch (OutOfMemoryError e)
			{
				Logger.error(TAG,"OutOfMemoryError when uploading.");
				cResult.setErrorCode(-1);
			} catch (FileNotFoundException e)
			{
				Logger.error(TAG,"FileNotFoundException when uploading.", e);
				cResult.setErrorCode(-1);
				cResult.setErrorDesc("未找到多媒体文件[" + mediaBO.getFile() + "]");
			} catch (Exception e)
			{
				// Other exceptions keep the initial -1 code, with no error description.
				Logger.error(TAG,"Exception when uploading." + e);
			} finally
			{
				try
				{
					if (fileIn != null)
					{
						fileIn.close();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return cResult;
	}

	/**
	 * Posts a head image with the URL-encoded file name and phone number. When the file exists its
	 * length is added as mediaSize and its bytes are streamed; when it does not, the request is
	 * still posted, with a null stream.
	 */
	public static synchronized CommonResult uploadHeadImage(String imgUrl,String phoneNum) {
		InputStream in =null;
		CommonResult cResult = new CommonResult();
		cResult.setErrorCode(-1);

		File tempFile=new File(imgUrl);

		String httpParam = "reqType=uploadHeadImage" + "&mediaName="
				+ URLEncoder.encode(tempFile.getName())+"&sCellPhone="+URLEncoder.encode(phoneNum);
		if (SysConfig.isDBdata())
		{
			try
			{
				cResult.setErrorCode(0);
			} catch (Exception e)
			{
				Logger.error(TAG ,"Exception when InsertInto toPublicReportMedia." + e);
			}
		} else
		{
			try
			{
				if (tempFile.exists()){
					httpParam=httpParam+"&mediaSize="+tempFile.length();
					in = new FileInputStream(tempFile);
				}
				cResult = DataAccessFacade.getInstance().postData(
						httpParam, in);
			} catch (FileNotFoundException e)
			{
				Logger.error(TAG,"FileNotFoundException when uploading.", e);
				cResult.setErrorCode(-1);
				cResult.setErrorDesc("未找到多媒体文件[" + imgUrl + "]");
			}finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return cResult;
	}
}
