/*
 * Runs a job supplied by a listener on a background thread, then hands its result back in
 * onPostExecute on the UI thread. An indeterminate progress dialog is shown while the job runs,
 * but only if a non-empty message was set before execute(). The dialog is dismissed before the
 * listener receives the result.
 */
package cn.com.pelrara.publicinspectcd.asyn;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class BaseAsyn extends AsyncTask<Object, Object, Object> {

    private ProgressDialog dialog;
    private OnAysnListener onAysnListener;
    private String msg = "";
    private Context ctx;

    public BaseAsyn(Context ctx) {
        this.ctx = ctx;
    }

    public void setPreExecuteMsg(String msg) {
        this.msg = msg;
    }

    @Override
    protected void onPreExecute() {
        if (msg != null && !"".equals(msg)) {
            dialog = ProgressDialog.show(ctx, "请稍候...", msg, true);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Without a listener the task returns a fresh placeholder Object rather than null.
        return onAysnListener != null ? onAysnListener.doInBackground() : new Object();
    }

    @Override
    protected void onPostExecute(Object result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (onAysnListener != null) {
            onAysnListener.onPostExecute(result);
        }
    }

    public void setOnAysnListener(OnAysnListener onAysnListener) {
        this.onAysnListener = onAysnListener;
    }

    public interface OnAysnListener {
        public Object doInBackground();

        public void onPostExecute(Object result);
    }
}
