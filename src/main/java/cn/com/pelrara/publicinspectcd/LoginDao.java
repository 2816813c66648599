/*
 * Builds the XML login requests for two servers, escapes user-supplied fields, and sorts each
 * server reply into a HashMap under fixed keys. getLoginRes sends to SysConfig.pelraraURL and
 * unpacks a three-part reply (update info, city list, config map), while publicLogin uses the
 * facade's default target and keeps the whole returned list. login gathers the name and phone from
 * the stored personal info and the IMEI from the device, then calls getLoginRes with the current
 * version numbers. saveCityList and getCachedCityList write and read an encrypted JSON city cache,
 * and must share the same JSON keys and DES setup.
 */
package cn.com.pelrara.publicinspectcd;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.com.pelrara.publicinspectcd.home.ChooseCityActivity;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspectcd.util.DES;
import cn.com.pelrara.publicinspectcd.util.FileUtil;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * @Description:与登录相关的逻辑处理
 */
public class LoginDao
{
	/** 登录成功后city列表 key */
	public static final String CITY_LIST = "cityList";
	/** 登录成功后更新列表app,user info数据的对应的key */
	public static final String UPDATE_LIST = "updateList";
	/** 登录成功后返回的errorcode对应的key */
	public static final String ERRORCODE = "errorCode";
	/** 登录成功后O数据对应的key */
	public static final String ODATA_LIST = "oDataList";
	/**
	 * Log tag used by most of this class's error messages.
	 */
	private static final String TAG = "[LoginDao]";
	/**
	 * File name of the encrypted city cache, appended to Directory.CACHE_CITYLIST by both the save
	 * and the read path.
	 */
	public static String CITY_LIST_CACHE_NAME = "citylist.pelrara";
	/** 登录接口返回的数据列表长度 */
	private static final int LOGIN_SIZE = 3;
	/**
	 * Map key for the third element of the login reply.
	 */
	public static String SYSCONFIG_MAP = "sysconfigmap";

	/** 
	 * 登陆功能(获取升级URL和城市列表)
	 * @param personName 用户名 
	 * @param cellPhone  电话 
	 * @param imei 		用户的手机唯一编码
	 * @param remark 备注
	 * @param clientVer 不能为空 格式：{"120329","110121","111212"}
	 *     其中 ：120329为APK版本号，110121为系统配置项版本号，111212为城市列表版本号
	 * @return clientVer为空时返回null,否则返回HashMap,成功时其中key分别为UPDATE_LIST、CITY_LIST和SYSCONFIG_MAP
	 */
	public static HashMap<String, Object> getLoginRes(String personName, String cellPhone, String imei, String remark,
			String... clientVer)
	{
		// The result is null only when no version is passed; otherwise a map is always returned,
		// and it stays empty if the server call yields no result.
		HashMap<String, Object> loginRes = null;
		if (clientVer == null || clientVer.length < 1)
		{
			return null;
		} else
		{
			loginRes = new HashMap<String, Object>();
		}
		// Missing trailing versions are sent as empty elements; for example, a single argument
		// "120329" leaves configVer and cityListVer empty.
		String[] arr = { "", "", "" };
		for (int i = 0; i < clientVer.length; i++)
		{
			arr[i] = clientVer[i];
		}
		String strApkVer = arr[0];
		String strCfgVer = arr[1];
		String strCityVer = arr[2];
		String myURL = SysConfig.pelraraURL;
		StringBuffer logrs = new StringBuffer();
		logrs.setLength(0);
		// Only the user-supplied fields go through escapeXml; a null field still appends the text
		// "null", because StringBuffer.append(null) writes that word.
		logrs.append("<?xml version='1.0' encoding='gb2312'?><request><function name='");
		logrs.append("loginPelrara").append("'/><params>");
		logrs.append("<personName>").append(escapeXml(personName)).append("</personName>");
		logrs.append("<cellPhone>").append(escapeXml(cellPhone)).append("</cellPhone>");
		logrs.append("<password>").append("").append("</password>");
		logrs.append("<imei>").append(escapeXml(imei)).append("</imei>");
		logrs.append("<clientVer>").append(strApkVer).append("</clientVer>");
		logrs.append("<remark>").append(escapeXml(remark)).append("</remark>");
		logrs.append("<configVer>").append(strCfgVer).append("</configVer>");
		logrs.append("<cityListVer>").append(strCityVer).append("</cityListVer>");
		logrs.append("</params></request>");
		// This request targets SysConfig.pelraraURL explicitly. publicLogin relies on the facade's
		// default target.
		CommonResult commonResult = DataAccessFacade.getInstance().requestServer(logrs.toString(), myURL);
		if (commonResult != null)
		{// 已获取数据（并非一定登录成功）
			// The code and description are stored even on failure, so callers read ERRORCODE first
			// and treat code 0 as success.
			loginRes.put(ERRORCODE, commonResult.getErrorCode());// 返回码
			loginRes.put("errorDesc", commonResult.getErrorDesc());

			if (commonResult.getErrorCode() == 0)// 成功，可以获取新版本下载路径、城市列表
			{
				List<?> myList = commonResult.getBoList("LoginPelrara");
				// The reply is unpacked only when it has exactly LOGIN_SIZE (3) parts, in the
				// fixed order update info, city list, then config map; any other size leaves only
				// the code and description in the map.
				if (myList != null && myList.size() == LOGIN_SIZE)
				{
					Object o = myList.get(0);
					loginRes.put(UPDATE_LIST, o);

					o = myList.get(1);
					loginRes.put(CITY_LIST, o);

					o = myList.get(2);
					loginRes.put(SYSCONFIG_MAP, o);
				}
			}
		} else
		{
			Logger.error(TAG, " 登录公司服务器异常,commonResult为空");
		}
		return loginRes;
	}

