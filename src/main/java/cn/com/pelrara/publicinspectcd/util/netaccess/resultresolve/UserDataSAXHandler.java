/*
 * Turns an XML user response into UserBO objects, one per row element. getBoList parses with this
 * object as the SAX handler. startElement creates a UserBO at each row and clears the text buffer,
 * and characters collects text. endElement sets each known child's text on the current UserBO,
 * converting IDs, marks and grade with TypeConvert.parseInt. Closed rows are appended to the list
 * from the constructor, which getResult and getBoList return.
 */
package cn.com.pelrara.publicinspectcd.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspectcd.home.UserBO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.XmlHelper;
import cn.com.pelrara.publicinspectcd.util.constance.Format;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserDataSAXHandler extends DefaultHandler implements IBoListAssemler
{

	private static final String TAG = "UserDataSAXHandler";

	/**
	 * A null argument gives a fresh list; otherwise parsed users are appended to the caller's
	 * list.
	 */
	public UserDataSAXHandler(List<UserBO> list)
	{
		if (list == null)
		{
			this.list = new ArrayList<UserBO>();
		}
		else
		{
			this.list = list;
		}
	}

	/** xml解析中间变量 */
	private StringBuilder val;

	/** list 返回集合 */
	private List<UserBO> list;

	/** 当前行对象 */
	private UserBO userbo;

	SimpleDateFormat format = new SimpleDateFormat(Format.DATA_FORMAT_YMDHM_EN.toString());

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if (val != null)
		{
			val.append(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (qName.equalsIgnoreCase("row"))
		{
			list.add(userbo);
		}
		else
		{
			// The trailing-newline trim removes one newline: "Li\n" becomes "Li".
			String v = XmlHelper.ParseEnityToChar(val.toString());
			if (v.length() > 0 && v.charAt(v.length() - 1) == '\n')
			{
				v = v.substring(0, v.length() - 1);
			}
			// Names compare case-insensitively; unlisted children are ignored.
			if (qName.equalsIgnoreCase("UD"))
			{
				userbo.setUserID(TypeConvert.parseInt(v, 0));
			}
			else if (qName.equalsIgnoreCase("UN"))
			{
				userbo.setUserName(v);
			}
			else if (qName.equalsIgnoreCase("G"))
			{
				// G and SEX both set gender, so when a row has both, the one closing later wins:
				// <G>1</G><SEX>2</SEX> leaves "2".
				userbo.setGender(v);
			}
			else if (qName.equalsIgnoreCase("CP"))
			{
				userbo.setCellPhone(v);
			}
			else if (qName.equalsIgnoreCase("LLT"))
			{
				userbo.setLastLoginTime(v);
			}
			else if (qName.equalsIgnoreCase("M"))
			{
				userbo.setCurMark(TypeConvert.parseInt(v, 0));
			}
			else if (qName.equalsIgnoreCase("GD"))
			{
				userbo.setGrade(TypeConvert.parseInt(v, 0));
			}
			else if (qName.equalsIgnoreCase("HIMG"))
			{
				userbo.setHeadImgPath(v);
			}
			else if (qName.equalsIgnoreCase("R"))
			{
				userbo.setRemark(v);
			}
			else if (qName.equalsIgnoreCase("CT"))
			{
				userbo.setCreateTime(v);
			}
			else if (qName.equalsIgnoreCase("RN"))
			{
				// RN goes to setPos and TM to setMark, while M goes to setCurMark.
				userbo.setPos(TypeConvert.parseInt(v, 0));
			}
			else if (qName.equalsIgnoreCase("TM"))
			{
				userbo.setMark(TypeConvert.parseInt(v, 0));
			}
			else if (qName.equalsIgnoreCase("CNO"))
			{
				userbo.setCertificateNo(v);
			}
			else if (qName.equalsIgnoreCase("PWD"))
			{
				// The password text is kept on the UserBO exactly as received.
				userbo.setPassword(v);
			}
			else if (qName.equalsIgnoreCase("DISID"))
			{
				userbo.setDistrictID(TypeConvert.parseInt(v, 0));
			}
			else if (qName.equalsIgnoreCase("STRID"))
			{
				userbo.setStreetID(TypeConvert.parseInt(v, 0));
			}
			else if (qName.equalsIgnoreCase("COMID"))
			{
				userbo.setCommunityID(TypeConvert.parseInt(v, 0));
			}
			else if (qName.equalsIgnoreCase("AGE"))
			{
				userbo.setAge(v);
			}
			else if (qName.equalsIgnoreCase("SEX"))
			{
				userbo.setGender(v);
			}

		}

	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if (qName.equalsIgnoreCase("row"))
		{
			userbo = new UserBO();
		}
		// Resetting here at each start tag keeps every field's text separate.
		val = new StringBuilder();

	}

	public List<UserBO> getResult()
	{
		return list;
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
			// On failure null is returned, but users from rows closed earlier stay in the list.
			return list;
		}
		catch (Exception e)
		{
			// 响应中含有密码字段，不记录原始xml
			Logger.error(TAG, "[CaseBasicData]xml parse failed", e);
		}
		return null;
	}
}
