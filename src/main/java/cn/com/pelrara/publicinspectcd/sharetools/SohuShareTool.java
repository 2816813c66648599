/*
 * Shares text or a picture to a Sohu microblog account by sending a multipart POST to the statuses
 * upload endpoint. Each send method stores its input in fields, then `sendAndWait` runs the
 * matching runnable on a new thread and blocks until it ends. The runnables read the saved account
 * name and password from shared preferences, set them as preemptive Basic credentials on the one
 * shared `HttpClient`, and set `mSent` only when the server answers 200. Messages from the worker
 * thread go through `handler` so they are shown as toasts on the thread that built this object.
 */
package cn.com.pelrara.publicinspectcd.sharetools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.util.config.SysConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

/**
 * 搜狐微博分享工具实现
 */
public class SohuShareTool implements IShareTools {

	/**
	 * Keys and file name of the shared preferences that hold the saved account; `isAuth` and both
	 * runnables read the same entries.
	 */
	private static final String SOHU_USER_NAME = "sohu_user_name";
	private static final String SOHU_PASSWORD = "sohu_password";
	private static final String SHARE_PRE_NAME = "weibo_share_preference";
	
	public Context mContext = null;
	public HttpClient mHttpClient = null;
	public String mMsg = null;
	public String mPicPath = null;
	public String mUserName="" ;//用户名
	public String mPassword ="";//密码
	
	public  Boolean mIsAuth = false;//判断是不是已经验证成功  
	/**
	 * Written by the worker thread and read by `sendAndWait` after `join`, which makes the write
	 * visible to the caller.
	 */
	private Boolean mSent = false;//服务器是否已接受本次分享
	/**
	 * A no-argument `Handler` binds to the looper of the thread that runs the constructor, so the
	 * tool must be created on a thread with a looper for toasts to appear.
	 */
	private Handler handler = new Handler(){
		
	public void handleMessage(Message msg){
			
			Bundle bundle = msg.getData();
			String msgStr = bundle.getString("MSG");
			
			makeToast(msgStr);
		}
		
		
	}; 
	
	/**
	 * One client serves every send, and credentials are set again on its state before each
	 * request.
	 */
	public SohuShareTool(Context context) {
		mContext = context;
		mHttpClient = new HttpClient();
	}

	@Override
	public Boolean auth() {
		// Returns true as soon as the activity is started, without waiting for the user to finish
		// it.
		Intent intent = new Intent(mContext,SohuAuthActivity.class);
		mContext.startActivity(intent);
		return true;
	}

	public Boolean register() {
		return true;
	}

