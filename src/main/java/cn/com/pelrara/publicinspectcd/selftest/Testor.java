/*
 * Base type for self-test checks. Each subclass's doTest returns a map keyed by the shared label
 * constants below, with the status entry holding either OK or FAIL.
 */
package cn.com.pelrara.publicinspectcd.selftest;

import java.util.HashMap;

/**
 * Testor:测试类 抽象类
*/
public abstract class Testor
{
	/**
	 * doTest:该方法主要完成某一检测功能的实现
	 */
	public abstract  HashMap<String, String> doTest();
	
	public static final String OBJECT = "检测对象";
	public static final String STATUS = "状态";
	public static final String OK = "正常";
	public static final String FAIL = "异常";
	public static final String SERVER_ADDRESS = "服务器地址";
}
