/*
 * Parses an XML response with SAX into LawItemBO objects for the law category tree, one per row
 * element. startElement opens a new item at each row and a fresh text buffer at every element, and
 * characters fills that buffer. endElement copies the decoded text into the current item by tag
 * name and stores the item when its row closes. getBoList runs the parse over the given string and
 * returns the collected list.
 */
package cn.com.pelrara.publicinspectcd.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspectcd.law.LawItemBO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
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
 * 拿到LawDicType的数据解析，用于法律法规，类别种类
 * */
public class LawDicTypeDataSAXHandler extends DefaultHandler implements IBoListAssemler{
	private static final String TAG = "[LawDicTypeDataSAXHandler]";
	/**
	 * The handler instance owns this list and never resets it, so rows from every response parsed
	 * by the same instance collect here.
	 */
	private List<LawItemBO> list =new ArrayList<LawItemBO>(); 
	private LawItemBO itemBo;
	private StringBuilder val;
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(val!=null)
		{
			val.append(ch,start,length);
		}
	}
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if(qName.equalsIgnoreCase("row"))
		{
			// Every row is flagged as a category before it is stored, whatever its IL leaf flag
			// says.
			itemBo.setCategory(true);
			list.add(itemBo);
		}else
		{

			// Entities are decoded, then one trailing newline is dropped, so element text
			// "Traffic\n" becomes "Traffic"; only a single final newline is removed.
			String val = XmlHelper.ParseEnityToChar(this.val.toString());
			if(val.length()>0)
			{
				char endChar = val.charAt(val.length()-1);
				if(endChar=='\n')
				{
					val = val.substring(0, val.length()-1);
				}
			}

			// VID, PID, CF and CID are matched but leave the item unchanged, and any tag not
			// listed is ignored the same way.
			if(qName.equalsIgnoreCase("ID"))
			{
				itemBo.setId(val);
			}else if(qName.equalsIgnoreCase("LC"))
			{
				itemBo.setCode(val);
			}else if(qName.equalsIgnoreCase("LN"))
			{
				itemBo.setName(val);
			}else if(qName.equalsIgnoreCase("SID"))
			{
				itemBo.setParentId(val);
			}else if(qName.equalsIgnoreCase("LID"))
			{
				itemBo.setLevel(TypeConvert.parseInt(val, -1));
			}else if(qName.equalsIgnoreCase("VID"))
			{
				//version
			}else if(qName.equalsIgnoreCase("PID"))
			{
				//childs
			}else if(qName.equalsIgnoreCase("CF"))
			{
				//childfortorder
			}else if(qName.equalsIgnoreCase("CID"))
			{
				
			}else if(qName.equalsIgnoreCase("IL"))
			{
				// The item is a leaf only when the text parses to 1; "0" or any other value gives
				// false.
				itemBo.setLeaf(TypeConvert.parseInt(val, -1)==1?true:false);
			}
		}
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if(qName.equalsIgnoreCase("row"))
		{
			 itemBo = new LawItemBO();
		}
		 // A new buffer at every start tag keeps one element's text from running into the next,
		 // and endElement relies on it being non-null.
		 val = new StringBuilder();
	}
	/**
	 * Returns the shared list on success, or null if parser setup or parsing throws; rows stored
	 * before the failure stay in the list but are not returned.
	 */
	public List<?> getBoList(String resStr) {
		List<LawItemBO>bos=null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			disableExternalEntities(factory);
			SAXParser parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(resStr)),
					this);
			bos=list;
		} catch (Exception e) {
			Logger.error(TAG, "[LawDicTypeData]xml=" + resStr, e);
		}
		return bos;
	}
	/**
	 * Turns off external general and parameter entities and external DTD loading before the parser
	 * is built; a parser that rejects a feature just skips it, so parsing still goes ahead.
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
}
