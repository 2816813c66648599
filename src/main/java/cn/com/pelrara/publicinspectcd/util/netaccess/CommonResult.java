/*
 * Wraps one server response as errorCode, errorDesc and resultStr. The string constructor sends a
 * body that neither looks like JSON nor carries the expected XML declaration through DES
 * decryption. It then routes it to XML or JSON parsing and records which in resType. getBoList
 * hands resultStr and resType to BOListFactory to build business objects. Until parsing sets them,
 * the code is CODE_FAIL and the text fields are empty.
 */
package cn.com.pelrara.publicinspectcd.util.netaccess;

import cn.com.pelrara.publicinspectcd.util.DES;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.XmlHelper;
import cn.com.pelrara.publicinspectcd.util.netaccess.resultresolve.BOListFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CommonResult {
    private static final String TAG = "[CommonResult]";
    public static final String KEY_CODE = "nCode"; // 错误码
    public static final String KEY_PASS = "bPass"; // 是否通过
    public static final String KEY_REASON = "strReason"; // 错误描述
    public static final String KEY_DATA = "data"; // 数据

    public enum RESULT_TYPE {
        TYPE_ERROR, TYPE_XML, TYPE_JSON
    }

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAIL = -1;
    public static final int CONNECTION_ERROR = -999;//连接错误
    public static final String CONNECTION_ERROR_MSG = "网络连接错误,请检查手机数据连接是否有误.";//连接错误提示信息
    /**
     * Starting at CODE_FAIL means a response whose parse never reaches errorCode reads as a
     * failure.
     */
    private int errorCode = CODE_FAIL; //错误码
    private String errorDesc = ""; //错误描述
    private String resultStr = ""; //接口返回的字符串（可能是JSON格式的，也可能是XML格式的）

    /**
     * Remains TYPE_ERROR for empty input and for the other two constructors; any non-empty string
     * ends as XML or JSON even if parsing fails.
     */
    private RESULT_TYPE resType = RESULT_TYPE.TYPE_ERROR;

    public CommonResult() {

    }


    /**
     * Routing: text wrapped in braces skips decryption and, lacking the declaration, goes to
     * parseJson. Text with the declaration goes to parseXml. Anything else is decrypted first and
     * then routed by whether the decrypted text has the declaration.
     */
    public CommonResult(String xmlStr) {
        if (xmlStr == null || xmlStr.equals("")) {
            errorDesc = "返回的xml字符串为空.";
        } else {
            if (isNotJson(xmlStr)) {//检测非 Json格式数据
                if (!isXML(xmlStr)) {//非xML格式，需要解密
                    xmlStr = decrypt(xmlStr);
                }
            }
            if (isXML(xmlStr)) {
                parseXml(xmlStr);
                resType = RESULT_TYPE.TYPE_XML;
            } else {
                parseJson(xmlStr);
                resType = RESULT_TYPE.TYPE_JSON;
            }
        }
    }

    //解密
    private String decrypt(String result) {
        try {
            DES cd = new DES(1);
            result = cd.decrypt(result);
        } catch (Exception e) {
            Logger.error(TAG, "[decrypt]解密发生错误：" + e.getMessage(), e);
            // On failure a fallback document is returned that contains the exact declaration isXML
            // checks for, so the constructor parses it as XML and yields errorCode -1 with the
            // decryption error text.
            result = "<?xml version='1.0' encoding='UTF-8'?>"
                     + "<commonResult>"
                     + "<errorCode>-1</errorCode>"
                     + "<errorDesc>客户端解密数据发生错误</errorDesc>"
                     + "<resultStr></resultStr>"
                     + "</commonResult>";
        }
        return result;
    }

    private boolean isXML(String xmlStr) {
        // Matches only this single-quoted declaration; a double-quoted one is not recognised as
        // XML.
        return xmlStr.contains("<?xml version='1.0' encoding='UTF-8'?>");
    }

    private boolean isNotJson(String jsonStr) {
        // Checks only the first and last characters, with no trimming, so surrounding whitespace
        // makes a JSON body look non-JSON.
        return !(jsonStr.startsWith("{") && jsonStr.endsWith("}"));
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setResultStr(String resultStr) {
        this.resultStr = resultStr;
    }

    public String getResultStr() {
        return resultStr;
    }

    public RESULT_TYPE getResType() {
        return resType;
    }

    /**
     * Sets the fields directly without parsing; resType stays TYPE_ERROR.
     */
    public CommonResult(int errorCode, String errorDesc, String resultStr) {
        super();
        this.errorCode = errorCode;
        this.errorDesc = errorDesc;
        this.resultStr = resultStr;
    }

    /**
     * 解析XML
     */
    private void parseXml(String xml) {
        if (xml == null || "".equals(xml)) {
            errorDesc = "返回的xml字符串为空.";
        } else {
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    // Makes any DOCTYPE declaration a parse error where the parser supports the
                    // feature; that error lands in the catch below and leaves the defaults.
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                    // 解析器不支持该特性时继续解析
                }
                DocumentBuilder db;
                db = dbf.newDocumentBuilder();
                Document doc = db.parse(new InputSource(new StringReader(xml)));
                NodeList nodelist = doc.getElementsByTagName("errorCode");
                // Requires exactly one errorCode element with content. A non-numeric value throws
                // inside the try, leaving errorCode at its default.
                if (nodelist != null && nodelist.getLength() == 1 && nodelist.item(0).hasChildNodes()) {
                    errorCode = Integer.valueOf(nodelist.item(0).getFirstChild().getNodeValue());
                    nodelist = doc.getElementsByTagName("errorDesc");
                    if (nodelist != null && nodelist.getLength() == 1 && nodelist.item(0).hasChildNodes()) {
                        // A first child that is not plain text, such as a CDATA section, is read
                        // back from the raw string through XmlHelper instead of getNodeValue.
                        if (nodelist.item(0).getFirstChild().getNodeType() != Node.TEXT_NODE) { //当有<[CDATA[]]>标签时
                            errorDesc = XmlHelper.getNodeContent(xml, "errorDesc");
                        } else {
                            errorDesc = nodelist.item(0).getFirstChild().getNodeValue();
                        }
                    }

                    nodelist = doc.getElementsByTagName("resultStr");
                    if (nodelist != null && nodelist.getLength() == 1 && nodelist.item(0).hasChildNodes()) {
                        if (nodelist.item(0).getFirstChild().getNodeType() != Node.TEXT_NODE) { //当有<[CDATA[]]>标签时
                            resultStr = XmlHelper.getNodeContent(xml, "resultStr");
                        } else {
                            resultStr = nodelist.item(0).getFirstChild().getNodeValue();
                        }
                    }
                } else {
                    errorDesc = "返回的xml字符串格式错误：未找到<errorCode>节点.";
                }
            } catch (Exception e) {
                Logger.error(TAG, "[parseXML]xml=" + xml, e);
            }
        }
    }

    /**
     * 解析json，抽象返回结果解析
     */
    private void parseJson(String json) {
        if (json == null || "".equals(json)) {
            errorDesc = "返回的json字符串为空.";
        } else {
            JSONTokener jsonParser = new JSONTokener(json);
            try {
                // Expected shape:
                // {"commonResult":{"errorCode":["0"],"errorDesc":["..."],"resultStr":["..."]}},
                // with each value taken from element 0 of its array and -1 as the code fallback.
                JSONObject temObject = (JSONObject) jsonParser.nextValue();
                try {
                    temObject = (JSONObject) temObject.get("commonResult");
                    errorCode = TypeConvert.parseInt(temObject.getJSONArray("errorCode").getString(0), -1);
                    errorDesc = temObject.getJSONArray("errorDesc").getString(0);
                    resultStr = temObject.getJSONArray("resultStr").getString(0);
                } catch (Exception e) {
                    Logger.error(TAG, "[parseJson]json=" + json, e);
                    // Fallback shape: {"code":..,"message":..,"data":{"identifyCode":..}}. If
                    // "commonResult" was found, temObject already points at that inner object, so
                    // these keys are read there rather than at the top level.
                    errorCode = temObject.getInt("code");
                    errorDesc = temObject.getString("message");
                    JSONObject data = (JSONObject) temObject.get("data");
                    resultStr = data.getString("identifyCode");
                }
            } catch (Exception e) {
                Logger.error(TAG, "[parseJson]json=" + json, e);
                // Reached when the top value is not an object or the fallback also fails; resets
                // every field, discarding any partial values.
                errorCode = CODE_FAIL;
                errorDesc = "";
                resultStr = "";
            }
        }
    }

    /**
     * @param boName 类名
     * @return List<?>
     * @Description 返回boList
     */
    public List<?> getBoList(String boName) {
        // Returns null for a null or empty boName, a null resultStr or an assembler error, and an
        // empty list when resultStr is empty.
        List<?> result = null;
        if (boName != null && !boName.equals("") && resultStr != null) {  //如果resultStr="" 也需要空值校验
            if (resultStr.equals("")) {
                result = new ArrayList<Object>();
            } else {
                try {
                    result = BOListFactory.getBoListAssembler(boName, resType).getBoList(resultStr);
                } catch (Exception e) {
                    Logger.error(TAG, "getBoList失败 boName ："+boName,e);
                }
            }
        }
        return result;
    }


    @Override
    public String toString() {
        // resultStr is cut to its first 100 characters to keep log output short.
        return "errorCode:[" + errorCode + "]\n" + "errorDesc:[" + errorDesc + "]\n" + "resultStr:["
                + (resultStr.length() > 100 ? resultStr.substring(0, 100) : resultStr) + "]";
    }
}
