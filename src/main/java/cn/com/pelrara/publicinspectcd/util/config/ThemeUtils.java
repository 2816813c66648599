/*
 * Lists the title-bar colour choices as a table indexed by the saved theme number.
 */
package cn.com.pelrara.publicinspectcd.util.config;

import cn.com.pelrara.publicinspectcd.R;

/**
 * 主题颜色表:每行一个主题,第0列为标题栏颜色资源.序号保存在AppSetting中(默认4).
 */
public class ThemeUtils {

    /**
     * There are nine rows of one column each, so a theme n is read as [n][0]. An index outside 0
     * to 8 throws ArrayIndexOutOfBoundsException.
     */
    public static int[][] themeColorArr = {
        { R.color.md_red_500 },
        { R.color.md_deep_orange_500 },
        { R.color.md_green_600 },
        { R.color.md_teal_500 },
        { R.color.md_blue_500 },
        { R.color.md_indigo_500 },
        { R.color.md_purple_500 },
        { R.color.md_brown_500 },
        { R.color.md_blue_grey_500 },
    };
}
