/*
 * Reports one inspection record to the server and then uploads its media on a background thread,
 * announcing the outcome with a broadcast. checkALL drives the flow: it calls report for the
 * check-in unless the record is already marked uploaded, saves the record's new state, and then
 * hands the record to MultimediaDAO for the media upload. report either invents a local report ID
 * (database mode) or sends a checkReport XML request and turns the reply into a result map through
 * parseCommonResult. Callers read the map by the keys bPass, nCode, reportID and strReason.
 */
package cn.com.pelrara.publicinspectcd.tasks;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.multimedia.MultimediaDAO;
import cn.com.pelrara.publicinspectcd.report.ReportDAO;
import cn.com.pelrara.publicinspectcd.report.util.ReportRecord;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.XmlHelper;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;

import java.util.Hashtable;
import java.util.List;

public class CheckDAO {

    /**
     * Result map returned by report; the database-mode branch writes into this shared map, while
     * the network branch replaces it with a fresh map from parseCommonResult.
     */
    private Hashtable<String, Object> htResult = new Hashtable<String, Object>();
    private static final String TAG = "[CheckDAO]";

    /**
     * 签到操作
     * @param context
     * @param report
     * @return 包含签到返回信息的结果集
     */
    public Hashtable<String, Object> report(Context context, PublicReportBO report) {

        // In database mode no request is sent and the check-in always passes.
        if (SysConfig.isDBdata()) {
            this.htResult.put("bPass", true);
            this.htResult.put("nCode", 0);
            ReportRecord reportRecord = new ReportRecord();
            // The new report ID is one past the largest stored ID, so with a stored maximum of 41
            // the result carries reportID "42" as a string.
            int reportId = reportRecord.getMaxReportID() + 1;
            this.htResult.put("reportID", String.valueOf(reportId));
        } else {
            // The network branch builds a checkReport request whose params come from the global
            // card ID and the record's fields; eventSrcID, partCode and address are always sent
            // empty.
            StringBuilder requestXML = new StringBuilder();
            // 报文头
            requestXML.append("<?xml version='1.0' encoding='gb2312'?>");
            requestXML.append("<request>");
            requestXML.append("<function name='checkReport'/>");

            StringBuilder paramXml = new StringBuilder();

            // 参数
            paramXml.append("<params>");
            paramXml.append("<cardID>").append(SysConfig.cardID).append("</cardID>");
            paramXml.append("<eventSrcID>").append("").append("</eventSrcID>");
            paramXml.append("<patrolTaskID>").append(report.getReportID()).append("</patrolTaskID>");
            paramXml.append("<taskNum>").append(report.getTaskNum()).append("</taskNum>");//增加一个字段用来传taskNum
            paramXml.append("<isOK>").append(report.getVerifyID()).append("</isOK>");
            paramXml.append("<partCode>").append("").append("</partCode>");
            paramXml.append("<address>").append("").append("</address>");
            paramXml.append("<coordX>").append(report.getLatitude()).append("</coordX>");
            paramXml.append("<coordY>").append(report.getLongitude()).append("</coordY>");
            paramXml.append("<extendIn>").append(
                XmlHelper.ReplaceSpec2Pelrara4Xml(report.getDesc())).append("</extendIn>");
            paramXml.append("<picNum>").append(report.getPhotoList().size()).append("</picNum>");
            paramXml.append("<wavNum>").append(report.getSoundList().size()).append("</wavNum>");
            // The video count is derived rather than stored: with getMediaNum() = 5, two photos
            // and one sound, videoNum is 5 - 2 - 1 = 2.
            paramXml.append("<videoNum>").append(report.getMediaNum() - report.getPhotoList().size() - report.getSoundList().size()).append("</videoNum>");
            paramXml.append("<eventTypeID>").append(report.getEventTypeID()).append("</eventTypeID>");
            paramXml.append("<mainTypeID>").append(report.getMainTypeID()).append("</mainTypeID>");
            paramXml.append("<subTypeID>").append(report.getSubTypeID()).append("</subTypeID>");
            paramXml.append("<uniqueID>").append(report.getUniqueID()).append("</uniqueID>");
            paramXml.append("</params>");
            requestXML.append(paramXml);
            requestXML.append("</request>");
            Logger.debug(TAG, requestXML.toString());
            CommonResult commonResult = DataAccessFacade.getInstance().requestServer(requestXML.toString());
            // When requestServer returns null the field is left as it is, so the caller gets
            // whatever map the field already held.
            if (null != commonResult) {
                this.htResult = this.parseCommonResult(commonResult);
            }
        }
        return this.htResult;
    }

    /**
     * 功能：解析报文封装的对象，将解析结果放入htResult
     * @param cResult
     * @return
     */
    private Hashtable<String, Object> parseCommonResult(CommonResult cResult) {
        Logger.debug(TAG, cResult.toString());
        // A new map is built for each reply, so keys from an earlier reply never leak into this
        // one.
        Hashtable<String, Object> htResult = new Hashtable<String, Object>();
        // A connection error is the only outcome without a reportID entry.
        if (cResult.getErrorCode() == CommonResult.CONNECTION_ERROR) {//连接错误
            htResult.put("bPass", false);
            htResult.put("nCode", CommonResult.CONNECTION_ERROR);
            htResult.put("strReason", "网络连接错误,请检查手机数据连接是否有误.");
        } else if (cResult.getErrorCode() == 0) {//成功
            htResult.put("bPass", true);
            htResult.put("nCode", 0);
            htResult.put("reportID", cResult.getResultStr());
        } else if (cResult.getErrorCode() == 1000 || cResult.getErrorCode() == 2000) {
            htResult.put("bPass", false);
            htResult.put("nCode", cResult.getErrorCode());
            htResult.put("reportID", cResult.getResultStr());
            htResult.put("strReason", cResult.getErrorDesc());
        } else { //其他原因失败
            // Any other non-zero code collapses to nCode -1 and keeps the server's error
            // description as the reason.
            htResult.put("bPass", false);
            htResult.put("nCode", -1);
            htResult.put("reportID", cResult.getResultStr());
            htResult.put("strReason", cResult.getErrorDesc());
        }
        return htResult;
    }//end parseCommonResult()

