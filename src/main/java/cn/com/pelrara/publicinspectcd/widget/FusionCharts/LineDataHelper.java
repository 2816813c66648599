/*
 * Loads the Line.xml template and clears its top-level set elements for new data.
 */
package cn.com.pelrara.publicinspectcd.widget.FusionCharts;

public class LineDataHelper extends FusionChartsDataHelper {

    public LineDataHelper() {
        super(FusionCharts.getPath() + "Data/Line.xml");
        removeSets();
    }
}
