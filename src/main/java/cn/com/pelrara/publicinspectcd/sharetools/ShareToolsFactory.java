/*
 * Creates the share tool for a numeric channel code, building a new instance on each call.
 */
package cn.com.pelrara.publicinspectcd.sharetools;

import android.content.Context;

/**
 * 分享工具工厂：1 微信，2 新浪微博，3 腾讯微博，4 搜狐微博.
 */
public class ShareToolsFactory {

	public static IShareTools createShareTools(Context context, int type) {
		switch (type) {
		case 1:
			return new WeixinShareTool(context);
		case 2:
			return new SinaShareTool();
		case 3:
			return new QQShareTool(context);
		case 4:
			return new SohuShareTool(context);
		// Any other code gives null, so callers must check before use.
		default:
			return null;
		}
	}

	/** 新浪微博分享暂未开放：从不授权，也不发送. */
	private static class SinaShareTool implements IShareTools {
		/**
		 * Every method returns false, so callers see this channel as unavailable.
		 */
		public Boolean auth() {
			return false;
		}
		public Boolean isAuth() {
			return false;
		}
		public Boolean sendText(String text, String description, String title) {
			return false;
		}
		public Boolean sendPic(String picPath, String description, String title) {
			return false;
		}
		public Boolean sendAudio(String audioPath, String description, String title) {
			return false;
		}
		public Boolean sendVideo(String videoPath, String description, String title) {
			return false;
		}
	}
}
