/*
 * Shows Android alert dialogs, either with a single confirm button or with confirm and cancel
 * buttons. Each dialog is built through AlertDialog.Builder on the given Context and shown at
 * once. The single-button variants label the button with the R.string.button_positive resource and
 * pass the caller's listener through. The two-button variant records clicks of its default
 * listeners in a static field shared by every call.
 */
package cn.com.pelrara.publicinspectcd.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.com.pelrara.publicinspectcd.R;

/**
 * 系统提示框。
 */
public class MessageBox {
    //类名。
    private static final String TAG = "[MessageBox]";

    /**
     * 弹出带确定按钮的信息提示对话框。
     *
     * @param context Activity上下文。
     * @param message 提示内容。
     */
    public static void showMessage(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setNeutralButton(R.string.button_positive, null).create().show();
    }

    public static void showMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(R.string.button_positive, null).create().show();
    }

    /**
     * 弹出带确定按钮的信息提示对话框。
     *
     * @param context Activity上下文。
     * @param message 提示内容。
     * @param okBtn   确定按钮点击事件策略。
     */
    public static void showMessage(Context context, String message, DialogInterface.OnClickListener okBtn) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setNeutralButton(R.string.button_positive, okBtn).create().show();
    }

    /**
     * 弹出带确定按钮的信息提示对话框。
     *
     * @param context Activity上下文。
     * @param title   标题。
     * @param message 提示内容。
     * @param okBtn   按钮点击事件策略。
     */
    public static AlertDialog showMessageDialog(Context context, String title, String message, DialogInterface.OnClickListener okBtn) {

        // Without a caller listener, the default one only dismisses, so the dialog returned to the
        // caller still closes on click.
        if (okBtn == null) {
            okBtn = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            };
        }

        // Only a null title falls back to the fixed prompt title; an empty string is kept as
        // given.
        if (title == null) {
            title = "提示";
        }

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(R.string.button_positive, okBtn).create();

        // The dialog is returned after show() so the caller can dismiss or inspect it later.
        dialog.show();

        return dialog;
    }

    /**
     * Shared by every call of the two-button showMessage and written only by its default
     * listeners: true on confirm, false on cancel.
     */
    private static boolean result;

    /**
     * 弹出带(确定/取消)两个按钮的信息提示对话框。
     *
     * @param context   Activity上下文。
     * @param message   提示内容。
     * @param okBtn     确定按钮点击事件策略。
     * @param cancelBtn 取消按钮点击事件策略。
     * @return
     */
    public static boolean showMessage(Context context, String message,
                                      DialogInterface.OnClickListener okBtn,
                                      DialogInterface.OnClickListener cancelBtn) {
        // Default listeners are installed only when the caller passes null, so caller-supplied
        // listeners never change result.
        if (okBtn == null) {
            okBtn = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    result = true;
                }
            };
        }

        if (cancelBtn == null) {
            cancelBtn = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    result = false;
                }
            };
        }

        // Building or showing the dialog can throw, for example with a Context that cannot host a
        // window; the error is logged and the method still returns result.
        try {
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage(message)
                    .setPositiveButton("确定", okBtn)
                    .setNegativeButton("取消", cancelBtn).create().show();

        } catch (Exception ex) {
            Logger.error(TAG, "弹出带确定和取消按钮的信息确认框时异常：", ex);
        }
        // show() returns without waiting for a click, so this returns whatever result holds at
        // this moment.
        return result;
    }

}
