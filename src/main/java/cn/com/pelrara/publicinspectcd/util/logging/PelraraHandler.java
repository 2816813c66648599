/*
 * Appends each loggable record to a log file named for the day of the record's own timestamp, in
 * the log directory, creating the directory when missing. Text comes from the attached formatter,
 * or the raw message plus a newline when none is set. publish is synchronized, so records sent to
 * one handler are written one after another, never interleaved. The file is opened in append mode
 * and closed again for every record, so flush and close have nothing to do. Formatting, write and
 * close failures go to reportError with their ErrorManager code.
 */
package cn.com.pelrara.publicinspectcd.util.logging;

import cn.com.pelrara.publicinspectcd.util.constance.Directory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * 将日志追加写入日志目录下按日期命名的文件(yyyy-MM-dd.log).
 */
public class PelraraHandler extends Handler {

    @Override
    public synchronized void publish(LogRecord record) {
        if (!isLoggable(record)) {
            return;
        }
        String text;
        try {
            // Without a formatter the raw message is written as is, with no time or level and no
            // parameter substitution.
            text = getFormatter() != null ? getFormatter().format(record) : record.getMessage() + "\n";
        } catch (Exception e) {
            // A record that fails to format is dropped before any file is touched.
            reportError(null, e, ErrorManager.FORMAT_FAILURE);
            return;
        }
        File dir = new File(Directory.DIR_LOG.toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name comes from the record's time, not the current time, so a record stamped
        // 23:59:59.999 goes to that day's file even if it is written after midnight.
        String name = new SimpleDateFormat("yyyy-MM-dd").format(new Date(record.getMillis())) + ".log";
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(new File(dir, name), true), "UTF-8");
            writer.write(text);
        } catch (IOException e) {
            reportError(null, e, ErrorManager.WRITE_FAILURE);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    reportError(null, e, ErrorManager.CLOSE_FAILURE);
                }
            }
        }
    }

    /** 每条日志写完即关闭文件,无需刷新 */
    @Override
    public void flush() {
    }

    /**
     * Nothing stays open between records, so there is nothing to release.
     */
    @Override
    public void close() {
    }
}
