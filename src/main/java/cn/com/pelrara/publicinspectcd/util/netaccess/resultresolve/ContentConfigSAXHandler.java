/*
 * Parses configured content rows from an XML string into ContentBO objects with a SAX parser,
 * using this object as the handler. A new BO is made at each row start tag, and the buffer is
 * cleared at every element. Each child tag's decoded text is copied unchanged as a string into the
 * matching field. The finished BO is appended when the row ends. getBoList returns the collected
 * list, or null after logging if parsing throws.
 */
package cn.com.pelrara.publicinspectcd.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspectcd.ContentBO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.XmlHelper;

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
 * Parses configured content objects.
 */
public class ContentConfigSAXHandler extends DefaultHandler  implements IBoListAssemler {
	
	private StringBuilder val;
	
	/**
	 * Filled during parsing and returned as is by getBoList.
	 */
	private List<ContentBO> list = new ArrayList<ContentBO>();
	private ContentBO bo;
	
	private static final String TAG = "[ContentConfigSAXHandler]";

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (val != null)
			val.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Tag names are matched without regard to case, here and in endElement.
		if (qName.equalsIgnoreCase("row")) {			
			bo = new ContentBO();
		}
		val = new StringBuilder();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equalsIgnoreCase("row")) {
			// Appends the object made at this row's start, so a row end without a matching start
			// would add null or repeat an earlier object.
			list.add(bo);
		}else{
			// A single trailing newline is removed after entity decoding, so "abc\n" is stored as
			// "abc".
			String val = XmlHelper.ParseEnityToChar(this.val.toString());
			if (val.length() > 0 && val.charAt(val.length() - 1) == '\n')
				val = val.substring(0, val.length() - 1);
			if(qName.equalsIgnoreCase("CID")){
				 // All fields, IDs included, are stored as strings without conversion.
				 bo.setContentid(val);
			}else if(qName.equalsIgnoreCase("NID")){
				 bo.setNavid(val);
			}else if(qName.equalsIgnoreCase("FID")){
				 bo.setFuncid(val);
			}else if(qName.equalsIgnoreCase("DN")){
				 bo.setDisplayname(val);
			}else if(qName.equalsIgnoreCase("CN")){
				 bo.setContentname(val);
			}else if(qName.equalsIgnoreCase("CT")){
				 bo.setContenttype(val);
			}else if(qName.equalsIgnoreCase("LN")){
				 bo.setLayoutname(val);
			}else if(qName.equalsIgnoreCase("CV")){
				 bo.setContentvalue(val);
			}
		}
	}
	
	public List<?> getBoList(String resStr){
		// Stays null when parsing throws.
		List<?> myRes = null;
		try{
			//SAX parsing
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(resStr)), this);

			myRes = list;
		}catch (Exception e) {
			Logger.error(TAG, "[ContentConfig]xml="+resStr, e);
		}
		return myRes;
	}

}
