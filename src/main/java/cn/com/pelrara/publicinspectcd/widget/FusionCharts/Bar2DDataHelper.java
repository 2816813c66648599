/*
 * Builds a data helper from the Bar2D template under getPath() and calls removeSets before use.
 */
package cn.com.pelrara.publicinspectcd.widget.FusionCharts;

public class Bar2DDataHelper extends FusionChartsDataHelper
{

	public Bar2DDataHelper()
	{
		super(FusionCharts.getPath()+"Data/Bar2D.xml");
		this.removeSets();
	}

}
