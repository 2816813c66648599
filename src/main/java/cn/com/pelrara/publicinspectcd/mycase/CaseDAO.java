/*
 * Gathers the data behind the citizen case screens: it filters and counts local report records
 * from ReportRecord, and builds XML requests that declare gb2312 and are sent through
 * DataAccessFacade for remote lists, statistics, chart data and evaluations. Each network method
 * follows one pattern: build the request, call requestServer, then treat a null result or a
 * nonzero error code as failure, logging it and returning null or false. getReportListData uses
 * SysConfig.isDBdata() to choose between the local record path and the server path. User-supplied
 * text goes through escapeXml before it is placed in a request.
 */
package cn.com.pelrara.publicinspectcd.mycase;

import android.content.Context;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.home.PublicChartBO;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspectcd.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspectcd.report.util.ReportRecord;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;

import java.util.ArrayList;
import java.util.List;

/**
 * Most methods are static and create a new ReportRecord on each call; only caseNum and the two
 * synchronized chart methods need an instance.
 */
public class CaseDAO {
	private static final String TAG				="[CaseDAO]";
	private int caseNum							=0;
	public static final int START_NUM			=1;
	/**
	 * Page size sent to the server by getReportListData, which also sets how startNum maps to a
	 * page number.
	 */
	public static final int BUFFER_NUM			=10;
	
 	/**
	 * 根据上报类型id获取上报类型名称
	 * 
	 * @param context
	 * @param typeID
	 */
	public static String getPublicReportTypeName(Context context, int typeID) {
		// Any typeID other than REPORT_TYPEID, SUGGEST_TYPEID or ADVICE_TYPEID returns an empty string.
		String typeName = "";
		switch (typeID) {
		case PublicReportBO.REPORT_TYPEID:
			// Names come from string resources, so they follow the app's localized resources.
			typeName = context.getString(R.string.report_type1);
			break;
		case PublicReportBO.SUGGEST_TYPEID:
			typeName = context.getString(R.string.report_type2);
			break;
		case PublicReportBO.ADVICE_TYPEID:
			typeName = context.getString(R.string.report_type3);
			break;
		}
		return typeName;
	}

	/**
	 * 根据状态id获取状态名称
	 * 
	 * @param stateID
	 */
	public static String getStateName(int stateID) {
		// These labels are fixed text, not resources, so they do not change with the device
		// locale.
		final String STATE_DISPATCHING = "待处理";
		final String STATE_PROCESSING = "处理中";
		final String STATE_PROCESSED = "已处理";
		final String STATE_NOPROCESS = "不需处理";
		final String STATE_DELETE = "提交失败";
		String stateName = "";
		// States HANDLING_STATEID and 4 to 7 all show as processing. 8, and any value not listed, gives an empty
		// string.
		switch (stateID) {
		// State 0 gets the submit-failed label; getReportCount leaves out the same state.
		case 0:
			stateName = STATE_DELETE;
			break;

		case PublicReportBO.SUSPENDING_STATEID:
			stateName = STATE_DISPATCHING;
			break;

		case PublicReportBO.HANDLING_STATEID:
		case 4:
		case 5:
		case 6:
		case 7:
			stateName = STATE_PROCESSING;
			break;

		case PublicReportBO.SOLVED_STATEID:
			stateName = STATE_PROCESSED;
			break;

			
		case PublicReportBO.DONOTHING_STATEID:
			stateName = STATE_NOPROCESS;
			break;

		}
		return stateName;
	}
	
	/***
	 * 获取本地已回复上报条数。
	 * @param reportType 上报类型
	 * @return
	 */
	public static int getReportListCountFromDB(int reportType) {
		// Matches are collected only so that their number can be returned.
		List<PublicReportBO> list = new ArrayList<PublicReportBO>();
		ReportRecord reportRecord = new ReportRecord();
		List<PublicReportBO> templist = reportRecord.getRecords();
		// Only replied records (stateID SOLVED_STATEID) are counted. reportType 1 to 3 also requires an exact
		// typeID match; any other value counts every type.
		for (PublicReportBO reportBO : templist) {
			if (reportBO.getStateID() == PublicReportBO.SOLVED_STATEID) { //已回复的
				// For example, reportType 2 counts solved records of type 2, while 0 or 5 counts
				// every solved record.
				if (reportType > 0 && reportType <= 3) { //特定类型
					if (reportBO.getTypeID() == reportType) {
						list.add(reportBO);
					}
				} else {//全部类型
					list.add(reportBO);
				}
			}
		}
		return list.size();
	}

