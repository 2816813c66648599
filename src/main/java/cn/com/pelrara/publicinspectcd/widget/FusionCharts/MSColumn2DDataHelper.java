/*
 * Loads the MSColumn3D.xml template, then clears its datasets and categories for new series.
 */
package cn.com.pelrara.publicinspectcd.widget.FusionCharts;

public class MSColumn2DDataHelper extends FusionChartsDataHelper {

    public MSColumn2DDataHelper() {
        super(FusionCharts.getPath() + "Data/MSColumn3D.xml");
        removeDataSetsAndCatogories();
    }
}
