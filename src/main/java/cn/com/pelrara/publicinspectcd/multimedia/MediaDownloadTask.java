/*
 * Downloads one media file in the background behind a progress dialog and reports the outcome to
 * optional listeners. execute takes the request parameter first and the local save path second.
 * doInBackground skips the network when that path already exists, and otherwise calls the static
 * download, whose boolean onPostExecute turns into a success or fail callback. setPreViewTitle and
 * both listener setters must be called before execute, since onPreExecute reads the title and the
 * listeners are read when the task ends.
 */
package cn.com.pelrara.publicinspectcd.multimedia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import cn.com.pelrara.publicinspectcd.util.FileUtil;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;

import java.io.File;

public class MediaDownloadTask extends AsyncTask<String, Void, Boolean> {
	public interface OnDownloadSuccessListener{
		public void doWhenDownloadSuccess();
	}
	
	public interface OnDownloadFailListener{
		public void doWhenDownloadFail();
	}
	private OnDownloadSuccessListener onDownloadSuccessListener;
	private OnDownloadFailListener onDownloadFailListener;
	private String msg = "正在下载多媒体";
	private Context mContext;
	ProgressDialog dialog;
	public MediaDownloadTask(Context context){
		mContext = context;
	}
	public void setPreViewTitle(String s){
		msg = s;
	}
	@Override
	protected void onPreExecute() {
		// Cancelling the dialog cancels the task; AsyncTask then calls onCancelled instead of
		// onPostExecute, so neither listener fires.
		dialog = ProgressDialog.show(mContext, msg, "请稍候...", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancel(true);
            }
        });
	}

	@Override
	protected Boolean doInBackground(String... url) {
		//如果文件已经存在，不需要下载，直接返回
		if(new File(url[1]).exists())
			return true;
		//需要下载
		return download(url[0], url[1]);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		dialog.dismiss();
        if(result){
        	if(onDownloadSuccessListener != null)
        		onDownloadSuccessListener.doWhenDownloadSuccess();
        }else{
        	if(onDownloadFailListener != null)
        		onDownloadFailListener.doWhenDownloadFail();
        }
	}
	
	public void setOnDownloadSuccessListener(OnDownloadSuccessListener onDownloadSuccessListener){
		this.onDownloadSuccessListener = onDownloadSuccessListener;
	}
	
	public void setOnDownloadFailListener(OnDownloadFailListener onDownloadFailListener){
		this.onDownloadFailListener = onDownloadFailListener;
	}
	/**
	 * 从网络下载多媒体数据，并写入文件
	 * @param httpParam 请求参数
	 * @param saveToFileName 本地文件的完整路径,由调用者定义
	 */
	public static boolean download(String httpParam, String saveToFileName) {
		String TAG = "[MultimediaListDAO]";
		Logger.debug(TAG, "[download]httpParam="+httpParam);
		byte[] bytResult = null;
        // Stays false unless the response has at least two bytes and save2File reports success.
        // Null, empty and one-byte responses, and any exception, all end as false after a log
        // line.
        boolean result = false;//最后返回的结果
        try{
	        bytResult = DataAccessFacade.getInstance().getData(httpParam);
	
	        if(bytResult == null || bytResult.length <= 0){
	        	Logger.warn(TAG, "因网络问题, 下载多媒体失败.");
	        }else{
	        	if(bytResult.length == 1){
	        		//只返回1个字节时,为服务端错误
	        		Logger.warn(TAG, "下载多媒体失败, 服务端错误.");
	        	}else{
	        		//注：调用本方法的时候，需要判断文件是否已经存在
	        		Log.i(TAG, "文件下载HTTP:" + httpParam + "文件存储" + saveToFileName);
	        		result = FileUtil.save2File(bytResult, saveToFileName);
	        	}
	        }
        }catch(Exception e){
        	Logger.error(TAG, "[download]下载多媒体时异常，" + e.getMessage());
        }
        return result;
	}
}