	/***
	 * 获取上报列表,该接口由数据库实现
	 * 
	 * @param startNum
	 *            开始条数
	 * @param maxNum
	 *            请求条数
	 * 
	 * @return
	 */
	public static List<PublicReportBO> getReportListFromDB(int startNum, int maxNum, int typeID,
			String cellPhone) {
		List<PublicReportBO> list = new ArrayList<PublicReportBO>();
		ReportRecord reportRecord = new ReportRecord();
		List<PublicReportBO> templist = reportRecord.getRecords();
		// Branches are tested in order, so a non-null cellPhone takes priority over typeID:
		// records then match by case-insensitive phone equality, whatever their state or type.
		for (PublicReportBO reportBO : templist) {
			if (cellPhone != null) {	//特定手机号码
				if (reportBO.getCellPhone() != null && cellPhone.equalsIgnoreCase(reportBO.getCellPhone())) {
					list.add(reportBO);
				}
			} else if (typeID > 0 && typeID < 4) {//特定类型
				if (reportBO.getStateID() == PublicReportBO.SOLVED_STATEID && reportBO.getTypeID() == typeID) {
					list.add(reportBO);
				}
			} else if ((typeID == 0 && cellPhone == null)) { //全部类型
				if (reportBO.getStateID() == PublicReportBO.SOLVED_STATEID) { //已回复的
					list.add(reportBO);
				}
			} else {
				list.add(reportBO);
			}
		}
		return list;
	}

	/***
	 * 获取我的诉求页 数量统计信息。
	 * 
	 * @return 返回CaseStatInfoBO列表，失败时为null
	 */
	public static List<CaseStatInfoBO> getReportListStatInfo(String cellPhone) {
		List<CaseStatInfoBO> list;
		CommonResult commonResult = null;
		// A null phone becomes empty so that the request still carries a cellPhone element.
		if (cellPhone == null) {
			cellPhone = "";
		}
		StringBuilder requestXML = new StringBuilder();
		requestXML.append("<?xml version='1.0' encoding='gb2312'?>")
		.append("<request>")
		.append("<product name='11'/>")
		.append("<function name='getReportNum'/>")
		.append("<params>")
		.append("<cellPhone>").append(escapeXml(cellPhone)).append("</cellPhone>")
		.append("</params>")
		.append("</request>");
		commonResult = DataAccessFacade.getInstance().requestServer(
				requestXML.toString());
		// Success needs a non-null result and error code 0; anything else returns null, so callers
		// must check for null.
		if (commonResult != null && commonResult.getErrorCode() == 0) {
			list = (List<CaseStatInfoBO>) commonResult.getBoList("CaseStatInfoBO");
		} else {
			Logger.error(TAG, "CaseBasicData 获取失败:" + commonResult);
			list = null;
		}
		return list;
	}
	/***
	 * 获取上报列表，本地数据模式下从数据库读取，否则调用接口
	 * 
	 * @param startNum
	 *            开始条数
	 * @param maxNum
	 *            请求条数
	 * 
	 * @param typeID 上报类型
	 * 
	 * @return
	 */
	public static List<PublicReportBO> getReportListData(int startNum, int maxNum, int typeID,
			String cellPhone) {
		List<PublicReportBO> list;
		if (cellPhone == null) {
			cellPhone = "";
		}
		// In local data mode the list comes from stored records; otherwise one page is fetched
		// from the server.
		if (SysConfig.isDBdata()) {
			list = getReportListFromDB(startNum, maxNum, typeID, cellPhone);
		} else {
			CommonResult commonResult = null;
			int requestNum = BUFFER_NUM;//每次调用接口传去的参数，同时也决定了本地list的条数
			// startNum is 1-based and converted to a page of fixed size BUFFER_NUM, rounding down. For
			// example, startNum 1 gives page 1, 11 gives page 2, and 15 also gives page 2.
			int pageNo = (startNum - 1) / requestNum + 1;
			StringBuilder requestXML = new StringBuilder();
			requestXML.append("<?xml version='1.0' encoding='gb2312'?>")
			.append("<request>")
			.append("<product name='11'/>")
			.append("<function name='getPublicReportList'/>")
			.append("<params>")
			.append("<typeID>").append(typeID).append("</typeID>")
			.append("<cellPhone>").append(escapeXml(cellPhone)).append("</cellPhone>")
			.append("<pageNo>").append(pageNo).append("</pageNo>")
			.append("<pageRecCount>").append(requestNum).append("</pageRecCount>")
			.append("</params>")
			.append("</request>");
			commonResult = DataAccessFacade.getInstance().requestServer(
					requestXML.toString());
			if (commonResult != null && commonResult.getErrorCode() == 0) {
				list = (List<PublicReportBO>) commonResult.getBoList("PublicReportBO");
				// An empty page is returned unchanged; otherwise only the first item gets the
				// index parsed from errorDesc, with 0 passed as the default.
				if(list!=null && list.size()>0){
					int index=  TypeConvert.parseInt(commonResult.getErrorDesc(),0);//将返回的errorDesc转换为index用于标注数据库中的位置
					PublicReportBO bo0=list.get(0);
					bo0.setIndex(index);
				}
			} else {
				Logger.error(TAG, "CaseBasicData 获取失败:" + commonResult);
				list = null;
			}
		}
		return list;
	}
	
