/*
 * Lazily creates one shared Logger named for the app package with no resource bundle; getInstance
 * is synchronized so concurrent first calls still create a single instance.
 */
package cn.com.pelrara.publicinspectcd.util.logging;

import java.util.logging.Logger;

/**
 * 重新定义日志处理辅助类
 */
public class PelraraLogger extends Logger {
    private static PelraraLogger instance = null;

    protected PelraraLogger(String name, String resourceBundleName) {
        super(name, resourceBundleName);
    }

    public static synchronized PelraraLogger getInstance() {
        if (instance == null) {
            instance = new PelraraLogger("cn.com.pelrara.publicinspectcd", null);
        }
        return instance;
    }
}
