/*
 * Sends public reports to the server and deletes them. Each reply becomes a Hashtable keyed by
 * KEY_PASS, KEY_CODE, KEY_REPORTID and KEY_REASON. report() builds an XML request from a
 * PublicReportBO and sends it through DataAccessFacade. parseCommonResult() or noReplyResult()
 * then maps the reply. reportALL() runs report() and the media upload on a background thread,
 * saves or deletes the local record, and broadcasts the outcome. When SysConfig.isDBdata() is
 * true, report() and delReport() send nothing and return success.
 */
package cn.com.pelrara.publicinspectcd.report;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.multimedia.MultimediaDAO;
import cn.com.pelrara.publicinspectcd.report.util.ReportRecord;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;

import java.util.Hashtable;
import java.util.List;

public class ReportDAO {
	private static final String TAG = "[ReportDAO]";
	/**
	 * This table is shared across calls. If the server returns null, report() and delReport()
	 * return a failure result.
	 */
	private Hashtable<String, Object> htResult = new Hashtable<String, Object>();
	public final static int ERR_CODE_PARAM = -1000; // 参数问题错误码
	public final static int ERR_CODE_REPORT = -1; //	 上报错误码
	public static final String KEY_MSGID = "MsgID";
	public static final String KEY_TASKNUM = "TaskNum";
	public static final String KEY_PASS = "bPass";
	public static final String KEY_CODE = "nCode";
	public static final String KEY_REASON = "strReason";
	public static final String KEY_REPORTID = "reportID";
	public static final String KEY_UNIQUEID = "uniqueID";
	public static final String REPORT_RESULT = "result";
	/**
	 * Action of every broadcast reportALL sends. Receivers read the boolean REPORT_RESULT and the
	 * KEY_UNIQUEID extra from it.
	 */
	public static String BROADCAST_REPORT_RESULT = "cn.com.pelrara.publicinspectcd.report.reportresult";
	public static String BROADCAST_CHECK_RESULT = "cn.com.pelrara.publicinspectcd.report.checkresult";
	
	public Hashtable<String, Object> report(Context context, PublicReportBO repBO){
		// In DB-data mode no request is sent. The ID is the largest local report ID plus one, as a
		// String, matching the type the server path stores; for example, a max of 41 gives "42".
		// This path writes into the shared htResult, so keys from an earlier call, such as
		// KEY_REASON, can remain.
		if (SysConfig.isDBdata()) {
			htResult.put(KEY_PASS, true);
			htResult.put(KEY_CODE, 0);
			htResult.put(KEY_REPORTID, new ReportRecord().getMaxReportID()+1+"");
			return htResult;
		}
			// If reading the device ID throws, for example with no telephony service, the
			// exception is swallowed and clientAgent is sent as "".
			String deviceID = "";
			try {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				deviceID = tm.getDeviceId();
			} catch (Exception e) {
				
			}
			String cellphone = repBO.getCellPhone();
			// A non-empty certificate number is appended to the phone with an underscore. For
			// example, "13800000000" and "A123" give "13800000000_A123".
			if (repBO.getCertificateNO() != null&& !"".equals(repBO.getCertificateNO()))
				cellphone+="_"+repBO.getCertificateNO();
			// Only content, personName, cellPhone and address pass through escapeXml. The other
			// values are concatenated as they are, and a null eventTypeID is sent as "0".
			String requestXML = "<?xml version='1.0' encoding='gb2312'?><request>"
				+ "<function name='publicReport'/><params>"
				+ "<content>"+ escapeXml(repBO.getContent()) + "</content>"
				+ "<typeID>" + repBO.getTypeID()+ "</typeID>"
				+ "<personName>" + escapeXml(repBO.getPersonName()) + "</personName>"
				+ "<cellPhone>" + escapeXml(cellphone)+ "</cellPhone>"
				+ "<latitude>"+ repBO.getLatitude() + "</latitude>"
				+ "<lontitude>" + repBO.getLongitude() + "</lontitude>"
				+ "<address>" + escapeXml(repBO.getAnjianAddr())+ "</address>"
				+ "<mediaNum>"+ repBO.getMediaNum() + "</mediaNum>"
				+ "<isFeedBack>"+ repBO.getIsFeedback() + "</isFeedBack>"
				+ "<uniqueID>"+ repBO.getUniqueID() + "</uniqueID>"
				+ "<extendIn>" + repBO.getExtendIn() + "</extendIn>"
				+ "<district>"+repBO.getDistrict()+"</district>"
				+ "<street>"+repBO.getStreet()+"</street>"
				+ "<clientAgent>"+deviceID+"</clientAgent>"
				+ "<cityNo>"+SysConfig.getNowcitycode()+"</cityNo>"
				+ "<eventTypeID>"+(repBO.getEventTypeID() == null? "0" : repBO.getEventTypeID())+"</eventTypeID>"
				+ "<mainTypeID>"+repBO.getMainTypeID()+"</mainTypeID>"
				+ "<subTypeID>"+repBO.getSubTypeID()+"</subTypeID>"
				+"</params></request>";
			Logger.debug(TAG, requestXML);
			CommonResult commonRet = DataAccessFacade.getInstance()
					.requestServer(requestXML);
			if(commonRet != null){
				htResult = this.parseCommonResult(commonRet);
			} else {
				// A missing reply yields pass false and code ERR_CODE_REPORT, with no KEY_REASON
				// or KEY_REPORTID.
				htResult = noReplyResult();
			}
		return htResult;
	}
	