	/** 
	 * 登录城市系统
	 * @param personName
	 * @param cellPhone
	 * @param imei
	 * @param remark
	 * @param clientVer
	 * @return nCode(错误码)、data(提示信息)、oDataList(数据正确时,O数据及返回包存在)
	 */
	public static HashMap<String, Object> publicLogin(String personName, String cellPhone, String imei, String remark,
			String clientVer)
	{
		// Unlike getLoginRes, this always returns a non-null map.
		HashMap<String, Object> loginRes = null;
		loginRes = new HashMap<String, Object>();
		// A null clientVer is sent as an empty element rather than the text "null".
		String tmpApk = "";
		if (clientVer != null)
		{
			tmpApk = clientVer;
		}
		StringBuilder requestXML = new StringBuilder();
		requestXML.setLength(0);
		requestXML.append("<?xml version='1.0' encoding='gb2312'?><request><function name='");
		requestXML.append("publicLogin").append("'/>");
		requestXML.append("<params>");
		requestXML.append("<personName>").append(escapeXml(personName)).append("</personName>");
		requestXML.append("<cellPhone>").append(escapeXml(cellPhone)).append("</cellPhone>");
		requestXML.append("<password>").append("").append("</password>");
		requestXML.append("<imei>").append(escapeXml(imei)).append("</imei>");
		requestXML.append("<clientVer>").append(tmpApk).append("</clientVer>");
		requestXML.append("<remark>").append(escapeXml(remark)).append("</remark>");
		requestXML.append("</params>");
		requestXML.append("</request>");
		CommonResult commonResult = DataAccessFacade.getInstance().requestServer(requestXML.toString());
		if (commonResult != null)
		{// 已获取数据（并非一定登录成功）
			// These keys differ from getLoginRes ("nCode"/"data" rather than
			// ERRORCODE/"errorDesc"), so callers must read the keys that match the method they
			// called.
			loginRes.put("nCode", commonResult.getErrorCode());
			loginRes.put("data", commonResult.getErrorDesc());

			if (commonResult.getErrorCode() == 0)
			{
				List<?> myList = commonResult.getBoList("PublicLogin");
				// The whole list is stored, and only when it is non-empty; an empty success reply
				// leaves ODATA_LIST absent.
				if (myList != null && myList.size() > 0)
				{
					loginRes.put(ODATA_LIST, myList);
				}
			}
		} else
		{
			Logger.error(TAG, " 登录城市服务器异常,commonResult为空");
		}
		return loginRes;
	}

	/** 转义XML特殊字符,防止参数破坏请求结构 */
	private static String escapeXml(String value)
	{
		// Null passes through unchanged, so the StringBuilder writes the word "null" into the
		// request.
		if (value == null)
		{
			return null;
		}
		// The ampersand is replaced first so that the entities added by the later replacements are
		// not escaped again; "a<b" becomes "a&lt;b", whereas replacing & last would turn it into
		// "a&amp;lt;b".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;")
				.replace("\"", "&quot;");
	}

	/** 
	 * 保存城市列表
	 * @param cityList
	 * @return boolean
	 */
	public static boolean saveCityList(List<ChooseCityActivity.CityBo> cityList)
	{
		// Stays false for a null list, a JSON failure or an encryption exception; otherwise it
		// takes FileUtil's result.
		boolean ret = false;

		if (cityList != null)
		{
			String json = getJsonStr(cityList);
			if (json != null)
			{
				// The constructor argument must match the one in getCachedCityList, or the saved
				// file cannot be decrypted there.
				DES des = new DES(1);
				try
				{
					json = des.encrypt(json);
					ret = FileUtil.saveStrToFile(json, Directory.CACHE_CITYLIST + CITY_LIST_CACHE_NAME);
				} catch (Exception e)
				{
					Logger.error("[LoginDao]", "城市列表json加密失败", e);
				}

			}
		}
		return ret;
	}

