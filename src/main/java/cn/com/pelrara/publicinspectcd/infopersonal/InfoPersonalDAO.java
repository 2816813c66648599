/*
 * Keeps the current user's profile on the device and exchanges account data with the server. Two
 * local stores are used. The methods ending in "back" read and write the InfoPerson SQLite table,
 * using the single row whose UnitID is 1. The other pair uses the "SP_USER_INFO" shared
 * preferences, with values matched to the keys array by position. The static methods build XML
 * requests by hand with product 11, pass user text through escapeXml, log the request with any
 * password masked, send it through DataAccessFacade, and turn the CommonResult error code into a
 * string or object for the caller.
 */
package cn.com.pelrara.publicinspectcd.infopersonal;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.pelrara.publicinspectcd.home.UserBO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;

import java.util.ArrayList;

@SuppressLint("ParserError")
public class InfoPersonalDAO {
	/**
	 * Prefix passed to Logger on every log line from this class, so its messages can be told
	 * apart.
	 */
	private static final String TAG = "[InfoPersonalDAO]";
	/** 表名*/
	public static final String TABLE_NAME = "InfoPerson";
	/** 手机号码以被注册*/
	public static final int ERROR_TEL_REGISTERED = 1;
	/** 身份证号以被注册*/
	public static final int ERROR_CERTIFICATENO_REGISTERED = 2;

	/** 表字段*/
	public static final String[] COLS_PERSON = {
		"UnitID",
		"PersonName",
		"PersonTel",
		"PersonWeiXin",
		"PersonWeiXinCode",
		"PersonWeiBoSina",
		"PersonWeiBoSinaCode",
		"PersonWeiBoTencent",
		"PersonWeiBoTencentCode",
		"PersonWeiBoSohu",
		"PersonWeiBoSohuCode",
		"Mark",
		"Ranking",
		"CurMark",
		"ExcMark"};
	
	/**
	 * Reassigned from DBOpenHelper at the start of every SQLite method, so no method depends on an
	 * earlier call having opened it.
	 */
	private SQLiteDatabase database;
	// 当前玩家信息
	private InfoPersonalBO curInfoPersonal;

	

