/*
 * Defines four custom java.util.logging levels ordered ERROR 980 > WARN 880 > INFO 650 > DEBUG
 * 620; handlers and loggers filter by comparing these integers.
 */
package cn.com.pelrara.publicinspectcd.util.logging;

import java.util.logging.Level;

public class PelraraLevel extends Level{

	public static final Level ERROR = new PelraraLevel("ERROR", 980);//错误,最高
    public static final Level WARN = new PelraraLevel("WARN", 880);//警告
    public static final Level INFO = new PelraraLevel("INFO", 650);//信息
	public static final Level DEBUG = new PelraraLevel("DEBUG", 620);//调试,最低
	
	protected PelraraLevel(String name, int value) {
		super(name, value);
		
	}
}
