/*
 * Loads the Pie2D.xml template and clears its top-level set elements for new slices.
 */
package cn.com.pelrara.publicinspectcd.widget.FusionCharts;

public class Pie2DDataHelper extends FusionChartsDataHelper {

    public Pie2DDataHelper() {
        super(FusionCharts.getPath() + "Data/Pie2D.xml");
        removeSets();
    }
}
