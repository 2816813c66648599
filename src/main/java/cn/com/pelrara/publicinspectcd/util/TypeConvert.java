package cn.com.pelrara.publicinspectcd.util;

/**
 * 类型转换,转换失败时返回默认值.
 */
public class TypeConvert {

    private TypeConvert() {
    }

    public static int parseInt(String s, int def) {
        if (s == null) {
            return def;
        }
        s = s.trim();
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            // "12.0" 之类的小数取整数部分
            try {
                double d = Double.parseDouble(s);
                if (d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
                    return (int) d;
                }
            } catch (NumberFormatException e2) {
                // 返回默认值
            }
        }
        return def;
    }

    public static long parseLong(String s, long def) {
        if (s == null) {
            return def;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static double parseDouble(String s, double def) {
        if (s == null) {
            return def;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static float parseFloat(String s, float def) {
        if (s == null) {
            return def;
        }
        try {
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * 是否为十进制数(整数或小数,可带符号,可带一个百分号结尾).
     */
    public static boolean isDecimal(String s) {
        return s != null && s.matches("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)%?");
    }
}
