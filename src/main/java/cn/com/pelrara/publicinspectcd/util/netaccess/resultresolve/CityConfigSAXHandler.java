/*
 * Parses the city configuration XML into a three-item list: server URL, version and navigation
 * buttons. Navigation rows (NI, NN, CN, DN, NT) build MainFunctionBtnBO objects. Function rows
 * (FI, NI2, FN, FR, LN, FP) build FuncBo objects, which are grouped by the NI2 text in
 * FuncListMap. After parsing, getBoList attaches each group to the button whose ID matches. Tags
 * must arrive in order within a row: NI before the other navigation tags, FI before the other
 * function tags, and NI2 before the row closes. Otherwise a setter is called on a null object or
 * the function is added to the wrong group.
 */
package cn.com.pelrara.publicinspectcd.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspectcd.FuncBo;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.MainFunctionBtnBO;
import cn.com.pelrara.publicinspectcd.PublicInspectApp;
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

public class CityConfigSAXHandler extends DefaultHandler implements IBoListAssemler {

	/**
	 * Text of the current element. It is reset at every start tag.
	 */
	private StringBuilder val;

	private String TAG = "[CityConfigSAXHandler]";
	/**
	 * Keeps its empty default unless a CS element has non-blank text. The same holds for version
	 * with FV.
	 */
	private String serverUrl = "";
	private String version = "";

	private List<MainFunctionBtnBO> navList = new ArrayList<MainFunctionBtnBO>();
	/**
	 * Keyed by the raw NI2 text. Lookup later uses nav.getID()+"", so a key "3" matches ID 3, but
	 * "03" would match nothing.
	 */
	private Map<String, List<FuncBo>> FuncListMap = new HashMap<String, List<FuncBo>>();
	private List<FuncBo> myFuncList;
	private MainFunctionBtnBO tempBo;
	private FuncBo myFuncBo;
	/**
	 * Parses the city configuration xml into [serverUrl, version, navList].
	 */	
	public List<?> getBoList(String resStr) {
		List<?> myRes = null;
		try {
			// SAX parsing
			myRes = new ArrayList<Object>();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(resStr)), this);
			
			// Buttons with no matching group keep whatever funcs value MainFunctionBtnBO starts
			// with.
			for (MainFunctionBtnBO nav : navList) {
				if (FuncListMap.containsKey(nav.getID()+"")) {
					nav.setFuncs(FuncListMap.get(nav.getID()+""));
				}
			}
			((List<Object>) myRes).add(serverUrl);
			((List<Object>) myRes).add(version);
			((List<Object>) myRes).add(navList);
 		} catch (Exception e) {
			Logger.error(TAG, "[getCityConfig]xml=" + resStr, e);
			// Any exception discards the partial result and returns null.
			myRes = null;
		}
		return myRes;
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (val != null)
			val.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equalsIgnoreCase("row")) {
			// FI and NI fall back to -1 when unparseable, so a row with a bad ID is dropped. Both
			// checks run, so one row could add a function and a button.
			if (myFuncBo != null&&myFuncBo.getID()>=0) {
				myFuncList.add(myFuncBo);
				// Cleared so that a later row without FI does not add this function again.
				myFuncBo = null;
			}
			if (tempBo != null&&tempBo.getID()>=0) {
				navList.add(tempBo);
				tempBo = null;
			}
		} else {
			String val = XmlHelper.ParseEnityToChar(this.val.toString());
			if (val.length() > 0 && val.charAt(val.length() - 1) == '\n')
				val = val.substring(0, val.length() - 1);
			if (qName.equalsIgnoreCase("NI")) {
				// Navigation node ID
				tempBo = new MainFunctionBtnBO();
				// A new button starts only at NI, so NN, CN, DN and NT must follow it in the same
				// row.
				tempBo.setID(TypeConvert.parseInt(val, -1));
			} else if (qName.equalsIgnoreCase("NN")) {
				tempBo.setName(val);
			} else if (qName.equalsIgnoreCase("CN")) {
				tempBo.setClassName(val);
			} else if (qName.equalsIgnoreCase("DN")) {
				// Button drawable, plus its "_more" variant
				int drawable = PublicInspectApp.getInstance().getResources()
						.getIdentifier(val, "drawable",
								"cn.com.pelrara.publicinspectcd");
				// Android's getIdentifier returns 0 when no drawable has that name in the app
				// package.
				tempBo.setDrawableID(drawable);
				tempBo.setDrawableName(val);
				// The alternate drawable is looked up by the same name plus "_more", for example
				// "btn_case" becomes "btn_case_more".
				tempBo.setDrawableIDmore(PublicInspectApp.getInstance()
						.getResources()
						.getIdentifier(val + "_more", "drawable",
								"cn.com.pelrara.publicinspectcd"));
			} else if (qName.equalsIgnoreCase("NT")) {
				// Node type
				tempBo.setType_fun((val.equalsIgnoreCase("FUNCTION")) ? MainActivity.TYPE_FUN.FUNCTION
						: MainActivity.TYPE_FUN.FRAGMENT);
			} else if (qName.equalsIgnoreCase("FI")) {
				// Function ID
				myFuncBo = new FuncBo();
				myFuncBo.setID(TypeConvert.parseInt(val, -1));
			} else if (qName.equalsIgnoreCase("NI2")) {
				// Navigation node the function belongs to
				if (!FuncListMap.containsKey(val)) {
					// The first time an NI2 value appears, a group list is created for it. Later
					// functions with the same value share that list.
					FuncListMap.put(val, new ArrayList<FuncBo>());
				}
				// Points the pending function at its group list, where endElement for row adds it.
				myFuncList = FuncListMap.get(val);
				myFuncBo.setNaviBelongto(TypeConvert.parseInt(val, -1));
			} else if (qName.equalsIgnoreCase("FN")) {
				myFuncBo.setFuncName(val);
			} else if (qName.equalsIgnoreCase("FR")) {
				myFuncBo.setFuncRemark(val);
			} else if (qName.equalsIgnoreCase("LN")) {
				// Layout
				int layout = PublicInspectApp.getInstance().getResources()
						.getIdentifier(val, "layout",
								"cn.com.pelrara.publicinspectcd");
				// Stores 0 if no layout has that name.
				myFuncBo.setLayoutID(layout);
				myFuncBo.setLayoutName(val);
			} else if (qName.equalsIgnoreCase("FP")) {
				// Position falls back to -1 if the text is not a number.
				myFuncBo.setPosition(TypeConvert.parseInt(val, -1));
			} else if (qName.equalsIgnoreCase("CS")) {
				// Query server
				if (!val.trim().equals(""))
					serverUrl = val;
			} else if (qName.equalsIgnoreCase("FV")) {
				// Version
				if (!val.trim().equals(""))
					version = val;			}
		}
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Unlike the other handlers, nothing is created at row start. Objects are created when NI
		// or FI ends.
		val = new StringBuilder();
	}
}
