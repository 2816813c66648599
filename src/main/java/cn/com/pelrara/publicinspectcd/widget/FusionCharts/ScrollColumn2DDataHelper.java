/*
 * Loads the ScrollColumn2D.xml template, then clears its datasets and categories for new series.
 */
package cn.com.pelrara.publicinspectcd.widget.FusionCharts;

public class ScrollColumn2DDataHelper extends FusionChartsDataHelper {

    public ScrollColumn2DDataHelper() {
        super(FusionCharts.getPath() + "Data/ScrollColumn2D.xml");
        removeDataSetsAndCatogories();
    }
}
