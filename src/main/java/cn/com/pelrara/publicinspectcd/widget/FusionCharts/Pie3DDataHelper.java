/*
 * Loads the Pie2D.xml template and clears its top-level set elements for new slices.
 */
package cn.com.pelrara.publicinspectcd.widget.FusionCharts;

public class Pie3DDataHelper extends FusionChartsDataHelper {

    public Pie3DDataHelper() {
        super(FusionCharts.getPath() + "Data/Pie2D.xml");
        removeSets();
    }
}
