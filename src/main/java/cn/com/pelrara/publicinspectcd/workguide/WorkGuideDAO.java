/*
 * Builds request XML strings for three server functions, sends each through
 * DataAccessFacade.requestServer and, when the returned error code is 0, parses the reply's "row"
 * elements into lists of WorkProcessBO or WorkGuideTypeBO. A nonzero error code or a parse failure
 * gives null, while a reply with no rows gives an empty list, so callers can tell a failure from
 * an empty page. The free-text condition passes through escapeXml before it goes into the request;
 * numeric parameters are appended as decimal text.
 */
package cn.com.pelrara.publicinspectcd.workguide;

import cn.com.pelrara.publicinspectcd.util.XmlHelper;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class WorkGuideDAO {
    /**
     * Returns null when the server reports a nonzero error code or the reply cannot be parsed.
     * Otherwise it returns a list, which may be empty.
     */
    public static List<WorkProcessBO> getWorkProcessDetail(int id) {
        // The id is appended as its decimal text, so it needs no escaping.
        final StringBuilder requestXML = new StringBuilder();
        requestXML
                .append("<?xml version='1.0' encoding='gb2312'?>")
                .append("<request>")
                .append("<product name='11'/>")
                .append("<function name='getWorkProcessDetail'/>")
                .append("<params>")
                .append("<id>").append(id).append("</id>")
                .append("</params>").append("</request>");

        CommonResult commonResult = DataAccessFacade.getInstance()
                .requestServer(requestXML.toString());
        return commonResult.getErrorCode() == 0 ? parseWorkProcessXml(commonResult.getResultStr()) : null;
    }

    public static List<WorkProcessBO> getWorkProcessList(
            final String condition, final int startID,
            final int mainTypeID, final int subTypeID) {
        final StringBuilder requestXML = new StringBuilder();
        // A null condition comes back from escapeXml as null, which StringBuilder appends as the
        // four letters null.
        requestXML
                .append("<?xml version='1.0' encoding='gb2312'?>")
                .append("<request>")
                .append("<product name='11'/>")
                .append("<function name='getWorkProcessList'/>")
                .append("<params>").append("<startID>").append(startID)
                .append("</startID>").append("<condition>").append(escapeXml(condition))
                .append("</condition>").append("<mainTypeID>")
                .append(mainTypeID).append("</mainTypeID>")
                .append("<subTypeID>").append(subTypeID).append("</subTypeID>")
                .append("</params>").append("</request>");

        CommonResult commonResult = DataAccessFacade.getInstance()
                .requestServer(requestXML.toString());
        return commonResult.getErrorCode() == 0 ? parseWorkProcessXml(commonResult.getResultStr()) : null;
    }

    /**
     * Maps each "row" element to a WorkProcessBO. A null or empty reply, or one without "<row
     * id=", gives an empty list without parsing. Any exception ends parsing and returns null.
     */
    protected static List<WorkProcessBO> parseWorkProcessXml(
            final String xml) {
        // Created before the try so that the no-row case can return it empty.
        final List<WorkProcessBO> list = new ArrayList<WorkProcessBO>();
        try {
            if (xml != null && !"".equals(xml) && xml.contains("<row id=")) {
                final Document document = newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
                final NodeList nodelist = document.getElementsByTagName("row");
                if (nodelist != null && nodelist.getLength() > 0) {
                    final int nRowLength = nodelist.getLength();
                    for (int i = 0; i < nRowLength; i++) {
                        final Element ele = (Element) nodelist.item(i);
                        final WorkProcessBO bo = new WorkProcessBO();
                        // Each row's child elements are read by tag through XmlHelper, with 0
                        // passed as the default for the integer fields.
                        bo.setMainTypeID(XmlHelper.getNodeInt(ele, "MID", 0));
                        bo.setSubTypeID(XmlHelper.getNodeInt(ele, "SID", 0));
                        bo.setSubTypeName(XmlHelper.getNodeValue(ele, "SN"));
                        bo.setMainTypeName(XmlHelper.getNodeValue(ele, "MN"));
                        bo.setName(XmlHelper.getNodeValue(ele, "WN"));
                        bo.setContent(XmlHelper.getNodeValue(ele, "WC"));
                        bo.setId(XmlHelper.getNodeInt(ele, "ID", 0));
                        list.add(bo);
                    }
                }
            }
        } catch (Exception e) {
            // Rows already read are discarded, so the caller sees null just as it would for a
            // server error.
            return null;
        }

        return list;
    }

    /**
     * Same request shape as getWorkProcessList; only the function name differs, and the reply is
     * parsed as guide types.
     */
    public static List<WorkGuideTypeBO> getWorkGuideTypeList(
            final String condition, final int startID,
            final int mainTypeID, final int subTypeID) {
        final StringBuilder requestXML = new StringBuilder();
        requestXML
                .append("<?xml version='1.0' encoding='gb2312'?>")
                .append("<request>")
                .append("<product name='11'/>")
                .append("<function name='getWorkGuideTypeList'/>")
                .append("<params>").append("<startID>").append(startID)
                .append("</startID>").append("<condition>").append(escapeXml(condition))
                .append("</condition>").append("<mainTypeID>")
                .append(mainTypeID).append("</mainTypeID>")
                .append("<subTypeID>").append(subTypeID).append("</subTypeID>")
                .append("</params>").append("</request>");

        CommonResult commonResult = DataAccessFacade.getInstance()
                .requestServer(requestXML.toString());

        return commonResult.getErrorCode() == 0 ? parseWorkGuideTypeXml(commonResult.getResultStr()) : null;
    }

    /**
     * Maps each "row" element to a WorkGuideTypeBO and reads TID into typeID; an empty or row-less
     * reply gives an empty list, and any exception gives null.
     */
    protected static List<WorkGuideTypeBO> parseWorkGuideTypeXml(
            final String xml) {
        final List<WorkGuideTypeBO> list = new ArrayList<WorkGuideTypeBO>();
        try {
            if (xml != null && !"".equals(xml) && xml.contains("<row id=")) {
                final Document document = newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
                final NodeList nodelist = document.getElementsByTagName("row");
                if (nodelist != null && nodelist.getLength() > 0) {
                    final int nRowLength = nodelist.getLength();
                    for (int i = 0; i < nRowLength; i++) {
                        final Element ele = (Element) nodelist.item(i);
                        final WorkGuideTypeBO bo = new WorkGuideTypeBO();
                        bo.setMainTypeID(XmlHelper.getNodeInt(ele, "MID", 0));
                        bo.setSubTypeID(XmlHelper.getNodeInt(ele, "SID", 0));
                        bo.setSubTypeName(XmlHelper.getNodeValue(ele, "SN"));
                        bo.setMainTypeName(XmlHelper.getNodeValue(ele, "MN"));
                        bo.setTypeID(XmlHelper.getNodeInt(ele, "TID", 0));
                        list.add(bo);
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }

        return list;
    }

    private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
        final DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // Every external entity that the document references resolves to an empty input, so the
        // parser reads nothing from outside the reply string.
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(final String publicId, final String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return builder;
    }

    // Escapes user text so it cannot alter the structure of the request XML.
    private static String escapeXml(final String value) {
        // Null passes through unchanged; quotes are left as they are because the value is placed
        // in element text.
        if (value == null) {
            return null;
        }
        // "&" must be replaced first. Otherwise the "&" inside "&lt;" would be escaped again, e.g.
        // "<" would end up as "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
