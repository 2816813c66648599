/*
 * String constants, each equal to its own field name, that can be passed to SharedPrefTool as the
 * sharedPrefName that picks a preferences file.
 */
package cn.com.pelrara.publicinspectcd.util.sharedpref;

/**
 * SP操作的KEY
 */
public class SPKeys {
	/**
	 * These first four are static but not final, so any code can reassign them at run time.
	 */
	public static String SP_PELRARA_SYSCONFIG	= "SP_PELRARA_SYSCONFIG";
	public static String SP_CITY_ODATA		= "SP_CITY_ODATA";
	public static String SP_CITY_ODATA_DAIL	= "SP_CITY_ODATA_DAIL";
	public static String SP_CITY_ODATA_WEIBO= "SP_CITY_ODATA_WEIBO";
	
	/**
	 * Final String constants like these are inlined into the classes that use them.
	 */
	public static final String SP_APK = "SP_APK";
	public static final String SP_CHOOSED_CITY = "SP_CHOOSED_CITY";
	public static final String SP_LOCATE_CITY = "SP_LOCATE_CITY";
	public static final String SP_NEW_RULE = "SP_NEW_RULE";
	public static final String SP_NEW_EVENTTYPE_RULE = "SP_NEW_EVENTTYPE_RULE";
	public static final String SP_CUR_RULE = "SP_CUR_RULE";
	public static final String SP_CUR_EVENTTYPE_RULE = "SP_CUR_EVENTTYPE_RULE";
	public static final String SP_PELRARA_OTHER_CONFIG = "SP_PELRARA_OTHER_CONFIG";
	public static final String SP_PUBLIC_POI_TYPE = "SP_PUBLIC_POI_TYPE";
	public static final String SP_USER_INFO = "SP_USER_INFO";
}
