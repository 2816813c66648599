package cn.com.pelrara.publicinspectcd.util;

import cn.com.pelrara.publicinspectcd.util.logging.PelraraLevel;
import cn.com.pelrara.publicinspectcd.util.logging.PelraraLogger;

/**
 * 日志记录类。
 */
public class Logger {
    /**
     * egova日志类。
     */
    private static final PelraraLogger ELOGGER = PelraraLogger.getInstance();

    /**
     * 记录DEBUG日志。
     *
     * @param tag 记录日志发生的位置。
     * @param msg 日志信息。
     */
    public static void debug(String tag, String msg) {
        ELOGGER.log(PelraraLevel.DEBUG, tag + " " + msg);
    }

    /**
     * 记录INFO日志。
     *
     * @param tag 记录日志发生的位置。
     * @param msg 日志信息。
     */
    public static void info(String tag, String msg) {
        ELOGGER.log(PelraraLevel.INFO, tag + " " + msg);
    }

    /**
     * 记录WARN日志。
     *
     * @param tag 记录日志发生的位置。
     * @param msg 日志信息。
     */
    public static void warn(String tag, String msg) {
        ELOGGER.log(PelraraLevel.WARN, tag + " " + msg);
    }

    /**
     * 记录ERROR日志。
     *
     * @param tag 记录日志发生的位置。
     * @param msg 日志信息。
     */
    public static void error(String tag, String msg) {
        ELOGGER.log(PelraraLevel.ERROR, tag + " " + msg);
    }

    /**
     * 记录ERROR日志。
     *
     * @param tag 记录日志发生的位置。
     * @param msg 日志信息。
     * @param t   异常信息。
     */
    public static void error(String tag, String msg, Exception t) {
        ELOGGER.log(PelraraLevel.ERROR, tag + " " + msg, t);
    }

}
