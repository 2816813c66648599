/*
 * Sends advert reports and report deletions to the server as hand-built gb2312 XML requests, and
 * fetches paged advert lists, turning each CommonResult into a Hashtable keyed by the KEY_
 * constants. report and delReport both fill the instance field htResult and pass any non-null
 * server reply through parseCommonResult. When SysConfig.isDBdata() is set, they skip the network
 * and return a success table instead. reportALL runs a full submission on a new thread: it
 * registers the report unless it is already at STAGE_UPLOADED, then uploads all its media through
 * MultimediaDAO and announces the outcome with a BROADCAST_REPORT_RESULT broadcast.
 * getAdvertListData is static and turns a start record and page size into a page number for
 * getPublicAdverts.
 */
package cn.com.pelrara.publicinspectcd.advert;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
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

public class AdvertDAO {
	
	public static final String KEY_MSGID="MsgID";
	public static final String KEY_REPORTID="advertID";
	public static final String REPORT_RESULT="result";
	
	/**
	 * Keys of the result Hashtable: KEY_PASS maps to a Boolean, KEY_CODE to an Integer, and
	 * KEY_REPORTID and KEY_REASON to Strings; KEY_UNIQUEID names the id extra of a
	 * registration-failure broadcast.
	 */
	public static final String KEY_PASS="bPass";
	public static final String KEY_CODE="nCode";
	public static final String KEY_REASON="strReason";
	public static final String KEY_UNIQUEID="uniqueID";
	public static final String KEY_TASKNUM="TaskNum";
	
	/**
	 * ERR_CODE_REPORT covers both a null reply and any server error code that parseCommonResult
	 * does not keep as is.
	 */
	public static final int ERR_CODE_REPORT=-1;/*服务器请求错误*/
	public static final int ERR_CODE_PARAM=-1000;/*参数检查错误*/
	
	/**
	 * reportALL sends this action with a boolean REPORT_RESULT extra.
	 */
	public static String BROADCAST_REPORT_RESULT="cn.com.pelrara.publicinspectcd.report.reportresult";
	public static String BROADCAST_CHECK_RESULT="cn.com.pelrara.publicinspectcd.report.checkresult";
	private static final String TAG = "[ReportDAO]";