	public int getCaseNum() {
		return caseNum;
	}

	public void setCaseNum(int caseNum) {
		this.caseNum = caseNum;
	}

	
	/**
	 * Unlike getReportListStatInfo, this request has no product element; it returns the first
	 * CaseNumData item, or null on failure or an empty list.
	 */
	public static PublicReportBO getReportNumData(String cellPhone) {
		List<PublicReportBO> list;
		PublicReportBO bo=null;
		CommonResult commonResult = null;
		StringBuilder requestXML = new StringBuilder();
		if (cellPhone == null) {
			cellPhone = "";
		}
		requestXML.append("<?xml version='1.0' encoding='gb2312'?>")
		.append("<request>")
		.append("<function name='getReportNum'/>")
		.append("<params>")
		.append("<cellPhone>").append(escapeXml(cellPhone)).append("</cellPhone>")
		.append("</params>")
		.append("</request>");
		commonResult =  DataAccessFacade.getInstance().requestServer(requestXML.toString());
		
		if (commonResult != null && commonResult.getErrorCode() ==0) {
			list = (List<PublicReportBO>) commonResult.getBoList("CaseNumData");
			if(list!=null && list.size()>0){
				bo=  list.get(0);
			}
		} else {
			Logger.error(TAG, "CaseBasicData 获取失败:" + commonResult);
		}
		return bo;
	}

	/***
	 * 从数据库获取失败状态对应的list
	 * @param cellPhone 特定手机号码
	 * @param needDelete 删除标记
	 * @return
	 */
	public static List<PublicReportBO> getFailedListFromDB(String cellPhone,int needDelete) {
		List<PublicReportBO> list = new ArrayList<PublicReportBO>();
		ReportRecord reportRecord = new ReportRecord();
		List<PublicReportBO> templist = reportRecord.getRecords(0,cellPhone);
		PublicReportBO reportBO;
		for (int i = 0; i < templist.size(); i++) {
			reportBO = templist.get(i);
			// Only records whose needDelete flag equals the argument are considered.
			if (reportBO.getNeedDelete() == needDelete) {
				// A record not yet at STAGE_UPLOADED fails outright; an uploaded record fails only
				// when one of its attachments is not uploaded.
				if (reportBO.getStage() == PublicReportBO.STAGE_UPLOADED) {
					boolean flag = true;
					ArrayList<MultimediaBO> medias = reportBO.getAllMediaList();
					for (MultimediaBO mediaBO : medias) {
						if (mediaBO.getStage()!=MultimediaBO.STAGE_UPLOADED) {
							flag = false;
							break;
						}
					}
					// 仅当存在阶段不为STAGE_UPLOADED的附件时才算失败
					if (!flag) {
						// setFailed marks the record object itself, so callers receive records
						// already flagged.
						reportBO.setFailed(true);
						list.add(reportBO);
					}
				} else {
					reportBO.setFailed(true);
					list.add(reportBO);
				}
			}
		}
		return list;
	}

	/** 获取本地记录中我的上报个数 */
	public static int getReportCount() {
		ArrayList<PublicReportBO> list = new ArrayList<PublicReportBO>();
		ReportRecord reportRecord = new ReportRecord();
		ArrayList<PublicReportBO> tempList = (ArrayList<PublicReportBO>) reportRecord.getRecords();
		// A null or empty record list gives a count of 0.
		if (tempList!=null && tempList.size()>0) {
			for (PublicReportBO publicReportBO : tempList) {
				int state = publicReportBO.getStateID();
				if (0!=state && PublicReportBO.DONOTHING_STATEID!=state) {//除排除提交失败和不需处理外都属于上报
					list.add(publicReportBO);
				}
			}
		}
		return list.size();
	}

