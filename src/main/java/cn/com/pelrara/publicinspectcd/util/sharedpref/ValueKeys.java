/*
 * String constants naming the keys under which values are kept inside preference files, in groups
 * such as the CHOOSED_CITY, LOCATE_CITY, APK, OfficialData and USER_INFO keys. BASE_KEY_VALUE_SIZE
 * is the one SharedPrefTool uses itself, as the count key of its prefixed lists.
 */
package cn.com.pelrara.publicinspectcd.util.sharedpref;

/**
 * SP中存放VALUE的KEY常量
 */
public class ValueKeys {
	/**
	 * SharedPrefTool writes a prefixed list's item count under this key and reads it back to bound
	 * its loop; stored data depends on the string "BaseKeyValueSize", not on the field name.
	 */
	public static final String BASE_KEY_VALUE_SIZE = "BaseKeyValueSize";
	
	/**
	 * Here each string equals its field name; editing a string makes values saved under the old
	 * one unreachable.
	 */
	public static final String CHOOSED_CITY_NAME = "CHOOSED_CITY_NAME";
	public static final String CHOOSED_CITY_CODE = "CHOOSED_CITY_CODE";
	public static final String CHOOSED_CITY_LONGITUDE = "CHOOSED_CITY_LONGITUDE";
	public static final String CHOOSED_CITY_LATITUDE = "CHOOSED_CITY_LATITUDE";	
	public static final String CHOOSED_CITY_ADDR = "CHOOSED_CITY_ADDR";
	public static final String CHOOSED_LOCATECITY_NAME = "CHOOSED_LOCATECITY_NAME";
	public static final String CHOOSED_LOCATECITY_CODE = "CHOOSED_LOCATECITY_CODE";
	
	public static final String LOCATE_CITY_NAME = "LOCATE_CITY_NAME";
	public static final String LOCATE_CITY_CODE = "LOCATE_CITY_CODE";
	public static final String LOCATE_CITY_LONGITUDE = "LOCATE_CITY_LONGITUDE";
	public static final String LOCATE_CITY_LATITUDE = "LOCATE_CITY_LATITUDE";
	
	public static final String APK_FIRST_TIME = "APK_FIRST_TIME";
	
	public static final String APK_VERSION_ID = "APK_VERSION_ID";
	public static final String APK_VERSION_URL = "APK_VERSION_URL";
	public static final String APK_VERSION_SIZE = "APK_VERSION_SIZE";
	public static final String APK_VERSION_REMARK = "APK_VERSION_REMARK";
	public static final String APK_VERSION_NAME = "APK_VERSION_NAME";
	public static final String APK_VERSION_TYPE = "APK_VERSION_TYPE";
	public static final String APK_VERSION_DOWNLOAD = "APK_VERSION_DOWNLOAD";
	public static final String APK_VERSION_DOWNLOAD_SIZE= "APK_VERSION_DOWNLOAD_SIZE";
	
	/**
	 * These three strings are written in mixed case and differ from their field names.
	 */
	public static final String OFFICIAL_DATA_VER = "OfficialDataVer";
	public static final String OFFICIAL_DATA_DAIL = "OfficialDataDail";
	public static final String OFFICIAL_DATA_WEIBO = "OfficialDataWeiBo";
	
	/**
	 * Same text as SPKeys.SP_PUBLIC_POI_TYPE, so one string can name both a file and a key inside
	 * it.
	 */
	public static final String PUBLIC_POI_TYPE = "SP_PUBLIC_POI_TYPE";
	
	
	public static final String USER_INFO_MARK = "USER_INFO_MARK";
	public static final String USER_INFO_CURMARK = "USER_INFO_CURMARK";
	public static final String USER_INFO_EXCMARK = "USER_INFO_EXCMARK";
	public static final String USER_INFO_SEX = "USER_INFO_SEX";
	public static final String USER_INFO_HEADIMGPATH = "USER_INFO_HEADIMGPATH";
	public static final String USER_INFO_RANK = "USER_INFO_RANK";
	public static final String USER_INFO_PHONE = "USER_INFO_PHONE";
	public static final String USER_INFO_NAME = "USER_INFO_NAME";
	public static final String USER_INFO_AGE = "USER_INFO_AGE";
	public static final String USER_INFO_IDENTIFY_NUM = "USER_INFO_IDENTIFY_NUM";
	public static final String USER_INFO_IDENTIFY_TIME = "USER_INFO_IDENTIFY_TIME";
	public static final String USER_INFO_STREETID = "USER_INFO_STREETID";
	public static final String USER_INFO_COMMUNITYID = "USER_INFO_COMMUNITYID";
	public static final String USER_INFO_DISTRICTID = "USER_INFO_DISTRICTID";
	public static final String USER_INFO_CERTIFICATENO = "USER_INFO_CERTIFICATENO";
}
