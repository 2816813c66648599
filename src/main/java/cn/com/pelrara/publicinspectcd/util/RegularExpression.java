package cn.com.pelrara.publicinspectcd.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 常用输入校验.
 */
public class RegularExpression {

    private RegularExpression() {
    }

    /**
     * 电话号码:1开头的11位手机号,或带区号的固话(0加2-3位区号,"-",7-8位号码).
     */
    public static boolean isTeleNo(String str) {
        return str != null && str.matches("1\\d{10}|0\\d{2,3}-\\d{7,8}");
    }

    /**
     * 只含汉字、字母、数字和下划线.
     */
    public static boolean isUserName(String str) {
        return str != null && str.matches("[\\u4e00-\\u9fa5A-Za-z0-9_]+");
    }

    /**
     * 非空,且只含数字、字母及 . : / _ -
     */
    public static boolean isUrlText(String str) {
        return str != null && str.matches("[0-9A-Za-z.:/_\\-]+");
    }

    /**
     * 是否为一个汉字.
     */
    public static boolean isCH(String str) {
        return str != null && str.matches("[\\u4e00-\\u9fa5]");
    }

    /**
     * 是否为14位的有效时间yyyyMMddHHmmss.
     */
    public static boolean isDateyyMMddHHmmss(String str) {
        if (str == null || !str.matches("\\d{14}")) {
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setLenient(false);
        try {
            sdf.parse(str);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
