/*
 * Common contract for share channels; every method returns a Boolean, and WeixinShareTool,
 * QQShareTool and the factory's Sina tool give false when the action cannot be carried out.
 */
package cn.com.pelrara.publicinspectcd.sharetools;

/**
 * 分享工具接口：授权与分享文本、图片、音频、视频.
 */
public interface IShareTools {

	/** 发起授权 */
	Boolean auth();

	/** 是否已授权 */
	Boolean isAuth();

	Boolean sendText(String text, String description, String title);

	Boolean sendPic(String picPath, String description, String title);

	Boolean sendAudio(String audioPath, String description, String title);

	Boolean sendVideo(String videoPath, String description, String title);
}
