/*
 * Stores the theme index through ActivityHelper, giving 4 when none has been saved.
 */
package cn.com.pelrara.publicinspectcd.util.config;

public class AppSetting {
	public static final String THEME_INDEX = "theme_index";

	public static int getThemeColor() {
		return ActivityHelper.getIntShareData(THEME_INDEX, 4);
	}

	public static void setThemeColor(int themeIndex) {
		ActivityHelper.setIntShareData(THEME_INDEX, themeIndex);
	}
}
