/*
 * Declares only a log tag constant and has no behavior.
 */
package cn.com.pelrara.publicinspectcd.util.config;

public class ConfigDAO 
{	
	private static final String TAG = "[HomeDAO]";
}
