package cn.com.pelrara.publicinspectcd.home;

/**
 * These codes are static but not final, so an assignment anywhere changes them for every caller.
 */
public class ActionType {
	public static int SCAN_NEWS=1;//查看
	public static int SET_TOP=2;//置顶
	public static int GIVE_GOOD =3;//点赞
	public static int COMMENT=4;//评论
}