	void makeToast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}

	// Toast 须在主线程显示，由后台线程经 handler 转发
	private void sendToastMessage(String text) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("MSG", text);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public Boolean sendText(String text, String description, String title) {
		// Parts are joined with no separator, so ("a", "b", "c") becomes "abc", and a null part
		// becomes the text "null".
		mMsg = text + description + title;
		return sendAndWait(mTextRunnable);
	}

	// 在后台线程发送并等待结果
	private Boolean sendAndWait(Runnable runnable) {
		// Reset first, so a runnable that returns early, for example on an encoding or file error,
		// leaves the result false rather than carrying over a previous success.
		mSent = false;
		Thread thread = new Thread(runnable);
		thread.start();
		try {
			// Blocks the calling thread for the whole HTTP request.
			thread.join();
		} catch (InterruptedException e) {
			// The worker thread is not stopped here and can still set `mSent` after this returns.
			return false;
		}
		return mSent;
	}

	public Runnable mTextRunnable = new Runnable() {
		public void run() {
			// Same endpoint as the picture upload, but this path sends only a `status` part.
			String url = SysConfig.getURL("https://api.t.sohu.com/statuses/upload.xml");
			
			String msg = mMsg;
			// Unlike the picture path, this path does not check for empty credentials and sends
			// whatever the preferences hold, empty strings included.
			SharedPreferences sf = mContext.getSharedPreferences(SHARE_PRE_NAME, Context.MODE_PRIVATE);
			
			Boolean needAuthentication = true;
			
			if (needAuthentication) {
				// Preemptive mode sends the Basic credentials with the first request instead of
				// waiting for a 401 challenge.
				mHttpClient.getParams().setAuthenticationPreemptive(true);
				Credentials defaultcreds = new UsernamePasswordCredentials(
						sf.getString(SOHU_USER_NAME, ""), sf.getString(SOHU_PASSWORD, ""));
				// `ANY_HOST`, `ANY_PORT` and `ANY_REALM` make these credentials apply to every
				// request this client makes.
				mHttpClient.getState().setCredentials(
						new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT,
								AuthScope.ANY_REALM), defaultcreds);// 设置认证信息
			}

			PostMethod method = new PostMethod(url);
			if (needAuthentication) {
				method.setDoAuthentication(true);
			}
			//url编码

			try {
			
				// The status text is URL-encoded before it goes into the multipart part, so "a b"
				// is sent as "a+b".
				msg = URLEncoder.encode(msg,	"UTF-8");
			

			} catch (UnsupportedEncodingException e1) {
				// The send fails silently here; no toast is shown and the result stays false.
				return;
			}
			
			StringPart sp = new StringPart("status",msg);
			Part[] parts = {sp};
		
			MultipartRequestEntity mrp = new MultipartRequestEntity(parts,
					method.getParams());
			method.setRequestEntity(mrp);
			try {
				// Only status 200 counts as success; any other code, such as 201, leaves `mSent`
				// false.
				mSent = mHttpClient.executeMethod(method) == 200;
			} catch (HttpException e) {
				method.releaseConnection();
				return;
			} catch (IOException e) {
				method.releaseConnection();
				return;
			}

			method.releaseConnection();

		}
	};

	@Override
	public Boolean sendPic(String picPath, String description, String title) {
		mMsg = description + title;
		mPicPath = picPath;
		return sendAndWait(mPicRunnable);
	}

	public Runnable mPicRunnable = new Runnable() {
		public void run() {
			
			//获取搜狐微博账号信息
			SharedPreferences sf = mContext.getSharedPreferences(SHARE_PRE_NAME, Context.MODE_PRIVATE);	
			String username = sf.getString(SOHU_USER_NAME, "");
			String password =sf.getString(SOHU_PASSWORD, "");
			
			//如果没有设置默认搜狐微博账号信息
			if(username.equals("")&&password.equals("")){
				Message msg = new Message();
				 Bundle bundle = new Bundle();
				 bundle.putString("MSG","你还没有设置默认搜狐微博账号，请先设置微博账号");
				 msg.setData(bundle);
				 handler.sendMessage(msg);
				// Returns without sending, so `sendPic` reports false.
				return ;
			}
			
			String url = SysConfig.getURL("https://api.t.sohu.com/statuses/upload.xml");
			String msg = mMsg;
			Boolean needAuthentication = true;
			
			if (needAuthentication) {
				mHttpClient.getParams().setAuthenticationPreemptive(true);
				Credentials defaultcreds = new UsernamePasswordCredentials(
						username, password);
				mHttpClient.getState().setCredentials(
						new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT,
								AuthScope.ANY_REALM), defaultcreds);// 设置认证信息
			}

			PostMethod method = new PostMethod(url);
			if (needAuthentication) {
				method.setDoAuthentication(true);
			}
			//url编码

			try {
			
				msg = URLEncoder.encode(msg,	"UTF-8");
			

			} catch (UnsupportedEncodingException e1) {
				return;
			}
			

			File file = null;
			String state = Environment.getExternalStorageState();
			// The file object is built only when external storage is mounted; otherwise the method
			// returns with no toast.
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				file = new File(mPicPath);
			}
			if (file == null) {
				return;
			}

			StringPart sp = new StringPart("status", msg);
			FilePart fp;
			try {
				// `FilePart` fails with `FileNotFoundException` when the path does not exist,
				// which ends the send with a false result.
				fp = new FilePart("pic", file.getName(), file,
						"application/octet-stream", "UTF-8");
			} catch (FileNotFoundException e1) {
				return;
			}

			// Sends the file bytes unencoded in the multipart body.
			fp.setTransferEncoding("binary");

			Part[] parts = { sp, fp };
		
			MultipartRequestEntity mrp = new MultipartRequestEntity(parts,
					method.getParams());
			method.setRequestEntity(mrp);
			try {
				mSent = mHttpClient.executeMethod(method) == 200;
			} catch (HttpException e) {
				// Shown through the handler because this code runs on the worker thread.
				sendToastMessage("发送失败");
				method.releaseConnection();
				return ;
			} catch (IOException e) {
				sendToastMessage("发送失败");
				method.releaseConnection();
				return ;
			}
			
			method.releaseConnection();

		}
	};

	@Override
	public Boolean sendAudio(String audioPath, String description, String title) {
		// Audio and video are not sent; both methods report true without doing anything.
		return true;
	}

	@Override
	public Boolean sendVideo(String videoPath, String description, String title) {
		return true;
	}
	
	@Override
	public Boolean isAuth() {
		//获取搜狐微博账号信息
		SharedPreferences sf = mContext.getSharedPreferences(SHARE_PRE_NAME, Context.MODE_PRIVATE);	
		String username = sf.getString(SOHU_USER_NAME, "");
		String password =sf.getString(SOHU_PASSWORD, "");
		
		// Reports an account as set when either the name or the password is non-empty.
		if(username.equals("")&&password.equals("")){
			return false;
		}
		
		
		return true;

	}

}