	/** 
	 * 城市列表转化为json串
	 * @param cityList
	 * @return String
	 */
	private static String getJsonStr(List<ChooseCityActivity.CityBo> cityList)
	{
		// Null is returned on any JSONException, which makes saveCityList skip the write.
		String result = null;
		JSONStringer jsonStringer = new JSONStringer();
		try
		{
			// Produces {"cityList":[{"name","code","hot","senior","grade","lname"},...]}; an empty
			// list gives {"cityList":[]}. These keys must match the ones getCachedCityList reads.
			jsonStringer.object();
			jsonStringer.key(CITY_LIST);
			jsonStringer.array();
			for (ChooseCityActivity.CityBo c : cityList)
			{
				jsonStringer.object();
				jsonStringer.key("name").value(c.getCityName());
				jsonStringer.key("code").value(c.getCityCode());
				jsonStringer.key("hot").value(c.isHot());
				jsonStringer.key("senior").value(c.getSeniorCode());
				jsonStringer.key("grade").value(c.getAreaGrade());
				jsonStringer.key("lname").value(c.getLocateName());
				jsonStringer.endObject();
			}
			jsonStringer.endArray();
			jsonStringer.endObject();
			result = jsonStringer.toString();
		} catch (JSONException e)
		{
			Logger.error("[LoginDao]", "城市列表转化为json失败", e);
			e.printStackTrace();
		}
		return result;
	}

	/** 
	 * 获取缓存的城市列表
	 * @return List<CityBo>
	 */
	public static List<ChooseCityActivity.CityBo> getCachedCityList()
	{
		String json = null;
		List<ChooseCityActivity.CityBo> cityList = null;
		try
		{
			// IOException is caught before the general Exception so that read failures and
			// decryption failures log different messages.
			json = FileUtil.readFileContent(Directory.CACHE_CITYLIST + CITY_LIST_CACHE_NAME); // 获取json串
			DES des = new DES(1);
			json = des.decrypt(json); // 解密json
		} catch (IOException e)
		{
			json = null;
			Logger.error(TAG, "[getCachedCityList]读取城市缓存文件失败", e);
		} catch (Exception e)
		{
			json = null;
			Logger.error(TAG, "[getCachedCityList]城市缓存文件解密失败", e);
		}

		// Returns null when there is no cache or it cannot be read or decrypted.
		if (json != null && !json.equalsIgnoreCase(""))
		{// 将json转化为城市列表
			try
			{
				JSONObject jsonObject;
				jsonObject = new JSONObject(json);
				JSONArray jsonArray = jsonObject.getJSONArray(CITY_LIST);
				// An empty array gives an empty list, which is not the same as null.
				cityList = new ArrayList<ChooseCityActivity.CityBo>();
				for (int i = 0; i < jsonArray.length(); i++)
				{
					ChooseCityActivity.CityBo cityBo = new ChooseCityActivity.CityBo();
					JSONObject object = jsonArray.getJSONObject(i);
					cityBo.setCityCode(object.getString("code"));
					cityBo.setCityName(object.getString("name"));
					// A missing key or a wrongly typed value in any entry throws, and the whole
					// list is dropped, so a partial list is never returned.
					cityBo.setHot(object.getBoolean("hot"));
					cityBo.setSeniorCode(object.getString("senior"));
					cityBo.setAreaGrade(object.getString("grade"));
					cityBo.setLocateName(object.getString("lname"));
					cityList.add(cityBo);
				}
			} catch (JSONException e)
			{
				Logger.error(TAG, "[getCachedCityList]城市列表缓存json解析失败", e);
				// Null tells the caller there is no usable cache.
				cityList = null;
			}
		}
		return cityList;
	}

	/**
	 * @Description: 使用个人信息和IMEI向公司服务器发起登录请求
	 * @param context
	 *            --可以为空，如果为空将不能获取IMEI，将IMEI传入层填空  
	 * @return: void
	 */
	public static void login(Context context)
	{
		// 用户名和电话号码可以从个人信息表中取，如果没有信息，传空
		InfoPersonalDAO infoPersonDao = new InfoPersonalDAO();
		// The name and phone are taken only when they are non-empty; otherwise empty strings are
		// sent.
		InfoPersonalBO infoBO = infoPersonDao.queryCurinfoPersonal();
		String userName = "";// 不能为null
		String phone = "";// 不能为null
		String imei = "";// 不能为null
		if (infoBO != null && infoBO.getName() != null && !"".equalsIgnoreCase(infoBO.getName()))
			userName = infoBO.getName();

		if (infoBO != null && infoBO.getTelPhone() != null && !"".equalsIgnoreCase(infoBO.getTelPhone()))
			phone = infoBO.getTelPhone();

		try
		{
			// A null context throws here; the catch below keeps the empty IMEI, which matches the
			// documented null-context case.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId(); // 设备标识 
			// getDeviceId may return null, so it is normalised to an empty element.
			if (imei == null)
				imei = "";
		} catch (Exception e)
		{
			// Any failure to read the device ID leaves imei as "" and the login goes ahead.
			;
		}

		// The three versions are passed in the order getLoginRes expects (APK, config, city list),
		// and the returned map is not used.
		getLoginRes(userName, phone, imei, "", SysConfig.curAPKVersion, SysConfig.getVerByKey("curSysCfgVer"),
				SysConfig.getVerByKey("curCityListVer"));
	}
}
