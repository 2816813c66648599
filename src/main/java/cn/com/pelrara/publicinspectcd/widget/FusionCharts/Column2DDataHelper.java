/*
 * Builds a data helper from the Column2D template under getPath() and calls removeSets before use.
 */
package cn.com.pelrara.publicinspectcd.widget.FusionCharts;

public class Column2DDataHelper extends FusionChartsDataHelper
{

	public Column2DDataHelper()
	{
		super(FusionCharts.getPath()+"Data/Column2D.xml");
		this.removeSets();
	}

}
