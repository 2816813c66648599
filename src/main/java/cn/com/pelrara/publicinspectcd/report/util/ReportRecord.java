/*
 * Reads report records that are kept as encrypted JSON files under the report directory for the
 * current city code, and filters or deletes them. getRecords walks that directory tree and passes
 * each file through getJson, which reads and decrypts it, and then through setData, which parses
 * it into a PublicReportBO with its media lists. The parsed records are then filtered by type and
 * by phone or certificate number. getRecord and deleteRecord address a single file as the unique
 * ID plus ".json". getMaxReportID scans all records for the highest report ID.
 */
package cn.com.pelrara.publicinspectcd.report.util;

import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspectcd.util.DES;
import cn.com.pelrara.publicinspectcd.util.FileUtil;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportRecord {
	String TAG = "ReportRecord";

	/**
	 * Unfiltered: type 0 with a null phone takes the first filter branch, so every file that
	 * parses is returned.
	 */
	public List<PublicReportBO> getRecords() {
		return getRecords(0, null);
	}

	/**
	 * 根据类型和手机号（或证件号）获取列表
	 * 
	 * @param typeID
	 * @param cellPhone
	 * @return
	 */
	public List<PublicReportBO> getRecords(int typeID, String cellPhone) {
		List<PublicReportBO> publicReportBOs = new ArrayList<PublicReportBO>();
		// Created when missing, so on first use the walk below finds an empty directory instead of
		// treating the missing path as a single file.
		File reportPath = new File(Directory.FILE_REPORT
				+ SysConfig.getNowcitycode());
		if (!reportPath.exists())
			reportPath.mkdirs();
		List<String> fileList = new ArrayList<String>();
		PublicReportBO reportBO = new PublicReportBO();
		fileList = getReportFiles(reportPath);
		if (fileList != null && fileList.size() > 0) {
			for (String path : fileList) {
				reportBO = new PublicReportBO();
				String data = getJson(path);
				// Unreadable files are skipped, and so are files that fail to parse.
				if (data != null) {
					reportBO = setData(data);
					if (reportBO == null)
						continue;
					// "".endsWith(cellPhone) is true only for an empty cellPhone, so null and ""
					// both mean no phone filter. The four branches are: no filter, type only,
					// phone or certificate number only (compared case-insensitively), and both.
					// For example, typeID 3 with cellPhone "" keeps only records of type 3, while
					// typeID 0 with "138" keeps records whose phone or certificate number equals
					// "138".
					if (typeID == 0
							&& (cellPhone == null || "".endsWith(cellPhone)))
						publicReportBOs.add(reportBO);
					else if (typeID > 0
							&& (cellPhone == null || "".endsWith(cellPhone))) {
						if (reportBO.getTypeID() == typeID)
							publicReportBOs.add(reportBO);
					} else if (typeID == 0 && cellPhone != null
							&& !"".endsWith(cellPhone)) {
						if (reportBO.getCellPhone().equalsIgnoreCase(cellPhone)
								||reportBO.getCertificateNO().equalsIgnoreCase(cellPhone))
							publicReportBOs.add(reportBO);
					} else {
						if ((reportBO.getCellPhone().equalsIgnoreCase(cellPhone)
								||reportBO.getCertificateNO().equalsIgnoreCase(cellPhone))
								&& reportBO.getTypeID() == typeID)
							publicReportBOs.add(reportBO);
					}
				}
			}
		}
		// Reverses the order in which the directory walk listed the files; File.listFiles
		// guarantees no particular order.
		if (publicReportBOs != null && publicReportBOs.size() > 0)
			Collections.reverse(publicReportBOs);
		return publicReportBOs;
	}

	/****
	 * 获取单个上报记录
	 * 
	 * @param uniqueID
	 * @return
	 */
	public PublicReportBO getRecord(String uniqueID) {
		PublicReportBO reportBO = new PublicReportBO();
		// Goes straight to the file for this unique ID instead of walking the tree, so files kept
		// under other names or subfolders are not found here.
		String path = Directory.FILE_REPORT + SysConfig.getNowcitycode()
				+ File.separator + uniqueID + ".json";
		String data = getJson(path);
		// null means the file is missing or could not be read or parsed.
		if (data == null)
			reportBO = null;
		else
			reportBO = setData(data);
		return reportBO;
	}

	public boolean deleteRecord(String uniqueID) {
		// Returns true when no file existed or the file was removed.
		boolean sussess = true;
		// Uses the same path rule as getRecord, so a record found there can be removed by its
		// unique ID.
		String reportPath = Directory.FILE_REPORT+SysConfig.getNowcitycode() + File.separator + uniqueID + ".json";
		File file = new File(reportPath);
		try {
			if (file.exists())
				sussess = file.delete();
		} catch (Exception e) {
			sussess = false;
			Logger.error("deleteRecord", e.getMessage());
		}
		return sussess;
	}

	/**
	 * Top-level keys of each file; setData rejects a file unless both arrays are present.
	 */
	public static final String REPORT = "report";
	public static final String MEDIA = "media";
	/**
	 * Codes of the "mediatype" field that choose the photo, sound or video list in setData;
	 * entries with any other code are dropped.
	 */
	private static final int TYPE_PIC = 0x0;
	private static final int TYPE_SOUND = 0x1;
	private static final int TYPE_VIDEO = 0x2;

	/**
	 * Collects the absolute paths of all regular files under the directory, at any depth.
	 */
	private List<String> getReportFiles(File file) {
		List<String> list = new ArrayList<String>();
		getFileList(file, list);
		return list;
	}

	/**
	 * Depth-first recursive walk. When listFiles returns null (an I/O error or denied access),
	 * that directory is skipped. A path that is not a directory is added itself.
	 */
	private void getFileList(File file, List<String> fileList) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					getFileList(files[i], fileList);
				}
			}
		} else {
			String path = file.getAbsolutePath();
			fileList.add(path);
		}
	}

	/**
	 * 读取文件并解密得到json字符串
	 * 
	 * @param fileName
	 * @return
	 */
	private String getJson(String fileName) {
		// Returns null only when the bytes cannot be read. The bytes are decoded with the platform
		// default charset and then decrypted; if decryption throws, the undecrypted text is
		// returned and setData decides whether it parses.
		File file = new File(fileName);
		byte[] bb = FileUtil.readFile4Bytes(file);
		if (null == bb)
			return null;
		String json = new String(bb);
		DES des = new DES(1);
		try {
			json = des.decrypt(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * The first entry of "report" fills the record. "media" entries are sorted into the photo,
	 * sound and video lists. A missing key throws JSONException, which stops parsing at that point
	 * and returns null.
	 */
	private PublicReportBO setData(String data) {
		PublicReportBO reportBO = new PublicReportBO();
		JSONObject json;
		try {
			json = new JSONObject(data);
			// getJSONArray throws when the key is missing or is not an array, so a file without
			// "report" ends as null.
			JSONArray reportArray = json.getJSONArray(REPORT);
			// An empty report array leaves the record with its default fields, but media is still
			// read.
			if (reportArray != null && reportArray.length() > 0) {
				JSONObject reportjsonObject = reportArray.getJSONObject(0);
				reportBO.setUniqueID(reportjsonObject.getString("uniqueid"));
				reportBO.setReportID(reportjsonObject.getInt("reportid"));
				reportBO.setContent(reportjsonObject.getString("content"));
				reportBO.setTypeID(reportjsonObject.getInt("typeid"));
				reportBO.setPersonName(reportjsonObject.getString("personname"));
				reportBO.setCellPhone(reportjsonObject.getString("cellphone"));
				reportBO.setLatitude(reportjsonObject.getDouble("latitude"));
				reportBO.setLongitude(reportjsonObject.getDouble("lontitude"));
				reportBO.setReportTime(reportjsonObject.getString("reporttime"));
				reportBO.setIsFeedback(reportjsonObject.getInt("isfeedback"));
				reportBO.setCheckOpinion(reportjsonObject
						.getString("checkopinion"));
				reportBO.setCheckHumanID(reportjsonObject
						.getInt("checkhumanid"));
				reportBO.setCheckTime(reportjsonObject.getString("checktime"));
				reportBO.setFeedbackContent(reportjsonObject
						.getString("feedbackcontent"));
				reportBO.setFeedbackHumanID(reportjsonObject
						.getString("feedbackhuman"));
				reportBO.setFeedbackTime(reportjsonObject
						.getString("feedbacktime"));
				reportBO.setRecID(reportjsonObject.getInt("recid"));
				reportBO.setStage(reportjsonObject.getInt("stage"));
				reportBO.setNeedDelete(reportjsonObject.getInt("needDelete"));
				reportBO.setMonth(reportjsonObject.getInt("month"));
				reportBO.setStateID(reportjsonObject.getInt("stateid"));
				reportBO.setDistrict(reportjsonObject.getString("district"));
				reportBO.setStreet(reportjsonObject.getString("street"));
				reportBO.setMediaPathStr(reportjsonObject
						.getString("mediaPath"));
				reportBO.setTaskNum(reportjsonObject.getString("taskNum"));
				reportBO.setAnjianAddr(reportjsonObject.getString("anjianAddr"));
				reportBO.setMainTypeID(reportjsonObject.getString("mainTypeID"));
				reportBO.setEventTypeID(reportjsonObject
						.getString("eventTypeID"));
				reportBO.setSubTypeID(reportjsonObject.getString("subTypeID"));
				reportBO.setDesc(reportjsonObject.getString("desc"));
				reportBO.setVerifyID(reportjsonObject.getInt("verifyID"));
				reportBO.setCertificateNO(reportjsonObject.getString("certificateNO"));
				
			}
			// Read after the report fields, so a file without "media" is rejected even when its
			// report entry parsed fully.
			JSONArray mediaArray = json.getJSONArray(MEDIA);
			ArrayList<MultimediaBO> photoList = reportBO.getPhotoList();
			ArrayList<MultimediaBO> soundList = reportBO.getSoundList();
			ArrayList<MultimediaBO> videoList = reportBO.getVideoList();

			if (mediaArray != null && mediaArray.length() > 0) {
				for (int i = 0; i < mediaArray.length(); i++) {
					MultimediaBO multimediaBO = new MultimediaBO();
					JSONObject mediajsonObject = mediaArray.getJSONObject(i);
					multimediaBO.setReportID(mediajsonObject.getInt("reportid"));
					multimediaBO.setMediaID(mediajsonObject.getInt("mediaid"));
					multimediaBO.setMediaName(mediajsonObject
							.getString("medianame"));
					multimediaBO.setType(mediajsonObject.getInt("mediatype"));
					multimediaBO.setFile(mediajsonObject.getString("mediapath"));
					multimediaBO.setStage(mediajsonObject.getInt("stage"));
					multimediaBO.setTotalParts(mediajsonObject
							.getInt("TotalParts"));
					multimediaBO.setUploadedParts(mediajsonObject
							.getInt("UploadedParts"));
					// The type is read again for the switch; an entry with an unknown code is
					// built but added to no list.
					int mediaType = mediajsonObject.getInt("mediatype");
					switch (mediaType) {
					case TYPE_PIC:
						photoList.add(multimediaBO);
						break;
					case TYPE_SOUND:
						soundList.add(multimediaBO);
						break;
					case TYPE_VIDEO:
						videoList.add(multimediaBO);
						break;
					default:
						break;
					}

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Returning null makes getRecords skip this file and getRecord return null.
			reportBO = null;
		}
		return reportBO;
	}
	
	/**
	 * Loads every record through a fresh instance and keeps the largest report ID, starting from
	 * 0. IDs 3, 7 and 5 give 7; no records, or only negative IDs, give 0.
	 */
	public int getMaxReportID() {
		int id = 0;
		ReportRecord reportRecord = new ReportRecord();
		List<PublicReportBO> list = reportRecord.getRecords();
		for (PublicReportBO temp : list) {
			int tempid = temp.getReportID();
			if (id > tempid)
				continue;
			id = tempid;
		}
		return id;
	}
}
