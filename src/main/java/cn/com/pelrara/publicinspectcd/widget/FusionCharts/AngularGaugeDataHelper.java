/*
 * Loads the AngularGauge data template from the chart asset folder and writes a value into the
 * value attribute of its first dial element.
 */
package cn.com.pelrara.publicinspectcd.widget.FusionCharts;

import org.w3c.dom.Element;

public class AngularGaugeDataHelper extends FusionChartsDataHelper
{

	public AngularGaugeDataHelper()
	{
		super(FusionCharts.getPath()+"Data/AngularGauge.xml");
	}

	public void setValue(String val)
	{
	    Element dial = (Element) this.data.getElementsByTagName("dial").item(0);
	    dial.setAttribute("value", val);
	}

}