	private Hashtable<String, Object> noReplyResult() {
		Hashtable<String, Object> ht = new Hashtable<String, Object>();
		ht.put(KEY_PASS, false);
		ht.put(KEY_CODE, ERR_CODE_REPORT);
		return ht;
	}
	
	// 转义用户输入中的XML特殊字符，避免破坏请求报文结构
	private static String escapeXml(Object value) {
		// String.valueOf turns null into the text "null". "&" must be replaced first so the "&"
		// inside "&lt;" and "&gt;" is not escaped a second time.
		String text = String.valueOf(value);
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	private Hashtable<String, Object> parseCommonResult(CommonResult commonRet) {
		Logger.debug(TAG, commonRet.toString());
		Hashtable<String, Object> htResult = new Hashtable<String, Object>();
		// CONNECTION_ERROR means no connection and 0 means success, with resultStr as the report ID. 1000 and
		// 2000 keep their own code, and any other code becomes ERR_CODE_REPORT.
		if (commonRet.getErrorCode() == CommonResult.CONNECTION_ERROR) {
			htResult.put(KEY_PASS, false);
			htResult.put(KEY_CODE, CommonResult.CONNECTION_ERROR);
			htResult.put(KEY_REASON, "网络连接错误,请检查手机数据连接是否有误.");
		} else if (commonRet.getErrorCode() == 0) {
			htResult.put(KEY_PASS, true);
			htResult.put(KEY_CODE, 0);
			htResult.put(KEY_REPORTID, commonRet.getResultStr());
		} else if(commonRet.getErrorCode() == 1000 || commonRet.getErrorCode() == 2000 ){
			htResult.put(KEY_PASS, false);
			htResult.put(KEY_CODE, commonRet.getErrorCode());
			htResult.put(KEY_REPORTID, commonRet.getResultStr());
			htResult.put(KEY_REASON, commonRet.getErrorDesc());
		}else {
			htResult.put(KEY_PASS, false);
			htResult.put(KEY_CODE, ERR_CODE_REPORT);
			htResult.put(KEY_REPORTID, commonRet.getResultStr());
			htResult.put(KEY_REASON, commonRet.getErrorDesc());
		}
		return htResult;
	}
	
	/**
	 * Runs on its own thread, and callers learn the outcome only from BROADCAST_REPORT_RESULT
	 * carrying uniqueID and a boolean. Stage STAGE_UPLOADED means the report was already accepted, so only
	 * media is uploaded.
	 */
	public void reportALL(final PublicReportBO repBO , final Context context){
		new Thread(){
			@Override
			public void run() {
				// Counts media uploads whose CommonResult error code is not 0.
				int failedNum = 0;
				if(repBO.getStage() != PublicReportBO.STAGE_UPLOADED){/*尚未上报成功，先上报问题*/
					final Hashtable<String, Object> htResult =  ReportDAO.this.report(context, repBO);/*问题上报：获取上报需要的参数，请求服务器*/
					// Every result from report() sets KEY_PASS and KEY_CODE, so these casts always
					// find a value.
					if ((Boolean) htResult.get(ReportDAO.KEY_PASS)){/*上报成功*/
						Log.i(TAG, "成功："+htResult.get(ReportDAO.KEY_REASON));
						// A report ID that does not parse as an int is stored as -1.
						int reportID = TypeConvert.parseInt((String)htResult.get(ReportDAO.KEY_REPORTID), -1);/*获取上报返回的事件ID*/
						repBO.setReportID(reportID);
						repBO.setStateID(1); 					/*状态标记更新为：上报成功*/
						repBO.setStage(PublicReportBO.STAGE_UPLOADED);/*记录上报状态  上传相关--上报成功*/
					}else{
						// Both branches set stateID 0; only the log text differs between a
						// connection error and other failures.
						if(CommonResult.CONNECTION_ERROR == ((Integer) htResult.get(ReportDAO.KEY_CODE))){				//上报失败
							Log.i(TAG, "失败："+htResult.get(ReportDAO.KEY_REASON));
							repBO.setStateID(0); 					/*状态标记更新为：上报中（失败），CONNECTION_ERROR为连接失败*/
						}else{																	//其他原因
							Log.i(TAG, "其它："+htResult.get(ReportDAO.KEY_REASON));
							repBO.setStateID(0);
						}
					}
					// The record is saved whether or not the report passed. A failed one stays
					// local with stateID 0, and a passed one keeps stage STAGE_UPLOADED so a retry only
					// re-uploads media.
					repBO.saveRecord();/*保存上报信息在数据库中*/
					// On a failed report no media is uploaded, and a false result is broadcast for
					// this uniqueID.
					if(!(Boolean) htResult.get(ReportDAO.KEY_PASS)){
						Intent intent = new Intent(ReportDAO.BROADCAST_REPORT_RESULT);
						intent.putExtra(ReportDAO.REPORT_RESULT, false);
						intent.putExtra(ReportDAO.KEY_UNIQUEID, repBO.getUniqueID());
						context.sendBroadcast(intent);
					}else{
						/*上传图片或语音附件，并统计上传失败的个数*/
						MultimediaDAO mediaDAO = new MultimediaDAO();
						List<CommonResult> uploadRetList = mediaDAO.uploadMedia(repBO, context);/*具体方法见 MultimediaDAO.uploadMedia */
						// A null list from uploadMedia counts as zero failures, so the success
						// broadcast is sent.
						if(uploadRetList != null){
							for(int i=0;i<uploadRetList.size();i++){
								CommonResult uploadRet = uploadRetList.get(i);
								if (uploadRet.getErrorCode() != 0) /*上传返回错误码，上传失败*/
									failedNum++;
							}
						}
						// A single failed upload makes the whole result false. For example, 2 of 3
						// files failing gives failedNum 2 and a false broadcast.
						if (failedNum > 0) {
							/*上传文件不成功*/
							Intent intent = new Intent(ReportDAO.BROADCAST_REPORT_RESULT);
							intent.putExtra(ReportDAO.KEY_UNIQUEID, repBO.getUniqueID());
							intent.putExtra(ReportDAO.REPORT_RESULT, false);
							context.sendBroadcast(intent);
						} else {
							/*上传文件成功*/
							Intent intent = new Intent(ReportDAO.BROADCAST_REPORT_RESULT);
							intent.putExtra(ReportDAO.KEY_UNIQUEID, repBO.getUniqueID());
							intent.putExtra(ReportDAO.REPORT_RESULT, true);
							context.sendBroadcast(intent);

							// After full success, the local record is deleted by uniqueID only
							// outside DB-data mode; in DB-data mode it stays as local history.
							if(!SysConfig.isDBdata()){
								//如果返回是DBDAta，则表明提交成功后，此报表应保留在本地提交历史中，故不删除
								/*删除本地数据库上报相关记录*/
								new ReportRecord().deleteRecord(repBO.getUniqueID());
							}
						}
					}
				}else{
					/*已上报成功，只需上传图片或语音附件，并统计上传失败的个数*/
					MultimediaDAO mediaDAO = new MultimediaDAO();
					// Same upload, count and broadcast as the branch above, for a report the
					// server already accepted. saveRecord is not called here, so the stored stage
					// and state stay as they were.
					List<CommonResult> uploadRetList = mediaDAO.uploadMedia(repBO, context);/*具体方法见 MultimediaDAO.uploadMedia */
					if(uploadRetList != null){
						for(int i=0;i<uploadRetList.size();i++){
							CommonResult uploadRet = uploadRetList.get(i);
							if (uploadRet.getErrorCode() != 0) /*上传返回错误码，上传失败*/
								failedNum++;
						}
					}
					if (failedNum > 0) {
						/*上传文件不成功*/
						Intent intent = new Intent(ReportDAO.BROADCAST_REPORT_RESULT);
						intent.putExtra(ReportDAO.KEY_UNIQUEID, repBO.getUniqueID());
						intent.putExtra(ReportDAO.REPORT_RESULT, false);
						context.sendBroadcast(intent);
					} else {
						/*上传文件成功*/
						Intent intent = new Intent(ReportDAO.BROADCAST_REPORT_RESULT);
						intent.putExtra(ReportDAO.KEY_UNIQUEID, repBO.getUniqueID());
						intent.putExtra(ReportDAO.REPORT_RESULT, true);
						context.sendBroadcast(intent);

						if(!SysConfig.isDBdata()){
							//如果返回是DBDAta，则表明提交成功后，此报表应保留在本地提交历史中，故不删除
							/*删除本地数据库上报相关记录*/
							new ReportRecord().deleteRecord(repBO.getUniqueID());
						}
					}
				}
			
			}
		}.start();
	}
	
	/**
	 * 删除上报纪录(服务器中和Android本地)
	 * 服务器按reportID删除，本地按uniqueID删除
	 * @param repBO
	 * @return 删除结果
	 */
	public Hashtable<String, Object> delReport( PublicReportBO repBO){
		// The server deletes by reportID, but the local record is deleted by uniqueID, so both
		// must be set on repBO.
		int reportID = repBO.getReportID();
		String TAG = "[ReportDAO_DELREPORT]";
		// In DB-data mode the server is skipped and the shared htResult is marked passed, so the
		// local record is always deleted below.
		if (SysConfig.isDBdata()) {
			htResult.put(KEY_PASS, true);
			htResult.put(KEY_CODE, 0);
		}else{
			String requestXML = "<?xml version='1.0' encoding='gb2312'?><request>"
				+ "<function name='delReport'/><params>"
				+ "<reportID>"+ reportID + "</reportID>"//根据reportID删除
				+ "</params></request>";
			Logger.debug(TAG, requestXML);
			CommonResult commonRet = DataAccessFacade.getInstance()
					.requestServer(requestXML);
			if (commonRet != null) {
				htResult = parseCommonResult(commonRet);
			} else {
				htResult = noReplyResult();
			}
		}
		if ((Boolean)htResult.get(ReportDAO.KEY_PASS)) { // 如果服务器确认删除该纪录成功，则删除本地记录
			new ReportRecord().deleteRecord(repBO.getUniqueID());
		}
		return htResult;
	}
}
