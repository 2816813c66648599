package cn.com.pelrara.publicinspectcd.serverprovider;

/**
 * server_mode is mutable and holds SERVER_PERVIDER_LIST (0) or SERVER_LIST (1).
 */
public class ServerConstance
{
	//服务接口模式 0:服务提供者分类列表 1：服务列表
	public static int server_mode=0;
	//0:服务提供者分类列表
	public final static int SERVER_PERVIDER_LIST=0;
	//1：服务列表
	public final static int SERVER_LIST=1;
}