	/**
	 * Shared by report and delReport: in DB-data mode they write into this existing table, and
	 * otherwise they replace it with a fresh one, so the returned reference stays here until the
	 * next call.
	 */
	private Hashtable<String,Object> htResult=new Hashtable<String,Object>();
	/**
	 * @param context
	 * @param reportBO
	 * @return
	 */
	public  Hashtable<String,Object> report(Context context,AdvertBO reportBO){
		// In DB-data mode no request is sent, and the returned id is one above the highest id in
		// ReportRecord; for example, a maximum of 7 gives "8".
		if(SysConfig.isDBdata())//测试用，成功
		{
			htResult.put(KEY_PASS, true);
			htResult.put(KEY_CODE,0);
			int id=new ReportRecord().getMaxReportID()+1;
			htResult.put(KEY_REPORTID, String.valueOf(id));
		}
		else
		{	
			
			// 获取绑定手机号--
			String phone = null;
			try {
				final TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				final String deviceId = tm.getDeviceId();
			} catch (Exception e) {
			}
			// The phone number sent is the one stored on the AdvertBO.
			phone = reportBO.getCellPhone();
			
			
		    // Each text field goes through xmlText so markup characters cannot break the XML;
		    // cityNo and mediaNum are inserted as they are.
		    String strReq ="<?xml version='1.0' encoding='gb2312'?>"
					+"<request><function name='publicAdvertReport'/>"
					+"<params><title>"+xmlText(reportBO.getTitle())+"</title>"
					+"<content>"+xmlText(reportBO.getContent())+"</content>"
					+"<personName>"+xmlText(reportBO.getPersonName())+"</personName>"
					+"<cellPhone>"+xmlText(phone)+"</cellPhone>"
					+"<cityNo>"+SysConfig.getNowcitycode()+"</cityNo>"
					+"<mediaNum>"+reportBO.getMediaNum()+"</mediaNum></params></request>";
			
			Logger.debug(TAG,strReq);
			 
			// A null CommonResult is reported as a failure with ERR_CODE_REPORT and no reason.
			CommonResult cResult=DataAccessFacade.getInstance().requestServer(strReq);//http请求服务器并返回数据
			if(cResult!=null)
			{
				htResult=parseCommonResult(cResult);
			}
			else
			{
				htResult=new Hashtable<String,Object>();
				htResult.put(KEY_PASS, false);
				htResult.put(KEY_CODE, ERR_CODE_REPORT);
			}
		}
		return htResult;
		
	}
	/**
	 * String.valueOf turns a null value into the text "null" before htmlEncode escapes characters
	 * such as <, > and &.
	 */
	private static String xmlText(Object value)
	{
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	/**
	 * 解析服务器返回结果
	 * @param cResult
	 * @return
	 */
	private Hashtable<String,Object> parseCommonResult(CommonResult cResult)
	{
		Logger.debug(TAG,cResult.toString());
		Hashtable<String,Object> htResult=new Hashtable<String,Object>();
		// Code mapping: CONNECTION_ERROR keeps its code with a fixed message, 0 is success with
		// the result string as the report id, 1000 and 2000 keep their own code, and any other
		// code becomes ERR_CODE_REPORT; every branch except the connection error copies the result
		// string into KEY_REPORTID.
		if(cResult.getErrorCode()==CommonResult.CONNECTION_ERROR)//网络错误
		{
			htResult.put(KEY_PASS, false);
			htResult.put(KEY_CODE,CommonResult.CONNECTION_ERROR);
			htResult.put(KEY_REASON, "网络连接错误,请检查手机数据连接是否有误.");
		}
		else if(cResult.getErrorCode()==0)//数据跟新成功
		{
			htResult.put(KEY_PASS, true);
			htResult.put(KEY_CODE, 0);
			htResult.put(KEY_REPORTID,cResult.getResultStr());
		}
		else if((cResult.getErrorCode()==1000||cResult.getErrorCode()==2000))
		{
			htResult.put(KEY_PASS, false);
			htResult.put(KEY_CODE, cResult.getErrorCode());
			htResult.put(KEY_REPORTID,cResult.getResultStr());
			htResult.put(KEY_REASON, cResult.getErrorDesc());
		}
		else{//其他错误
			htResult.put(KEY_PASS, false);
			htResult.put(KEY_CODE, ERR_CODE_REPORT);
			htResult.put(KEY_REPORTID,cResult.getResultStr());
			htResult.put(KEY_REASON,cResult.getErrorDesc());
		}
		return htResult;
	}
	
	
	
	/**
	 * Returns at once while the work runs on a new thread, so the caller learns the outcome only
	 * from the BROADCAST_REPORT_RESULT broadcast, whose REPORT_RESULT is false after a
	 * registration failure or any failed media upload.
	 */
	public  void reportALL(final AdvertBO reportBO,final Context context)
	{
		new Thread()
		{
			@Override
			public void run() {
				// A report already at STAGE_UPLOADED skips registration, so a retry goes straight
				// to the media upload.
				if(reportBO.getStage()!=AdvertBO.STAGE_UPLOADED)//检查是否已经登记过数据
				{

					final Hashtable<String,Object> htRslt=report(context,reportBO);
					if((Boolean)htRslt.get(AdvertDAO.KEY_PASS)==true){
						Log.i(TAG, "成功："+(String)htRslt.get(AdvertDAO.KEY_REASON));
			
						// The server id arrives as a String, and -1 is the fallback passed to
						// TypeConvert.parseInt; setting STAGE_UPLOADED afterwards keeps later
						// calls from registering again.
						int reportID=TypeConvert.parseInt((String)htRslt.get(AdvertDAO.KEY_REPORTID), -1);
						reportBO.setId(reportID);
						reportBO.setStage(AdvertBO.STAGE_UPLOADED);
					}
					else if(CommonResult.CONNECTION_ERROR==((Integer)htRslt.get(AdvertDAO.KEY_CODE)).intValue()){
						Log.i(TAG, "失败："+(String)htRslt.get(AdvertDAO.KEY_REASON));
					}else{
						Log.i(TAG, "其它："+(String)htRslt.get(AdvertDAO.KEY_REASON));
					}
					// A failed registration ends the thread here without uploading media; the
					// broadcast carries the report's current id in KEY_UNIQUEID.
					if((Boolean)htRslt.get(AdvertDAO.KEY_PASS)==false)
					{
						Intent intent=new Intent(AdvertDAO.BROADCAST_REPORT_RESULT);
						intent.putExtra(AdvertDAO.REPORT_RESULT, false);
						intent.putExtra(AdvertDAO.KEY_UNIQUEID,reportBO.getId());
						context.sendBroadcast(intent);
						return;
					}
				}
				// stage 2 (already registered, a resubmit) only uploads the media again
				int failedCount=0;//上传失败的多媒体数
					MultimediaDAO mDAO=new MultimediaDAO();
					List<CommonResult> crList=mDAO.uploadAdvertMultimedias(reportBO.getAllMediaList(),reportBO,context);
					if(crList!=null)
					{
						for(int i=0;i<crList.size();i++){
							CommonResult cr=crList.get(i);
							if(cr.getErrorCode()!=0){
								failedCount++;
							}
						}
					}
					
					if(failedCount>0)
					{
						Intent intent=new Intent(AdvertDAO.BROADCAST_REPORT_RESULT);
						intent.putExtra(AdvertDAO.REPORT_RESULT, false);
						context.sendBroadcast(intent);
					}
					else
					{
						Intent intent=new Intent(AdvertDAO.BROADCAST_REPORT_RESULT);
						intent.putExtra(AdvertDAO.REPORT_RESULT, true);
						context.sendBroadcast(intent);
					}
			};
		}.start();
		
	}
	/**
	 * 删除上报的信息
	 * @param reportBO
	 * @return
	 */
	public Hashtable<String,Object> delReport(PublicReportBO reportBO)
	{
		int reportID=reportBO.getReportID();
		String TAG_DEL="[ReportDAO_DELREPORT]";
		// DB-data mode writes into the shared htResult table, so keys left there by an earlier
		// call are returned too.
		if(SysConfig.isDBdata())//测试用，成功
		{
			htResult.put(KEY_PASS, true);
			htResult.put(KEY_CODE,0);
		}
		else
		{
			String strReq ="<?xml version='1.0' encoding='gb2312'?>"
					+"<request><function name='delReport'/>"
					+"<params><reportID>"+reportID+"</reportID>"
					+"</params></request>";
			Logger.debug(TAG_DEL,strReq);
			CommonResult cResult=DataAccessFacade.getInstance().requestServer(strReq);//http请求服务器并返回数据
			if(cResult!=null)
			{
				htResult=parseCommonResult(cResult);
			}
			else
			{
				htResult=new Hashtable<String,Object>();
				htResult.put(KEY_PASS, false);
				htResult.put(KEY_CODE, ERR_CODE_REPORT);
			}
		}
		// After a passing result, the local record is removed by its unique id, while the server
		// request names the report by reportID; a failure leaves the local record in place.
		if((Boolean)htResult.get(KEY_PASS)==true){
			
			ReportRecord mDAO = new ReportRecord();
			mDAO.deleteRecord(reportBO.getUniqueID());
		}
		return htResult;
	}

	
    /**
     * 获取广告列表
     * @param startRec          分页起始记录
	 * @param pageRecCount      每页记录数
     * @return
     */
    public static List<AdvertBO> getAdvertListData(int startRec, int pageRecCount) {
        List<AdvertBO> advertList = null;
        // Returns null in DB-data mode, on a null reply or on a non-zero error code, so callers
        // must handle null.
        if (!SysConfig.isDBdata()) {
            StringBuilder reqXml = new StringBuilder();
            // Converts a 1-based start record into a 1-based page number: startRec 1 with 30 per
            // page gives page 1, and startRec 31 gives 30/30+1 = 2; pageRecCount must not be zero.
            int pageNo = (startRec - 1) / pageRecCount + 1;
            reqXml.append("<?xml version='1.0' encoding='gb2312'?>")
                  .append("<request><product name='11'/><function name='getPublicAdverts'/>")
                  .append("<params>").append("<cityNo>").append(SysConfig.getNowcitycode()).append("</cityNo>")
                  .append("<pageNo>").append(pageNo).append("</pageNo>")
                  .append("<pageCount>").append(pageRecCount).append("</pageCount>")
                  .append("</params></request>");
           
            CommonResult cResult = DataAccessFacade.getInstance().requestServer(reqXml.toString());
            if (null != cResult && 0 == cResult.getErrorCode()) {
                // The list is read from the reply under the name "AdvertBO", and the cast is
                // unchecked.
                advertList = (List<AdvertBO>) cResult.getBoList("AdvertBO");
            } else {
                Logger.error(TAG, "CaseBasicData 获取失败:" + cResult);
            }
        } 
        return advertList;
    }
	
	
	

}
