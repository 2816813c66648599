/*
 * Shares text and pictures by handing ACTION_SEND intents straight to the installed WeChat client.
 * The constructor creates the IWXAPI once, and auth registers the app with it. isAuth only checks
 * that the client is installed, and send checks the same before starting the activity. Audio and
 * video always return false.
 */
package cn.com.pelrara.publicinspectcd.sharetools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * 微信分享工具：把文本或图片交给本机已安装的微信客户端.
 */
public class WeixinShareTool implements IShareTools {

	private static final String APP_ID = "cn.com.pelrara.publicinspectcd";
	/** 微信客户端包名 */
	private static final String WX_PACKAGE = "com.tencent.mm";
	private Context mContext;
	private IWXAPI mApi;

	public WeixinShareTool(Context context) {
		mContext = context;
		mApi = WXAPIFactory.createWXAPI(context, APP_ID);
	}

	public IWXAPI getAPI() {
		return mApi;
	}

	/** 向微信注册本应用 */
	public boolean register() {
		return mApi.registerApp(APP_ID);
	}

	@Override
	public Boolean auth() {
		return register();
	}

	@Override
	public Boolean isAuth() {
		// True means the client is installed, not that the app is registered.
		return mApi.isWXAppInstalled();
	}

	private Boolean send(Intent intent) {
		if (!mApi.isWXAppInstalled()) {
			return false;
		}
		// Pinning the package skips the chooser and sends only to WeChat.
		intent.setPackage(WX_PACKAGE);
		// Needed because mContext may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public Boolean sendText(String text, String description, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return send(intent);
	}

	@Override
	public Boolean sendPic(String picPath, String description, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, description);
		// A file: URI of the path as given; the file's existence is not checked.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(picPath)));
		return send(intent);
	}

	@Override
	public Boolean sendAudio(String audioPath, String description, String title) {
		return false;
	}

	@Override
	public Boolean sendVideo(String videoPath, String description, String title) {
		return false;
	}
}
