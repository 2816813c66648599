/*
 * Holds app-wide constants: the package and product names, external-storage paths built from them,
 * and the two WAYS values, HTTP and WEBSERVICE, plus a digits-only string check.
 */
package cn.com.pelrara.publicinspectcd.util.constance;

import android.os.Environment;

import java.util.regex.Pattern;

public class Constant
{
	public static final String PACKAGENAME = "cn.com.pelrara.publicinspectcd";
	public static final String PRODUCT_NAME="publicinspectcd";
	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	public static final String ROOT_PATH = SDCARD_PATH + PRODUCT_NAME + "/";
	public static final String MEDIA_PATH= ROOT_PATH + "TaskMedias" + "/";
	public static final String SQL_PATH=ROOT_PATH+"sql/";
    public static final WAYS HTTP=WAYS.HTTP;
    public static final WAYS WEBSERVICE=WAYS.WEBSERVICE;
    public enum WAYS{
    	HTTP,
    	WEBSERVICE
    }
    
    public static boolean isNumeric(String str){ 
    	// The whole string must match, so "123" passes while "" and "12a" fail.
    	Pattern pattern = Pattern.compile("[0-9]+"); 
    	return pattern.matcher(str).matches();
    }
}
