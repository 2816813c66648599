/*
 * Loads the ScrollLine2D.xml template, then clears its datasets and categories for new series.
 */
package cn.com.pelrara.publicinspectcd.widget.FusionCharts;

public class ScrollLine2DDataHelper extends FusionChartsDataHelper {

    public ScrollLine2DDataHelper() {
        super(FusionCharts.getPath() + "Data/ScrollLine2D.xml");
        removeDataSetsAndCatogories();
    }
}
