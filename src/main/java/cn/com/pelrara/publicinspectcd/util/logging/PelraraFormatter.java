/*
 * Turns each log record into one line of millisecond timestamp, level name and message, then
 * appends the record's stack trace when it carries a throwable.
 */
package cn.com.pelrara.publicinspectcd.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * 日志格式:时间 级别 消息,有异常时附堆栈.
 */
public class PelraraFormatter extends Formatter {

    @Override
    public String format(LogRecord record) {
        StringBuilder sb = new StringBuilder();
        // A new SimpleDateFormat is built per call, because instances of that class are not
        // thread-safe.
        sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(record.getMillis())));
        sb.append(' ').append(record.getLevel().getName()).append(' ');
        // formatMessage is the Formatter method that substitutes the record's parameters into its
        // message.
        sb.append(formatMessage(record)).append('\n');
        if (record.getThrown() != null) {
            StringWriter sw = new StringWriter();
            record.getThrown().printStackTrace(new PrintWriter(sw));
            sb.append(sw);
        }
        return sb.toString();
    }
}
