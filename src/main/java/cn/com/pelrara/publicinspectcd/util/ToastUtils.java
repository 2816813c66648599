package cn.com.pelrara.publicinspectcd.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示.
 */
public class ToastUtils {

    private ToastUtils() {
    }

    public static void showLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
