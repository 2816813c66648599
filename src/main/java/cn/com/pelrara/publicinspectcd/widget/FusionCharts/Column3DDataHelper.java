/*
 * Builds a data helper from Data/Column2D.xml under getPath() and calls removeSets before use.
 */
package cn.com.pelrara.publicinspectcd.widget.FusionCharts;

public class Column3DDataHelper extends FusionChartsDataHelper
{

	public Column3DDataHelper()
	{
		super(FusionCharts.getPath()+"Data/Column2D.xml");
		this.removeSets();
	}

}