	/** 获取本地记录中我的回复个数 */
	public static int getReplyCount() {
		ArrayList<PublicReportBO> list = new ArrayList<PublicReportBO>();
		ReportRecord reportRecord = new ReportRecord();
		ArrayList<PublicReportBO> tempList = (ArrayList<PublicReportBO>) reportRecord.getRecords();
		if (tempList!=null && tempList.size()>0) {
			for (PublicReportBO publicReportBO : tempList) {
				int state = publicReportBO.getStateID();
				// Gives the same result as getReportListCountFromDB with reportType 0.
				if (PublicReportBO.SOLVED_STATEID ==state) {//已回复的
					list.add(publicReportBO);
				}
			}
		}
		return list.size();
	}
	
	/**
	 * 获取分析图数据
	 * 
	 * @param typeid
	 *            诉求类型id
	 * @return List<PublicChartBO>，失败时为null
	 */
	public synchronized List<PublicChartBO> getChartsDataFromNet(int typeid)
	{
		List<PublicChartBO> list;
		// The phone comes from the current personal info; if it is missing or empty it is replaced
		// by a fixed label, so statType is never empty.
		InfoPersonalBO infoPersonalBO = new InfoPersonalDAO()
				.queryCurinfoPersonal();
		String cellPhone = "";
		if (infoPersonalBO != null)
			cellPhone = infoPersonalBO.getTelPhone();
		if (cellPhone == null || cellPhone.equals(""))
			cellPhone = "未登录";
		CommonResult commonResult;
		StringBuilder requestXML = new StringBuilder();
		// Here the phone is sent in the statType element, not in a cellPhone element.
		requestXML.append("<?xml version='1.0' encoding='gb2312'?>")
				.append("<request>")
				.append("<function name='statPublicMsg'/>").append("<params>")
				.append("<typeID>").append(typeid).append("</typeID>")
				.append("<statType>").append(escapeXml(cellPhone)).append("</statType>")
				.append("</params>").append("</request>");
		commonResult = DataAccessFacade.getInstance().requestServer(
				requestXML.toString());
		if (commonResult != null && commonResult.getErrorCode() == 0) {
			list = (List<PublicChartBO>) commonResult.getBoList("PublicChartBO");
		} else {
			Logger.error(TAG, "CaseBasicData 获取失败:" + commonResult);
			list = null;
		}
		return list;
	}
	/**
	 * 获取评价分析图数据
	 * 
	 * @param typeid
	 *            诉求类型id
	 * @return List<PublicChartBO>，失败时为null
	 */
	public synchronized List<PublicChartBO> getEvaluateDataFromNet(int typeid)
	{
		List<PublicChartBO> list;
		CommonResult commonResult;
		StringBuilder requestXML = new StringBuilder();
		requestXML.append("<?xml version='1.0' encoding='gb2312'?>")
				.append("<request>")
				.append("<function name='statPublicEvaluateMsg'/>")
				.append("<params>")
				.append("<typeID>")
				.append(typeid)
				.append("</typeID>")
				.append("<statType>")
				.append(0)
				.append("</statType>")
				.append("</params>").append("</request>");
		commonResult = DataAccessFacade.getInstance().requestServer(
				requestXML.toString());
		if (commonResult != null && commonResult.getErrorCode() == 0) {
			list = (List<PublicChartBO>) commonResult.getBoList("PublicChartBO");
		} else {
			Logger.error(TAG, "CaseBasicData 获取失败:" + commonResult);
			list = null;
		}
		return list;
	}

    
	
	/**
	 * 提交评价
	 * @param reportID
	 * @param evaluteContent
	 * @param satisfactionDegree
	 * @return
	 */
	public static boolean publicEvaluate(int reportID, String evaluteContent,int satisfactionDegree) {
		boolean isSuc = false ;
		CommonResult commonResult = null;
		StringBuilder requestXML = new StringBuilder();
		requestXML.append("<?xml version='1.0' encoding='gb2312'?>")
		.append("<request>")
		.append("<function name='publicEvaluate'/>")
		.append("<params>")
		.append("<reportID>").append(reportID).append("</reportID>")
		.append("<evaluteContent>").append(escapeXml(evaluteContent)).append("</evaluteContent>")
		.append("<satisfactionDegree>").append(satisfactionDegree).append("</satisfactionDegree>")
		.append("</params>")
		.append("</request>");
		// No data is read from the result; success means a non-null result with error code 0.
		commonResult =  DataAccessFacade.getInstance().requestServer(requestXML.toString());
		if (commonResult != null && commonResult.getErrorCode() ==0) {
			isSuc = true;
		}
		return isSuc;
	}

	/** 转义用户输入中的XML特殊字符 */
	private static String escapeXml(String text) {
		// Null passes through, so the request then contains the text null.
		if (text == null) {
			return null;
		}
		// The ampersand is replaced first, so the ampersands added by the later replacements are
		// not escaped again: a<b&c becomes a&lt;b&amp;c.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