    /**
     * Runs the whole check-in and upload without blocking the caller; the result reaches the UI
     * only through a BROADCAST_CHECK_RESULT intent carrying uniqueID and a boolean result.
     */
    public void checkALL(PublicReportBO reportBO, Context context) {
        new Thread() {
            public void run() {

                // A record already at STAGE_UPLOADED skips the check-in and only retries the media
                // upload, so a retry never reports the same record twice.
                if (reportBO.getStage() != PublicReportBO.STAGE_UPLOADED) {//未上传成功则先签到
                    Hashtable<String, Object> htResult = report(context, reportBO);
                    if ((Boolean)htResult.get("bPass")) { 
                        // 签到成功
                        Log.i(TAG, "成功：" + htResult.get("strReason"));
                        // State 1 with STAGE_UPLOADED marks a passed check-in; both failure
                        // branches store state 0 and differ only in the log text.
                        reportBO.setStateID(1);
                        reportBO.setStage(PublicReportBO.STAGE_UPLOADED);
                    } else { 

                        if (CommonResult.CONNECTION_ERROR == (Integer)htResult.get("nCode")) { // 签到失败，网络连接错误
                            Log.i(TAG, "失败：" + htResult.get("strReason"));
                            reportBO.setStateID(0);
                        } else { // 签到失败，其它原因
                            Log.i(TAG, "其它：" + htResult.get("strReason"));
                            reportBO.setStateID(0);
                        }
                    }
                    // The record is saved whatever the outcome, so the stage reached here survives
                    // a restart and decides the branch the next checkALL call takes.
                    reportBO.saveRecord();
                    // A failed check-in broadcasts false at once and skips the media upload
                    // entirely.
                    if (!(Boolean)htResult.get("bPass")) {//签到不成功直接返回
                        Intent broadcast = new Intent(ReportDAO.BROADCAST_CHECK_RESULT);
                        broadcast.putExtra("result", false);
                        broadcast.putExtra("uniqueID", reportBO.getUniqueID());
                        context.sendBroadcast(broadcast);
                    } else {//签到成功
                        int nFailCount = 0;
                        MultimediaDAO multimediaDAO = new MultimediaDAO();
                        List<CommonResult> list = multimediaDAO.uploadMedia(reportBO,
                            context);
                        // A null list from uploadMedia leaves nFailCount at 0, so it is treated as
                        // a full success.
                        if (null != list) {
                            for (int i = 0; i < list.size(); i++) {
                                CommonResult commonResult = list.get(i);
                                if (commonResult.getErrorCode() != 0) {
                                    nFailCount++;
                                }
                            }
                        }

                        // One non-zero error code among the upload results is enough to broadcast
                        // false.
                        if (nFailCount > 0) { //多媒体上传返回失败
                            Intent broadcast = new Intent(ReportDAO.BROADCAST_CHECK_RESULT);
                            broadcast.putExtra("uniqueID", reportBO.getUniqueID());
                            broadcast.putExtra("result", false);
                            context.sendBroadcast(broadcast);
                        } else { //多媒体上传都返回成功
                            Intent broadcast = new Intent(ReportDAO.BROADCAST_CHECK_RESULT);
                            broadcast.putExtra("uniqueID", reportBO.getUniqueID());
                            broadcast.putExtra("result", true);
                            context.sendBroadcast(broadcast);

                            // 上报上传成功后删除案件记录文件
                            if (!SysConfig.isDBdata()) {
                                // The local record file is removed only when both the check-in and
                                // every media upload succeeded, and only outside database mode.
                                new ReportRecord().deleteRecord(reportBO.getUniqueID());
                            }
                        }
                    }

                } else {                    
                    // Retry path for an already reported record: only the media is sent again.
                    MultimediaDAO multimediaDAO = new MultimediaDAO();
                    List<CommonResult> list = multimediaDAO.uploadMedia(reportBO, context);

                    int nFailCount = 0;
                    if (null != list) {
                        for (int i = 0; i < list.size(); i++) {
                            CommonResult commonResult = list.get(i);
                            if (commonResult.getErrorCode() != 0) {
                                nFailCount++;
                            }
                        }
                    }

                    Intent broadcast = new Intent(ReportDAO.BROADCAST_CHECK_RESULT);
                    broadcast.putExtra("uniqueID", reportBO.getUniqueID());
                    // Same rule as the first branch: true only when no upload result has a
                    // non-zero code.
                    broadcast.putExtra("result", nFailCount == 0);
                    context.sendBroadcast(broadcast);

                    // 上报上传成功后删除案件记录文件
                    if (nFailCount == 0 && !SysConfig.isDBdata()) {
                        new ReportRecord().deleteRecord(reportBO.getUniqueID());
                    }
                } 
            }//end run
        }.start();
    }

}
