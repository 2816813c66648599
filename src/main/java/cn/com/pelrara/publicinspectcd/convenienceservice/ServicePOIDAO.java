/*
 * Fetches public points of interest from the server and turns the XML reply into ServicePOIBO
 * objects. getServerPOIList builds a request declared as gb2312 for the getPublicPOIList function
 * and sends it through DataAccessFacade. It passes the reply text to parseServerListXml only when
 * the error code is zero. The search condition is escaped as element text before it is inserted,
 * while the numeric ids and the coordinate strings are appended as given.
 */
package cn.com.pelrara.publicinspectcd.convenienceservice;

import cn.com.pelrara.publicinspectcd.util.XmlHelper;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ServicePOIDAO
{
    /**
     * Requests one page of public POIs. Returns null when the server reports a nonzero error code
     * or the reply cannot be parsed, and a possibly empty list otherwise. coordX is sent as latitude and coordY as longitude.
     */
    public static List<ServicePOIBO> getServerPOIList(int startID, String condition, int mainTypeID, int subTypeID,
            String coordX, String coordY)
    {
        StringBuilder requestXML = new StringBuilder();
        // typeIDs is always sent empty; the ints are written in decimal, so subTypeID 12 becomes
        // <subTypeID>12</subTypeID>.
        requestXML.append("<?xml version='1.0' encoding='gb2312'?><request><function name='getPublicPOIList'/><params>")
                .append("<typeIDs></typeIDs>").append("<mainTypeID>").append(mainTypeID).append("</mainTypeID>")
                .append("<subTypeID>").append(subTypeID).append("</subTypeID>").append("<startID>").append(startID)
                .append("</startID>").append("<condition>").append(escapeXml(condition)).append("</condition>")
                .append("<latitude>").append(coordX).append("</latitude>").append("<lontitude>").append(coordY)
                .append("</lontitude>").append("</params></request>");
        CommonResult commonResult = DataAccessFacade.getInstance().requestServer(requestXML.toString());
        return commonResult.getErrorCode() == 0 ? parseServerListXml(commonResult.getResultStr())
                : null;
    }
    
    /**
     * 转义用户输入中的XML特殊字符
     */
    private static String escapeXml(String text)
    {
        if(text == null)
        {
            // A null condition is passed through as null rather than becoming an empty string.
            return null;
        }
        // & must be replaced first, or the & in &lt; would be escaped again into &amp;lt;.
        // Example: "a<b&c" becomes "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
    
    /**
     * 解析服务列表返回项
     */
    protected static List<ServicePOIBO> parseServerListXml(String xml)
    {
        List<ServicePOIBO> list = new ArrayList<ServicePOIBO>();
        try
        {
            // A reply that is null, empty or has no "<row id=" text is not parsed and yields an
            // empty list, the same result the caller gets for a page with no rows.
            if(xml != null && !"".equals(xml) && xml.contains("<row id="))
            {
                // 查询到结果
                // 将字符串转换成XML节点
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                // Entity references are kept as reference nodes instead of being replaced by their
                // text.
                builderFactory.setExpandEntityReferences(false);
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                Document doc = builder.parse(new InputSource(new StringReader(xml)));
                // 获取所有行
                NodeList nodelist = doc.getElementsByTagName("row");
                if(null == nodelist || 0 >= nodelist.getLength())
                {
                    // 没数据
                    return list;
                }
                int nRowLength = nodelist.getLength();
                // 当前项
                for(int i = 0; i < nRowLength; i++)
                {
                    // getElementsByTagName returns only elements, so the cast to Element holds.
                    Element ele = (Element)nodelist.item(i);
                    ServicePOIBO bo = new ServicePOIBO();
                    // Each child value fills the field set beside it, and the numeric fields pass
                    // 0 or 0.0 as the default to XmlHelper.
                    bo.setId(XmlHelper.getNodeInt(ele, "PID", 0));
                    bo.setRowIndex(XmlHelper.getNodeInt(ele, "RW", 0));
                    bo.setName(XmlHelper.getNodeValue(ele, "PN"));
                    bo.setCoordX(XmlHelper.getNodeDouble(ele, "LAT", 0.0));
                    bo.setCoordY(XmlHelper.getNodeDouble(ele, "LON", 0.0));
                    bo.setAddress(XmlHelper.getNodeValue(ele, "ADR"));
                    bo.setTel(XmlHelper.getNodeValue(ele, "P"));
                    list.add(bo);
                }
            }
        }
        catch(Exception e)
        {
            // Any parse or DOM failure yields null, which the caller can tell apart from the empty
            // list returned when a reply has no rows.
            e.printStackTrace();
            return null;
        }
        return list;
    }
}
