/*
 * Loads the MSLine.xml template, then clears its datasets and categories for new series.
 */
package cn.com.pelrara.publicinspectcd.widget.FusionCharts;

public class MSLineDataHelper extends FusionChartsDataHelper {

    public MSLineDataHelper() {
        super(FusionCharts.getPath() + "Data/MSLine.xml");
        removeDataSetsAndCatogories();
    }
}
