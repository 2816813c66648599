/*
 * Names the date patterns the code formats with, each constant carrying its pattern string.
 */
package cn.com.pelrara.publicinspectcd.util.constance;

/**
 * 日期格式,toString()得到SimpleDateFormat的格式串.
 */
public enum Format {
    DATA_FORMAT_YMDHM_EN("yyyy-MM-dd HH:mm"),
    DATA_FORMAT_YMDHMS_EN("yyyy-MM-dd HH:mm:ss"),
    DATA_FORMAT_YMD_EN("yyyy-MM-dd"),
    DATA_FORMAT_YMD_CH("yyyy年MM月dd日");

    private final String pattern;

    Format(String pattern) {
        this.pattern = pattern;
    }

    /**
     * Returns the pattern rather than the constant name, so concatenating DATA_FORMAT_YMD_EN
     * yields "yyyy-MM-dd".
     */
    public String toString() {
        return pattern;
    }
}
