/*
 * Parses an update list into UpdateItemBO objects, one per row element. getBoList runs a SAX parse
 * with this object as the handler. startElement creates an UpdateItemBO at each row and resets the
 * text buffer, and characters collects text. endElement sets name, version, type, size, url,
 * remark and force flag from FN, FV, FT, FS, FP, R and ISF, then adds the object to mList when the
 * row closes.
 */
package cn.com.pelrara.publicinspectcd.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspectcd.update.UpdateItemBO;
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

public class UpdateItemSAXHandler extends DefaultHandler implements IBoListAssemler
{
	private String TAG = "[UpdateItemSAXHandler]";

	public UpdateItemSAXHandler()
	{
	}

	@Override
	public List<?> getBoList(String resStr)
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try
		{
			// 关闭外部实体解析（解析器不支持时忽略）
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception ignored)
		{
		}
		SAXParser parser;
		try
		{
			parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(resStr)), this);
			// mList is returned only after a full parse; any exception logs the input and yields
			// null.
			return mList;
		}
		catch (Exception e)
		{
			Logger.error(TAG, "[UpdateItems]xml=" + resStr, e);
		}
		return null;
	}

	/** 返回结果 */
	private List<UpdateItemBO> mList = new ArrayList<UpdateItemBO>();
	/** 当前行对象 */
	private UpdateItemBO updateBo;
	/** xml解析中间变量 */
	private StringBuilder val;

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if (val != null)
		{
			val.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (qName.equalsIgnoreCase("row"))
		{
			mList.add(updateBo);
		}
		else
		{
			// One trailing newline is removed: "1.2\n" becomes "1.2".
			String v = XmlHelper.ParseEnityToChar(val.toString());
			if (v.length() > 0 && v.charAt(v.length() - 1) == '\n')
			{
				v = v.substring(0, v.length() - 1);
			}
			if (qName.equalsIgnoreCase("FN"))
			{
				updateBo.setName(v);
			}
			else if (qName.equalsIgnoreCase("FV"))
			{
				updateBo.setVersion(v);
			}
			else if (qName.equalsIgnoreCase("FT"))
			{
				updateBo.setType(v);
			}
			else if (qName.equalsIgnoreCase("FS"))
			{
				// FS and ISF go through TypeConvert.parseInt with 0 as the second argument; the
				// other fields stay text.
				updateBo.setSize(TypeConvert.parseInt(v, 0));
			}
			else if (qName.equalsIgnoreCase("FP"))
			{
				updateBo.setUrl(v);
			}
			else if (qName.equalsIgnoreCase("R"))
			{
				updateBo.setRemark(v);
			}
			else if (qName.equalsIgnoreCase("ISF"))
			{
				updateBo.setIsForce(TypeConvert.parseInt(v, 0));
			}
		}

	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if (qName.equalsIgnoreCase("row"))
		{
			updateBo = new UpdateItemBO();
		}
		// The buffer restarts at every start tag, so each field holds only its own text.
		val = new StringBuilder();

	}
}
