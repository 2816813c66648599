/*
 * Runs SQL on the server through an execSQL XML request and turns the XML reply into a list of
 * rows. execSql wraps the escaped statement in a request, sends it through DataAccessFacade, and
 * on success passes the reply text to parseCommonResult, which uses the shared SAX handler
 * ListMapParseService. That handler builds one case-insensitive column map per row element and
 * hands it to a MapProcessor, whose return value becomes the list entry. parseCommonResult1 is a
 * separate DOM-based parser that reads rows straight from a CommonResult.
 */
package cn.com.pelrara.publicinspectcd.tasks;

import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ExecSqlDAO {

    static final String TAG = "[ExecSqlDAO]";

    /**
     * 单例
     */
    static final ExecSqlDAO dao = new ExecSqlDAO();

    /**
     * Map 处理器
     */
    public interface MapProcessor<T> {
        /**
         * Converts one row, given as column name to text value, into the caller's result type.
         */
        public T process(Map<String, String> map);
    }

    /**
     * 基础Map处理器
     */
    public static final MapProcessor<Map<String, String>> BASIC_MAP_PROCESSOR = new MapProcessor<Map<String, String>>() {
        @Override
        public Map<String, String> process(Map<String, String> map) {
            // Returns the row map unchanged, so rows from the SAX parser stay case-insensitive
            // maps.
            return map;
        }
    };

    /**
     * Private so the single static instance returned by instance() is the only one.
     */
    private ExecSqlDAO() {
    }

    /**
     * 获取单例
     * @return
     */
    public static ExecSqlDAO instance() {
        return dao;
    }

    /**
     * 执行sql，返回Map List
     * @param sSQL
     * @return
     */
    public List<Map<String, String>> execSql(String sSQL) {
        // Shortcut that returns raw row maps.
        return execSql(sSQL, BASIC_MAP_PROCESSOR);
    }

    /**
     * 执行sql，返回结果由 MapProcessor 处理后放入List返回
     * @param sSQL
     * @param mp
     * @return
     */
    public <T> List<T> execSql(String sSQL, MapProcessor<T> mp) {
        // Returns null when the request fails or the server reports a non-zero code, but an empty
        // list when the reply cannot be parsed, since parseCommonResult swallows parse errors.
        StringBuilder requestXML= new StringBuilder();

        // 报文头
        requestXML.append("<?xml version='1.0' encoding='gb2312'?>");
        requestXML.append("<request>");
        requestXML.append("<function name='execSQL'/>");

        StringBuilder paramXml= new StringBuilder();

        // 参数
        paramXml.append("<params>");
        // The statement is escaped so characters such as < in a comparison do not break the
        // request XML.
        paramXml.append("<sSQL>").append(escapeXml(sSQL)).append("</sSQL>");
        paramXml.append("</params>");

        requestXML.append(paramXml);
        requestXML.append("</request>");

        CommonResult commonResult = DataAccessFacade.getInstance().requestServer(requestXML.toString());
        List<T> listResult = null;
        if (null != commonResult && commonResult.getErrorCode() == 0) {
            listResult = parseCommonResult(commonResult.getResultStr(), mp);
        }else{
            listResult=null;
        }
        return listResult;
    }

    private static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
        // Ampersands are replaced first so the & introduced by &lt; and &gt; is not escaped again;
        // "a<b & c" becomes "a&lt;b &amp; c".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * 解析容器 <list> <row/> <row/> .....</list> 中的row列表. 以 List 返回
     * @param cResult
     * @return
     */
    public static List<Map<String,String>> parseCommonResult1(CommonResult cResult) {
        // Returns an empty list for a null, failed or blank result or a parse error; otherwise one
        // LinkedHashMap per row element, keyed by child node name in document order.
        List<Map<String,String>> listResult =  new LinkedList<Map<String,String>>();
        Map<String,String> map = null;
        if (null != cResult && 0 == cResult.getErrorCode()
            && null != cResult.getResultStr() && !cResult.getResultStr().trim().equals("")) {
            try {
                DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();          
                // 不解析外部实体
                try {
                    // Turns off external entity expansion where the parser supports it; a parser
                    // that rejects the feature is still used.
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception ignored) {
                }
                DocumentBuilder db=dbf.newDocumentBuilder();
                InputSource is = new InputSource(new StringReader(cResult.getResultStr()));
                Document doc=db.parse(is);
                // Row elements are collected at any depth in the document, not only directly under
                // the list element.
                NodeList list = doc.getElementsByTagName(ListMapParseService.ROW);

                int rowCount4Xml = list == null ? 0 : list.getLength();
                for (int row = 0; row < rowCount4Xml; row++) {
                    Node rowNode = list.item(row);
                    NodeList nodeList = rowNode.getChildNodes();
                    int colCount = nodeList == null ? 0 : nodeList.getLength();

                    map = new LinkedHashMap<String,String>();
                    for (int col = 0; col < colCount; col++) {
                        Node nodeItem = nodeList.item(col);

                        map.put(nodeItem.getNodeName(),
                            nodeItem.getTextContent());
                    }
                    listResult.add(map);
                }
            } catch (Exception e) {
                Logger.error("[ExecSqlDAO]", "[parsePartInfo]解析申请对象信息时异常", e);
            }
        }
        Logger.error("[ExecSqlDAO]", "[parsePartInfo]解析申请对象信息." + "size"+listResult.size()); 

        return listResult;
    }


    /**
     * 解析容器 <list> <row/> <row/> .....</list> 中的row列表.
     * @param str
     * @return
     */
    public static <T> List<T> parseCommonResult(String str,MapProcessor<T> processor) {
        List<T> listResult4Row;
        try {
            // Every call goes through the one shared handler instance, which keeps its parse state
            // in fields.
            listResult4Row = ListMapParseService.instance.getList(str,processor);
        } catch (Exception e) {
            // A parse failure becomes an empty list, so callers see no exception from bad XML.
            listResult4Row = new LinkedList<T>();
            e.printStackTrace();
            Logger.error(TAG, e.getMessage() + "");
        }
        Logger.info(TAG, "共获得数据" + listResult4Row.size() + "行");
        return listResult4Row;
    }

    // ====================================以下是内部类====================================================

    public static class ListMapParseService<T> extends DefaultHandler {

        /**
         * One handler instance serves every parse; each getList call overwrites its processor,
         * list and row state.
         */
        public static ListMapParseService instance = new ListMapParseService();

        // 当前所处的 row 标签层数
        private int rowCount = 0;
        // 语句执行结果
        private List<T> list = null;
        /**
         * Row being filled; it is created at each row start tag and handed to the processor at the
         * row end tag.
         */
        private Map<String, String> map = null;

        private String preTag = null;
        private StringBuilder strValue = null;
        private MapProcessor<T> mapProcessor = null;

        private static final String ROW = "row";

        /**
         * 解析容器 <list> <row/> <row/> .....</list> 中的row列表 mapProcessor：对 map <列名，列值> 进行处理的处理器
         * @param sXML
         * @param mapProcessor
         * @return
         * @throws Exception
         */
        public List<T> getList(String sXML,MapProcessor<T> mapProcessor) throws Exception {
            // The processor must be set before parsing because endElement calls it for each
            // completed row.
            this.mapProcessor = mapProcessor;
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // 不解析外部实体
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            SAXParser parser = factory.newSAXParser();
            // Parsing calls back into startDocument, startElement, characters and endElement on
            // this object, and those callbacks fill list.
            parser.parse(new InputSource(new StringReader(sXML)), this);
            return list;
        }

        @Override
        public void startDocument() throws SAXException {
            // A new list per document means a list returned by an earlier call is not changed by
            // later parses.
            list = new LinkedList<T>();
            rowCount = 0;
        }

        @Override
        public void startElement(String namespaceURI, String localName, String qName,Attributes atts) throws SAXException {
            // Row tags are matched case-insensitively, and the row map is case-insensitive too, so
            // get("NAME") finds a column sent as name.
            if (ROW.equalsIgnoreCase(qName)) {
                map = new CaseInsensitiveMap<>();
                rowCount++;
            } else {
                // Any other tag starts a new text buffer; this also happens for tags outside a
                // row, whose text is simply never stored.
                preTag = qName;
                strValue = new StringBuilder();
            }
        }

        /**
         * row 结束时将处理后的 map 加入结果；row 内的列结束时将列值放入 map。
         */
        public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
            if (ROW.equalsIgnoreCase(qName)) {
                // For <row><id>7</id><name>a</name></row> the processor receives {id=7, name=a}
                // and its result is appended.
                list.add(mapProcessor.process(map));
                rowCount--;
            } else {
                // 处于 row 标签行内
                if (rowCount > 0) {
                    // Column values are stored only while inside a row, so text of elements
                    // outside any row is dropped.
                    map.put(qName, strValue.toString());
                }
            }
            // Clearing the tag after every end tag stops whitespace between elements from being
            // appended to the next value.
            preTag = null;
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // characters may be called several times for one value, so the text is appended rather
            // than assigned.
            if (preTag != null) {
                strValue.append(new String(ch, start, length));
            }
        }
    }
}
