package cn.com.pelrara.publicinspectcd.sharetools;

import android.content.Context;
import android.widget.Toast;

import com.tencent.weibo.sdk.android.api.util.Util;

/**
 * 腾讯微博分享工具.
 * The Tencent weibo sign-in and share service can't be had here (see stubs/com/tencent/weibo): the tool is
 * authorised only when an ACCESS_TOKEN is stored, auth() cannot sign in, and no send reports success.
 */
public class QQShareTool implements IShareTools {

	private static final String ACCESS_TOKEN = "ACCESS_TOKEN";
	private Context mContext;

	public QQShareTool(Context context) {
		mContext = context;
	}

	private void makeToast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public Boolean auth() {
		makeToast("腾讯微博授权服务不可用");
		return false;
	}

	@Override
	public Boolean isAuth() {
		String token = Util.getSharePersistent(mContext, ACCESS_TOKEN);
		return token != null && !"".equals(token);
	}

	private Boolean send() {
		if (!isAuth()) {
			makeToast("腾讯微博未授权");
			return false;
		}
		makeToast("腾讯微博服务不可用");
		return false;
	}

	@Override
	public Boolean sendText(String text, String description, String title) {
		return send();
	}

	@Override
	public Boolean sendPic(String picPath, String description, String title) {
		return send();
	}

	@Override
	public Boolean sendAudio(String audioPath, String description, String title) {
		return send();
	}

	@Override
	public Boolean sendVideo(String videoPath, String description, String title) {
		return send();
	}

	/** 注销授权监听：auth() 不注册任何监听，无需释放. */
	public void unRegersterAuth() {
	}
}
