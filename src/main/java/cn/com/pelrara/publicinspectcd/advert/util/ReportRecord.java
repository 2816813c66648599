/*
 * Reads report records stored as encrypted JSON files under the report folder for the current city
 * code and turns each one into a PublicReportBO with photo, sound and video lists. getRecords
 * walks the folder recursively, decrypts each file with getJson, parses it with setData and
 * filters by type id and by phone or certificate number. getRecord and deleteRecord address a
 * single file named after the given string plus ".json". getMaxReportID scans all records for the
 * highest report id.
 */
package cn.com.pelrara.publicinspectcd.advert.util;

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

	public static final String REPORT = "report";
	public static final String MEDIA = "media";

	private static final int TYPE_PIC = 0;
	private static final int TYPE_SOUND = 1;
	private static final int TYPE_VIDEO = 2;

	public List<PublicReportBO> getRecords() {
		return getRecords(0, null);
	}

	@SuppressWarnings("unchecked")
	public List<PublicReportBO> getRecords(int typeId, String cellPhone) {
		List<PublicReportBO> list = new ArrayList<PublicReportBO>();
		File reportFolder = new File(Directory.FILE_REPORT
				+ SysConfig.getNowcitycode()); // 获取报文目录
		// The folder is created when absent, so the walk below finds an empty directory rather
		// than a missing one.
		if (!reportFolder.exists()) {
			reportFolder.mkdirs();
		}

		List<String> map = new ArrayList<String>();
		PublicReportBO bo = new PublicReportBO();
		map = getReportFiles(reportFolder);

		if (map != null && map.size() > 0) {
			for (String strPath : map) {
				bo = new PublicReportBO();
				String reportInfo = getJson(strPath);
				if (reportInfo != null) {
					bo = setData(reportInfo);
					// Files whose JSON cannot be parsed are skipped.
					if (bo == null) {
						continue;
					}
					// typeId 0 means any type, and a null or empty cellPhone means any person;
					// "".endsWith(cellPhone) is true only for an empty cellPhone. With a phone
					// given, a record matches on its cell phone or its certificate number,
					// ignoring case. For example, typeId 3 with "abc" keeps only type-3 records
					// whose phone or certificate equals "abc".
					if (typeId == 0
							&& (cellPhone == null || "".endsWith(cellPhone))) {
						list.add(bo);
					} else if (typeId > 0
							&& (cellPhone == null || "".endsWith(cellPhone))) {
						if (bo.getTypeID() == typeId) {
							list.add(bo);
						}
					} else if (typeId == 0
							&& (cellPhone != null && !"".endsWith(cellPhone))) {
						if (bo.getCellPhone().equalsIgnoreCase(cellPhone)
								|| bo.getCertificateNO().equalsIgnoreCase(
										cellPhone)) {
							list.add(bo);
						}
					} else {
						if ((bo.getCellPhone().equalsIgnoreCase(cellPhone) || bo
								.getCertificateNO().equalsIgnoreCase(cellPhone))
								&& bo.getTypeID() == typeId) {
							list.add(bo);
						}
					}
				}
			}
		}

		if (list != null && list.size() > 0) {
			// Reverses the order in which the folder walk found the files. File.listFiles promises
			// no order, so the final order depends on the file system.
			Collections.reverse(list);
		}
		return list;
	}

	/**
	 * 获取报文记录
	 * 
	 * @param reportStr
	 * @return
	 */
	public PublicReportBO getRecord(String reportStr) {
		PublicReportBO bo = new PublicReportBO();
		String reportInfo = getJson(Directory.FILE_REPORT
				+ SysConfig.getNowcitycode() + File.separator + reportStr
				+ ".json");
		// Returns null when getJson could not read the bytes; a parse failure also gives null,
		// through setData.
		if (reportInfo == null) {
			return null;
		}
		bo = setData(reportInfo);
		return bo;
	}

	/**
	 * 删除报文记录
	 * 
	 * @param reportStr
	 * @return
	 */
	public boolean deleteRecord(String reportStr) {
		File file = new File(Directory.FILE_REPORT + SysConfig.getNowcitycode()
				+ File.separator + reportStr + ".json");
		try {
			// A file that is already absent counts as deleted and returns true; otherwise the
			// result of File.delete is returned.
			if (file.exists()) {
				return file.delete();
			}
		} catch (Exception e) {
			Logger.error("deleteRecord", e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * 获取所有的报文文件
	 * 
	 * @param file
	 * @return
	 */
	private List<String> getReportFiles(File file) {
		List<String> map = new ArrayList<String>();
		getFileList(file, map);
		return map;
	}

	/**
	 * 遍历目录下的所有文件
	 * 
	 * @param file
	 * @param filelist
	 */
	private void getFileList(File file, List<String> filelist) {
		// Recurses into every subfolder and collects the absolute path of each non-directory
		// entry, whatever its name, so every such file is passed on to getJson.
		if (file.isDirectory()) {
			File newFile[] = file.listFiles();
			if (newFile != null) {
				for (int i = 0; i < newFile.length; i++) {
					getFileList(newFile[i], filelist);
				}
			}
		} else {
			String fileName = file.getAbsolutePath();
			String time = fileName.substring(fileName.lastIndexOf("/") + 1);
			filelist.add(fileName);

		}
	}

	/**
	 * 读取并解密报文文件
	 * 
	 * @param fileName
	 *            报文文件路径
	 * @return
	 */
	private String getJson(String fileName) {
		byte[] b = FileUtil.readFile4Bytes(new File(fileName));
		if (b == null) {
			return null;
		}
		// The bytes become a string in the platform default charset before decryption.
		String jsonStr = new String(b);
		DES des = new DES(1);
		try {
			// If decryption throws, the exception is printed and the text is returned as read.
			jsonStr = des.decrypt(jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	/**
	 * 组装报文数据
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private PublicReportBO setData(String json) {
		JSONObject reportObj = null;
		PublicReportBO bo = new PublicReportBO();
		try {
			reportObj = new JSONObject(json);
			// getJSONArray throws when the key is missing, so a file without a report array or a
			// media array yields null rather than a partial record.
			JSONArray result = reportObj.getJSONArray(REPORT);
			if (result != null && result.length() > 0) {
				// Only the first element of the report array is read. Every listed field must be
				// present, because each getter throws JSONException on a missing key.
				JSONObject jo = result.getJSONObject(0);
				bo.setUniqueID(jo.getString("uniqueid"));
				bo.setReportID(jo.getInt("reportid"));
				bo.setContent(jo.getString("content"));
				bo.setTypeID(jo.getInt("typeid"));
				bo.setPersonName(jo.getString("personname"));
				bo.setCellPhone(jo.getString("cellphone"));
				bo.setLatitude(jo.getDouble("latitude"));
				bo.setLongitude(jo.getDouble("lontitude"));
				bo.setReportTime(jo.getString("reporttime"));
				bo.setIsFeedback(jo.getInt("isfeedback"));
				bo.setCheckOpinion(jo.getString("checkopinion"));
				bo.setCheckHumanID(jo.getInt("checkhumanid"));
				bo.setCheckTime(jo.getString("checktime"));
				bo.setFeedbackContent(jo
						.getString("feedbackcontent"));
				bo.setFeedbackHumanID(jo.getString("feedbackhuman"));
				bo.setFeedbackTime(jo.getString("feedbacktime"));

				bo.setRecID(jo.getInt("recid"));
				bo.setStage(jo.getInt("stage"));
				bo.setNeedDelete(jo.getInt("needDelete"));
				bo.setMonth(jo.getInt("month"));
				bo.setStateID(jo.getInt("stateid"));

				bo.setDistrict(jo.getString("district"));
				bo.setStreet(jo.getString("street"));
				bo.setMediaPathStr(jo.getString("mediaPath"));
				bo.setTaskNum(jo.getString("taskNum"));
				bo.setAnjianAddr(jo.getString("anjianAddr"));

				bo.setMainTypeID(jo.getString("mainTypeID"));
				bo.setEventTypeID(jo.getString("eventTypeID"));
				bo.setSubTypeID(jo.getString("subTypeID"));
				bo.setDesc(jo.getString("desc"));
				bo.setVerifyID(jo.getInt("verifyID"));
				bo.setCertificateNO(jo.getString("certificateNO"));
			}

			JSONArray result2 = reportObj.getJSONArray(MEDIA);
			ArrayList<MultimediaBO> list = bo.getPhotoList();
			ArrayList<MultimediaBO> slist = bo.getSoundList();
			ArrayList<MultimediaBO> vlist = bo.getVideoList();
			if (result2 != null && result2.length() > 0) {
				for (int i = 0; i < result2.length(); i++) {
					MultimediaBO mBO = new MultimediaBO();
					JSONObject jo = result2.getJSONObject(i);
					mBO.setReportID(jo.getInt("reportid"));
					mBO.setMediaID(jo.getInt("mediaid"));
					mBO.setMediaName(jo.getString("medianame"));
					mBO.setType(jo.getInt("mediatype"));
					mBO.setFile(jo.getString("mediapath"));

					mBO.setStage(jo.getInt("stage"));
					mBO.setTotalParts(jo
							.getInt("TotalParts"));
					mBO.setUploadedParts(jo
							.getInt("UploadedParts"));

					// 图片
					if (jo.getInt("mediatype") == TYPE_PIC) {
						list.add(mBO);
					}
					// 声音
					else if (jo.getInt("mediatype") == TYPE_SOUND) {
						slist.add(mBO);
					}
					// 视频
					else if (jo.getInt("mediatype") == TYPE_VIDEO) {
						vlist.add(mBO);
					}

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			bo = null;
		}
		return bo;
	}

	/**
	 * 获取本地记录中reportid最大的值
	 * 
	 * @return
	 */
	public int getMaxReportID() {
		// Starts at 0, so with no records, or only non-positive ids, the result is 0. For ids 5,
		// 12 and 7 it ends at 12.
		int reportid = 0;
		// Every call reads, decrypts and parses every report file for the current city code.
		List<PublicReportBO> list = new ReportRecord().getRecords();
		for (PublicReportBO bo : list) {
			int temp = bo.getReportID();
			if (reportid > temp) {
				continue;
			} else {
				reportid = temp;
			}
		}
		return reportid;
	}
}