	/**
	 * Reads every row ordered by UnitId into the shared curInfoPersonal field, so the last row
	 * read is the one returned. Each row builds a fresh object. If the table is empty, or the
	 * query throws, the value kept from an earlier call is returned, which is null if nothing was
	 * ever loaded.
	 */
	public InfoPersonalBO queryCurinfoPersonalback() {
		Cursor cursor = null;
		try
		{
			database = DBOpenHelper.getWritableDatabase();
			cursor = database.query(TABLE_NAME, COLS_PERSON, null, null, null, null, "UnitId");
			while (cursor.moveToNext())
			{
				curInfoPersonal = new InfoPersonalBO();
				// Column 0 is UnitID, so the id set here is the row's unit number and not a server
				// user id.
				curInfoPersonal.setId(cursor.getInt(0));
				curInfoPersonal.setName(cursor.getString(1));
				curInfoPersonal.setTelPhone(cursor.getString(2));
				curInfoPersonal.setWeiXinNum(cursor.getString(3));
				curInfoPersonal.setWeiXinCode(cursor.getString(4));
				curInfoPersonal.setWeiBoSinaNum(cursor.getString(5));
				curInfoPersonal.setWeiBoSinaCode(cursor.getString(6));
				curInfoPersonal.setWeiBoTencentNum(cursor.getString(7));
				curInfoPersonal.setWeiBoTencentCode(cursor.getString(8));
				curInfoPersonal.setWeiBoSohuNum(cursor.getString(9));
				curInfoPersonal.setWeiBoSohuCode(cursor.getString(10));
				curInfoPersonal.setMark(cursor.getInt(11));
				curInfoPersonal.setRanking(cursor.getInt(12));
				curInfoPersonal.setCurMark(cursor.getInt(13));
				curInfoPersonal.setExcMark(cursor.getInt(14));
			}
		}
		catch (Exception e)
		{
			Logger.error(TAG, "[queryCurinfoPersonal]", e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return curInfoPersonal;
	}

	/**
	 * Inserts a row with UnitID fixed at 1 and returns false only for null input or when the
	 * insert throws. The derived values CurMark and ExcMark are not written here.
	 */
	public boolean saveInfoPersonback(InfoPersonalBO infoPerson)
	{
		boolean result = true;
		Cursor cursor = null;

		if (infoPerson == null)
		{
			return false;
		}

		// 插入新的信息
		try
		{
			database = DBOpenHelper.getWritableDatabase();

			ContentValues personValues = new ContentValues();
			// Every saved profile uses unit 1, the same row that updateInfoPersonback targets with
			// its where clause.
			personValues.put(COLS_PERSON[0], 1);
			personValues.put(COLS_PERSON[1], infoPerson.getName());
			personValues.put(COLS_PERSON[2], infoPerson.getTelPhone());
			personValues.put(COLS_PERSON[3], infoPerson.getWeiXinNum());
			personValues.put("PersonWeiBo", infoPerson.getWeiBoSinaNum());
			personValues.put("PersonWeiBoCode", infoPerson.getWeiBoSinaCode());
			personValues.put(COLS_PERSON[7], infoPerson.getWeiBoTencentNum());
			personValues.put(COLS_PERSON[8], infoPerson.getWeiBoTencentCode());
			personValues.put(COLS_PERSON[9], infoPerson.getWeiBoSohuNum());
			personValues.put(COLS_PERSON[10], infoPerson.getWeiBoSohuCode());
			personValues.put(COLS_PERSON[4], infoPerson.getWeiXinCode());
			personValues.put(COLS_PERSON[11], infoPerson.getMark());
			personValues.put(COLS_PERSON[12], infoPerson.getRanking());
			database.insert(TABLE_NAME, null, personValues);
		}
		catch (Exception e)
		{
			Logger.error(TAG, "[saveInfoPerson]", e);
			result = false;

		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Changes one column of the unit 1 row. When a row already exists it runs an UPDATE. When the
	 * table is empty it inserts a new row that holds only this column and UnitID 1. It returns
	 * false only if an exception is thrown.
	 */
	public boolean updateInfoPersonback(String updateItem, String updateContent)
	{
		Cursor cursor = null;
		ContentValues needValue = new ContentValues();
		try
		{
			database = DBOpenHelper.getWritableDatabase();
			cursor = database.query(TABLE_NAME, COLS_PERSON, null, null, null, null, "UnitId");
			// The cursor is used only to learn whether any row exists. Its column values are never
			// read.
			if ((null != cursor) && cursor.moveToNext())
			{
				needValue.put(updateItem, updateContent);
				String tempString;
				Object[] bindArgs;
				// Mark and Ranking are integer columns, so their value is formatted into the SQL
				// as a number. TypeConvert.parseInt is given 0 as its fallback, and the empty
				// bindArgs array matches the statement, which has no placeholders.
				if (updateItem.equals("Mark") || updateItem.equals("Ranking"))
				{
					tempString = String.format("update InfoPerson set %s=%d where UnitID=1", updateItem, TypeConvert.parseInt(updateContent,0));
					bindArgs = new Object[0];
				}
				else
				{
					// 文本值作为绑定参数传入
					tempString = String.format("update InfoPerson set %s=? where UnitID=1", updateItem);
					bindArgs = new Object[] { updateContent };
				}

				database.execSQL(tempString, bindArgs);
			}
			else
			{
				// The insert branch runs only when the query returned a cursor with no rows.
				if (null != cursor)
				{
					needValue.put(updateItem, updateContent);
					needValue.put("UnitID", 1);
					database.insert(TABLE_NAME, null, needValue);
				}

			}
		}
		catch (Exception e)
		{
			Logger.error(TAG, "[updateInfoPerson]", e);
			return false;

		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		// Returns true unless the write threw.
		return true;
	}
	
	/**
	 * 提交用户所在的区域、街道、社区信息
	 * @param newUser
	 * @return 服务端返回的错误码，请求失败时为null
	 */
	public static String setCommunityInfoToServer(InfoPersonalBO newUser) {
		// The three IDs are ints and are appended as digits, so only the phone number needs
		// escaping.
		StringBuilder requestXML = new StringBuilder();

		// product name固定11
		requestXML.append(
				"<?xml version='1.0' encoding='gb2312'?><request><product name='11'/><function name='submitCommunityInfo'/><params>")
				.append("<cellPhone>").append(escapeXml(newUser.getTelPhone())).append("</cellPhone>")
				.append("<districtID>").append(newUser.getDistrictID()).append("</districtID>")
				.append("<streetID>").append(newUser.getStreetID()).append("</streetID>")
				.append("<communityID>").append(newUser.getCommunityID()).append("</communityID>").append("</params></request>");
		Logger.info(TAG,"请求信息为："+requestXML.toString());
		CommonResult commonResult = DataAccessFacade.getInstance().requestServer(requestXML.toString());
		String result = null;
		if (null != commonResult) {
			// Any code the server returns, including 0, is passed back as its decimal string. A
			// null result means no response arrived.
			result = commonResult.getErrorCode()+"";
		}
		return result;
	}
	
	/**
	 * 设置密码（userManage，actionType为2）
	 * @param newUser
	 * @return
	 */
	public static String setPwd(InfoPersonalBO newUser) {
		// Sends userManage with actionType fixed at 2, the same request that userManage(newUser,
		// 2) builds.
		StringBuilder requestXML = new StringBuilder();

		// product name固定11
		requestXML.append(
				"<?xml version='1.0' encoding='gb2312'?><request><product name='11'/><function name='userManage'/><params>")
				.append("<personName>").append(escapeXml(newUser.getName())).append("</personName>")
				.append("<cellPhone>").append(escapeXml(newUser.getTelPhone())).append("</cellPhone>")
				.append("<password>").append(escapeXml(newUser.getPassword())).append("</password>")
				.append("<certificateNo>").append(escapeXml(newUser.getCertificateNo())).append("</certificateNo>")
				.append("<actionType>").append(2).append("</actionType>").append("</params></request>");
		Logger.info(TAG,"请求信息为："+maskPassword(requestXML.toString()));
		CommonResult commonResult = DataAccessFacade.getInstance().requestServer(requestXML.toString());
		String result = null;
		// Code 3 maps to "sucess", spelled as it is here, and code 0 maps to "none". Any other
		// code, or no response, returns null, so callers must compare against these exact strings.
		if (null != commonResult && commonResult.getErrorCode() ==3 ) {
			result = "sucess";
		} else if(null != commonResult && commonResult.getErrorCode() ==0 ) {
			result = "none";
		}
		else if (null == commonResult) {
			Logger.error(TAG, "NewUser 上传失败:" + commonResult);
		}
		return result;
	}
	
	/**
	 * 用户管理请求
	 * @param newUser
	 * @param actionType
	 * @return
	 */
	public static String userManage(InfoPersonalBO newUser,int actionType) {
		// Shared user-management request. Only the actionType element varies between calls.
		StringBuilder requestXML = new StringBuilder();

		// product name固定11
		requestXML.append(
				"<?xml version='1.0' encoding='gb2312'?><request><product name='11'/><function name='userManage'/><params>")
				.append("<personName>").append(escapeXml(newUser.getName())).append("</personName>")
				.append("<cellPhone>").append(escapeXml(newUser.getTelPhone())).append("</cellPhone>")
				.append("<password>").append(escapeXml(newUser.getPassword())).append("</password>")
				.append("<certificateNo>").append(escapeXml(newUser.getCertificateNo())).append("</certificateNo>")
				.append("<actionType>").append(actionType).append("</actionType>").append("</params></request>");
		Logger.info(TAG,"请求信息为："+maskPassword(requestXML.toString()));
		CommonResult commonResult = DataAccessFacade.getInstance().requestServer(requestXML.toString());
		String result = null;
		// Code 4 returns the server's error description. Codes 3 and 5 both return "success" and
		// code 0 returns "fail". Any other code, or no response, returns null.
		if (null != commonResult ) {
			if(commonResult.getErrorCode() ==4 ){
				result = commonResult.getErrorDesc();
			}
			else if(commonResult.getErrorCode() ==3 ) {
				result ="success";
			}
			else if(commonResult.getErrorCode() ==5 ) {
				result ="success";
			}
			else if(commonResult.getErrorCode() ==0 ) {
				result ="fail";
			}
		}else {
			Logger.error(TAG, "NewUser 上传失败:" + commonResult);
		}
		return result;
	}
	

	/**
	 * Looks up a public user by phone number, sent as extendIn and asking for the first page of 10
	 * records. The first UserBO is returned only when the code is 0 and the list is non-empty.
	 * Every other case returns null.
	 */
	public static UserBO userLogin(InfoPersonalBO newUser) {
		StringBuilder requestXML = new StringBuilder();
		// product name固定11
		requestXML.append("<?xml version='1.0' encoding='gb2312'?><request><product name='11'/><function name='getPublicUser'/><params>").append("<extendIn>").append(escapeXml(newUser.getTelPhone())).append("</extendIn>").append("<pageNo>").append(1).append("</pageNo>").append("<pageRecCount>").append(10).append("</pageRecCount>").append("</params></request>");
		Logger.info(TAG, "请求信息为："+requestXML.toString());
		CommonResult commonResult = DataAccessFacade.getInstance().requestServer(requestXML.toString());
		ArrayList<UserBO> new_publicunits = new ArrayList<UserBO>();
		if (commonResult != null && commonResult.getErrorCode() == 0) {
			ArrayList<UserBO> boList = (ArrayList<UserBO>) commonResult.getBoList("UserBO");
			if (boList != null && boList.size() > 0) {
				new_publicunits.addAll(boList);
				return new_publicunits.get(0);
			}
		}else {
			return null;
		}
		return null;
	}
	
	
	/** 注册字段*/
	String[] keys = {
			"USER_INFO_NAME",		//用户名
			"USER_INFO_PHONE",		//电话号码
			"USER_INFO_CERTIFICATENO", //身份证
			"USER_INFO_MARK",		//分值
			"USER_INFO_RANK",		//积分-排名	
			"USER_INFO_CURMARK",	//本期积分
			"USER_INFO_EXCMARK",	//兑换积分
			"USER_INFO_AGE",		//年龄
			"USER_INFO_SEX",		//性别
			"USER_INFO_DISTRICTID",	//区域
			"USER_INFO_STREETID",	//街道
			"USER_INFO_COMMUNITYID",//社区
			"USER_INFO_HEADIMGPATH"//头像
	};
	
	/**
	 * Never returns null. When no stored array comes back, an empty InfoPersonalBO is returned
	 * instead.
	 */
	public InfoPersonalBO queryCurinfoPersonal() {
		
		InfoPersonalBO temp = new InfoPersonalBO();
		String str[] = SharedPrefTool.getValueArray("SP_USER_INFO", keys);
		
		if(str != null){
			temp.setName(str[0]);
			temp.setTelPhone(str[1]);
			temp.setCertificateNo(str[2]);
			// Numeric fields are stored as strings and read back through TypeConvert.parseInt with
			// 0 as the fallback argument.
			temp.setMark(TypeConvert.parseInt(str[3], 0));
			temp.setRanking(TypeConvert.parseInt(str[4], 0));
			temp.setCurMark(TypeConvert.parseInt(str[5], 0));
			temp.setExcMark(TypeConvert.parseInt(str[6], 0));
			temp.setAge(str[7]);
			temp.setSex(str[8]);
			temp.setDistrictID(TypeConvert.parseInt(str[9], 0));
			temp.setStreetID(TypeConvert.parseInt(str[10], 0));
			temp.setCommunityID(TypeConvert.parseInt(str[11], 0));
			temp.setHeadImgPath(str[12]);
		}
		return temp;
	}

	/**
	 * Returns false only for null input. Otherwise it writes all 13 values and reports true
	 * without checking the result of the write.
	 */
	public boolean saveInfoPerson(InfoPersonalBO infoPerson)
	{
		boolean result = false;
		if (infoPerson != null){
			String str[] = { infoPerson.getName(),
					infoPerson.getTelPhone(),
					infoPerson.getCertificateNo(),
					infoPerson.getMark() + "",
					infoPerson.getRanking() + "",
					infoPerson.getCurMark() + "",
					infoPerson.getExcMark() + "",
					infoPerson.getAge(),
					infoPerson.getSex(),
					infoPerson.getDistrictID() + "",
					infoPerson.getStreetID() + "",
					infoPerson.getCommunityID() + "",
					infoPerson.getHeadImgPath() };
			
			SharedPrefTool.setValueArray("SP_USER_INFO", keys, str);
			result = true;
		}
		return result;
	}

	/**
	 * 注册新用户
	 * @param newUser
	 * @return
	 */
	public static String setNewUserToServer(InfoPersonalBO newUser) {
		StringBuilder requestXML = new StringBuilder();

		// product name固定11
		requestXML.append(
				"<?xml version='1.0' encoding='gb2312'?><request><product name='11'/><function name='publicNewUser'/><params>")
				.append("<personName>").append(escapeXml(newUser.getName())).append("</personName>")
				.append("<cellPhone>").append(escapeXml(newUser.getTelPhone())).append("</cellPhone>")
				.append("<password>").append(escapeXml(newUser.getPassword())).append("</password>")
				.append("<age>").append(escapeXml(newUser.getAge())).append("</age>")
				.append("<sex>").append(escapeXml(newUser.getSex())).append("</sex>")
				.append("<certificateNo>").append(escapeXml(newUser.getCertificateNo())).append("</certificateNo>")
				.append("</params></request>");
		Logger.info(TAG,"请求信息为：" + maskPassword(requestXML.toString()));
		CommonResult commonResult = DataAccessFacade.getInstance().requestServer(requestXML.toString());
		String newUserId = null;
		// On code 0 the result string is taken as the new user's id.
		if ((commonResult != null) && (commonResult.getErrorCode() ==0)) {
			newUserId = commonResult.getResultStr();
		} else {
			if(commonResult != null){
				// Code ERROR_TEL_REGISTERED stores the error description as the user name and returns "already". Code
				// ERROR_CERTIFICATENO_REGISTERED returns "2". Any other code, or no response, returns null.
				if(commonResult.getErrorCode() == ERROR_TEL_REGISTERED){
					SharedPrefTool.setValue(
							"SP_USER_INFO",
							"USER_INFO_NAME",
							commonResult.getErrorDesc());
					newUserId = "already";
				}
				else if(commonResult.getErrorCode() == ERROR_CERTIFICATENO_REGISTERED){
					newUserId = ERROR_CERTIFICATENO_REGISTERED + "";
				}
			}else{
				Logger.error(TAG, "NewUser 上传失败:" + commonResult);
			}
		}
		return newUserId;
	}
	
	/**
	 * Builds the URL for sending a verification code to a phone number. The base URL gets a slash
	 * only when it does not already end with one. An empty base counts as ending with one, because
	 * lastIndexOf returns -1 and length() - 1 is also -1.
	 */
	public static CommonResult requestIdentify(String telephone) {
		String serverURL = SysConfig.getServerURL();
		String httpParam;
		if (serverURL.lastIndexOf("/") == serverURL.length() - 1) {
			httpParam	= serverURL +"sendIdentifyCode?phoneNum=" + telephone + "&corName=pelrara";
		} else {
			httpParam	= serverURL + "/sendIdentifyCode?phoneNum=" + telephone + "&corName=pelrara";
		}
		return DataAccessFacade.getInstance().postData(
				httpParam, null, false);
	}

	/**
	 * String.valueOf turns a null field into the text "null", so a missing value is sent as that
	 * word rather than as an empty element.
	 */
	private static String escapeXml(Object value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Escapes the five XML special characters so user text cannot close or open tags in
			// the hand-built request, e.g. "A&B<" becomes "A&amp;B&lt;".
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * replaceAll masks every password element in the string. Requests without one are returned
	 * unchanged.
	 */
	private static String maskPassword(String xml) {
		// The pattern [^<]* matches the whole password only because escapeXml has already turned
		// every '<' into "&lt;". Only the logged copy is masked; the request itself is sent
		// unmasked.
		return xml.replaceAll("<password>[^<]*</password>", "<password>******</password>");
	}
}
