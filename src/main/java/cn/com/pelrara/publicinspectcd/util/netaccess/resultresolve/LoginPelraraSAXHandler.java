/*
 * Parses the XML of a login response with SAX into three results: update items, cities and system
 * configuration pairs. Each row element can hold fields of all three kinds. startElement creates a
 * fresh update item and city and clears the pending config pair, endElement fills them by tag
 * name, and at row end each is kept only if its key fields are non-empty. getBoList runs the parse
 * and returns a list whose positions 0, 1 and 2 hold the update list, the city list and the config
 * map.
 */
package cn.com.pelrara.publicinspectcd.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspectcd.home.ChooseCityActivity;
import cn.com.pelrara.publicinspectcd.update.UpdateItemBO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.XmlHelper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * 这个类主要作用用于登录后，平台则默认下发一些与登录无关的数据：版本升级信息、城市列表和系统配置
 * 
 */
public class LoginPelraraSAXHandler extends DefaultHandler implements
		IBoListAssemler {
	private static final String TAG = "LoginPelraraSAXHandler";
	private List<UpdateItemBO> myList = new ArrayList<UpdateItemBO>();
	private List<ChooseCityActivity.CityBo> mCityList = new ArrayList<ChooseCityActivity.CityBo>();
	private Map<String, String> sysConfig = new HashMap<String, String>();
	/**
	 * Outer result, filled only after a successful parse; because it is a field, a second
	 * getBoList call on the same instance appends three more entries pointing at the same growing
	 * collections.
	 */
	private List<Object> myRes = new ArrayList<Object>();
	// 临时信息集
	private UpdateItemBO updateBo;
	private ChooseCityActivity.CityBo myCity;
	/**
	 * Key and value of the row's config entry; both are reset to null at each row start so a row
	 * without CFGN or CFGV cannot reuse an earlier row's pair.
	 */
	private String configKey;
	private String configValue;
	private StringBuilder val;

	public LoginPelraraSAXHandler() {
		this.myList = new ArrayList<UpdateItemBO>();
	}

	public List<?> getBoList(String resStr) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			disableExternalEntities(factory);
			SAXParser parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(resStr)), this);
			myRes.add(myList);
			myRes.add(mCityList);
			myRes.add(sysConfig);
		} catch (Exception e) {
			Logger.error(TAG, "[UpdateItems]xml=" + resStr, e);
			// Any failure returns null rather than a partial result, although rows parsed before
			// it remain in the collections.
			return null;
		}
		return myRes;
	}

	/**
	 * Applies the same external-entity and external-DTD switches as the other handlers, each one
	 * separately so an unsupported feature does not stop the rest.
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

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (val != null) {
			val.append(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equalsIgnoreCase("row")) {
			// A row counts as an update item only when FN gave a non-empty name, and as a city
			// only when CC gave a non-empty code; one row can yield both.
			if (updateBo.getName() != null && !updateBo.getName().equals("")) {
				myList.add(updateBo);
			}
			if(myCity.getCityCode() !=null && !myCity.getCityCode().equals("")){
				mCityList.add(myCity);
			}
			// Both key and value must be non-empty; a later row with the same key replaces the
			// earlier value in the map.
			if(this.configKey !=null && this.configValue !=null
					&& !this.configKey.equals("") 
					&& !this.configValue.equals("")){
				sysConfig.put(configKey, configValue);
			}
		} else {
			// Decoded text loses one trailing newline, so "1\n" becomes "1", which matters for the
			// exact comparison on IH.
			String val = XmlHelper.ParseEnityToChar(this.val.toString());
			if (val.length() > 0) {
				char endChar = val.charAt(val.length() - 1);
				if (endChar == '\n') {
					val = val.substring(0, val.length() - 1);
				}
			}
			if (qName.equalsIgnoreCase("FN")) {
				updateBo.setName(val);
			} else if (qName.equalsIgnoreCase("FV")) {
				updateBo.setVersion(val);
			} else if (qName.equalsIgnoreCase("FT")) {
				updateBo.setType(val);
			} else if (qName.equalsIgnoreCase("FZ")) {
				updateBo.setSize(TypeConvert.parseInt(val, -1));
			} else if (qName.equalsIgnoreCase("FP")) {
				updateBo.setUrl(val);
			} else if (qName.equalsIgnoreCase("I")) {
				updateBo.setIsForce(TypeConvert.parseInt(val, 0));
			} else if (qName.equalsIgnoreCase("R")) {
				updateBo.setRemark(val);
			} else if (qName.equalsIgnoreCase("CC")) {/*城市编码*/
				myCity.setCityCode(val);
			} else if (qName.equalsIgnoreCase("IH")) {/*是否热门城市*/
				// Only the exact text "1" marks a hot city; "true" or " 1" do not.
				myCity.setHot(val.equals("1"));
			} else if (qName.equalsIgnoreCase("CN")) {/*城市名称*/
				myCity.setCityName(val);
			} else if (qName.equalsIgnoreCase("SC")) {
				myCity.setSeniorCode(val);
			} else if (qName.equalsIgnoreCase("GD")) {/*区域等级*/
				myCity.setAreaGrade(val);
			} else if (qName.equalsIgnoreCase("LN")) {/*LocationName*/
				// In this handler LN sets the city's locate name, while the law handler reads LN
				// as an item name.
				myCity.setLocateName(val);
				
			} else if (qName.equalsIgnoreCase("CFGN")){/*配置项KEY*/
				this.configKey = val;
			}else if (qName.equalsIgnoreCase("CFGV")){/*配置项VALUE*/
				this.configValue = val;
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (qName.equalsIgnoreCase("row")) {
			updateBo = new UpdateItemBO();
			myCity = new ChooseCityActivity.CityBo();
			this.configKey = null;
			this.configValue = null;
		}
		val = new StringBuilder();
	}
}
