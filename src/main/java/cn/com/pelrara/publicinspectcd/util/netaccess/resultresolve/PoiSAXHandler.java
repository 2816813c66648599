/*
 * Two SAX handlers read POI XML responses and share the static helper that switches off external
 * entities and external DTD loading. POINumsSAXHandler joins the text of count tags N0 to N8
 * within a row into one comma-separated string. POIDataSAXHandler builds a PublicPOIBO for each
 * row and appends it to a list the caller supplies. Both track the current tag in preTag, which is
 * set at each start tag and cleared at each end tag, so text lying between elements is never
 * applied to a field.
 */
package cn.com.pelrara.publicinspectcd.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspectcd.data.PublicPOIBO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.XmlHelper;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * @说明 POI的SAX数据解析类
 * 
 */
public class PoiSAXHandler {

	/**
	 * Each feature is set on its own inside a try, so a parser lacking one feature still gets the
	 * others and parsing proceeds.
	 */
	private static void disableExternalEntities(SAXParserFactory factory) {
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features) {
			try {
				factory.setFeature(feature, false);
			} catch (Exception e) {
				// feature not supported by this parser implementation
			}
		}
	}

	/**
	 * 
	 * @说明 POI各种类型数量信息的解析
	 * 
	 */
	public static class POINumsSAXHandler extends DefaultHandler implements
			IBoListAssemler {
		/**
		 * Holds the joined string of the last row that closed; it stays null if no row element
		 * ends, and keeps its old value across calls on the same instance.
		 */
		private String res;// 结果数据为各类型数量信息 用逗号隔开
		private StringBuilder tempVar;
		private String preTag = null;
		/**
		 * Stays true from a start tag until that element's first text chunk, so a comma is written
		 * only before the first chunk and split text is not broken up by extra commas.
		 */
		private boolean tagFirstText = false;
		private String TAG = "[POINumsSAXHandler]";

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (preTag != null) {
				String content = XmlHelper
						.ParseEnityToChar(new String(ch, start, length));
				// Example: <row><N0>3</N0><N1>5</N1><N2>0</N2></row> yields "3,5,0"; N0 never gets
				// a comma because it is expected first, and an empty <N1></N1> adds neither text
				// nor comma, giving "3,0".
				String sep = tagFirstText ? "," : "";
				tagFirstText = false;
				if ("N0".equalsIgnoreCase(preTag)) {// 组装POI数量信息
					tempVar.append(content);
				} else if ("N1".equalsIgnoreCase(preTag)) {
					tempVar.append(sep + content);
				} else if ("N2".equalsIgnoreCase(preTag)) {
					tempVar.append(sep + content);
				} else if ("N3".equalsIgnoreCase(preTag)) {
					tempVar.append(sep + content);
				} else if ("N4".equalsIgnoreCase(preTag)) {
					tempVar.append(sep + content);
				} else if ("N5".equalsIgnoreCase(preTag)) {
					tempVar.append(sep + content);
				} else if ("N6".equalsIgnoreCase(preTag)) {
					tempVar.append(sep + content);
				} else if ("N7".equalsIgnoreCase(preTag)) {
					tempVar.append(sep + content);
				} else if ("N8".equalsIgnoreCase(preTag)) {
					tempVar.append(sep + content);
				}

			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (qName.equalsIgnoreCase("row")) {// 拿到组装好的数据
				res = tempVar.toString();
			}
			preTag = null;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (qName.equalsIgnoreCase("row")) {
				// tempVar exists only after a row starts, so count tags must sit inside a row.
				tempVar = new StringBuilder();
			}
			preTag = qName;
			tagFirstText = true;
		}

		public String getRes() {
			return res;
		}

		/**
		 * On success the joined string is wrapped in a one-element list, so a response with no row
		 * gives a list holding null or the previous string; any exception gives null.
		 */
		public List<?> getBoList(String resStr) {
			List<String> boRes = new ArrayList<String>();
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				disableExternalEntities(factory);
				SAXParser parser = factory.newSAXParser();
				parser.parse(new InputSource(new StringReader(resStr)), this);
				boRes.add(res);
			} catch (Exception e) {
				Logger.error(TAG, "[parseChengGuanCaseNum]xml=" + resStr, e);
				boRes = null;
			}
			return boRes;
		}

	}

	/**
	 * 
	 * @说明 POI数据信息的解析
	 * 
	 */
	public static class POIDataSAXHandler extends DefaultHandler implements
			IBoListAssemler {
		/**
		 * Caller-owned list that finished POIs are appended to and that getBoList returns; it must
		 * be non-null before parsing starts.
		 */
		private List<OverlayItem> itemList;
		private PublicPOIBO poi;
		private String TAG = "[POIDataSAXHandler]";
		private String preTag = null;
		/**
		 * Reused buffer for the current element's text, cleared at every start tag.
		 */
		private StringBuilder text = new StringBuilder();

		public POIDataSAXHandler(List<OverlayItem> itemList) {
			this.itemList = itemList;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Each characters call sets the field from the element's text gathered so far.
			if (preTag != null) {
				// Appending before decoding means a value split across calls is complete on the
				// last call: "Road " then "5" leaves the address as "Road 5".
				text.append(ch, start, length);
				String content = XmlHelper
						.ParseEnityToChar(text.toString());
				if ("PID".equalsIgnoreCase(preTag)) {// POI的id信息
					poi.setPOIID(content);
				} else if ("PN".equalsIgnoreCase(preTag)) {// POI名称
					poi.setPOIName(content);
				} else if ("PT".equalsIgnoreCase(preTag)) {// POI类型信息
					// PT passes -1 as its fallback argument, while LAT, LON and TT pass 0.
					poi.setPOIType(TypeConvert.parseInt(content, -1));
				} else if ("LAT".equalsIgnoreCase(preTag)) {// POI的纬度信息
					poi.setLatitude(TypeConvert.parseDouble(content, 0));
				} else if ("LON".equalsIgnoreCase(preTag)) {// POI的经度信息
					poi.setLongitude(TypeConvert.parseDouble(content, 0));
				} else if ("ADR".equalsIgnoreCase(preTag)) {// POI地址信息
					poi.setAddress(content);
				} else if ("SD".equalsIgnoreCase(preTag)) {// POI盒子里面的 简单描述信息
					poi.setSimpleDesp(content);
				} else if ("BT".equalsIgnoreCase(preTag)) {// POI对应的单位信息
					poi.setBelongTO(content);
				} else if ("P".equalsIgnoreCase(preTag)) {// POI对应的联系方式信息
					poi.setPhoneNum(content);
				} else if ("M".equalsIgnoreCase(preTag)) {// POI对应的多媒体路径信息
					poi.setMediaPath(content);
				} else if ("LUT".equalsIgnoreCase(preTag)) {// POI最后更新日期信息
					poi.setLastUpdateTime(content);
				} else if ("DD".equalsIgnoreCase(preTag)) {// POI具体详情描述信息
					poi.setDetailDesp(content);
					// 以下是公厕的数据信息
				} else if ("TT".equalsIgnoreCase(preTag)) {// 公厕的类型信息
					poi.setToiletType(TypeConvert.parseInt(content, 0));
				}
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (qName.equalsIgnoreCase("row")) {
				// The GeoPoint is built only at row end, after LAT and LON have both been read,
				// from their values truncated to int; a latitude of 30.66 gives 30.
				poi.setGeoPoint(new GeoPoint((int) poi.getLatitude(),
						(int) poi.getLongitude()));
				itemList.add(poi);
				// The multimedia data is made on the same object after it is already in the list,
				// and only when M supplied a path.
				if (poi.getMediaPath() != null) {

					poi.makeMutiMediaBo();
				}
			}
			preTag = null;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// Field tags must appear inside a row, since poi is created only here.
			if (qName.equalsIgnoreCase("row")) {
				poi = new PublicPOIBO();
			}
			preTag = qName;
			text.setLength(0);
		}

		/**
		 * Returns the caller's list after a full parse, or null if setup or parsing throws; POIs
		 * added before the error remain in the caller's list.
		 */
		public List<?> getBoList(String resStr) {
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				disableExternalEntities(factory);
				SAXParser parser = factory.newSAXParser();
				parser.parse(new InputSource(new StringReader(resStr)), this);
			} catch (Exception e) {
				Logger.error(TAG, "[parseChengGuanCaseData]xml=" + resStr, e);
				return null;
			}
			return itemList;
		}
	}

}
