/*
 * Sends a request to the server's SOAP endpoint and wraps the reply in a CommonResult.
 * getRequestXml builds the request text from a RequestParam. invoke then adds product and
 * city-code elements when they are absent, converts the XML to JSON through getJsonStr when
 * SysConfig asks for it, DES-encrypts the text and sends it as the single "request" property of a
 * SOAP 1.1 call. Exceptions during the call are not thrown on; they become a CommonResult carrying
 * CONNECTION_ERROR and its message.
 */
package cn.com.pelrara.publicinspectcd.util.netaccess;

import cn.com.pelrara.publicinspectcd.util.DES;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONStringer;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 网络请求访问类,主要用于webservice方式访问.
 */
public class WebServiceClient {
    private static final String TAG = "[WebServiceClient]";
    /**
     * Namespace of the SOAP request object; the operation name comes from SysConfig at call time.
     */
    private static final String NAMESPACE = "http://inspect.mi.pelrara.com.cn/";

    /**
     * Appended to the server base URL to form the endpoint address.
     */
    private static final String SERVICE_NAME = "/services/Inspector?wsdl";

    /**
     * Connect and read timeout, in milliseconds, for each SOAP call.
     */
    private static final int TIMEOUT = 20000;
    /**
     * 网络连接错误,值为-999.
     */
    public static final int CONNECTION_ERROR = -999;
    /**
     * 默认提示:"网络连接错误,请检查手机数据连接是否有误".
     */
    public static final String CONNECTION_ERROR_MSG = "网络连接错误,请检查手机数据连接是否有误.";
    /**
     * This one instance encrypts every request sent by this client.
     */
    private DES des = new DES(1);

    /**
     * 访问webservice接口.
     * 
     * @param requestXML
     *            传递给服务器的数据,xml格式
     * @return result 返回结果
     */
    public CommonResult invoke(String requestXML) {
        // Uses the server URL configured in SysConfig.
        return invoke(requestXML, SysConfig.getServerURL());
    }

    /**
     * 访问webservice接口.
     * 
     * @param requestXML
     *            传递给服务器的数据,xml格式
     * @return result 返回结果
     */
    public CommonResult invoke(String requestXML, String serverUrl) {
        CommonResult result = new CommonResult();
        try {
            // indexOf > 0 requires "<function" to come after the start of the text; the product
            // tag is then inserted right before it, e.g. "<request><function name='x'/>" becomes
            // "<request><product name='11'/><function name='x'/>".
            if (requestXML != null && !requestXML.contains("<product name='") && requestXML.indexOf("<function") > 0) {
                requestXML = requestXML.replace("<function", "<product name='11'/><function");
            }
            // Same insertion for the city code, read from SysConfig on each call; getRequestXml
            // never writes one, so requests built there get it here.
            if (requestXML != null && !requestXML.contains("<citycode name='") && requestXML.indexOf("<function") > 0) {
                requestXML = requestXML.replace("<function", "<citycode name='" + SysConfig.getNowcitycode()
                        + "'/><function");
            }
            SoapObject request = new SoapObject(NAMESPACE, SysConfig.getMethodName());
            // JSON mode needs product, citycode, function and params elements; getJsonStr returns
            // null when any is missing, and the call ends with CONNECTION_ERROR without contacting
            // the server.
            if (SysConfig.isUseJson()) {
                Logger.info(TAG, "本次请求使用json");
                String resquestJson = getJsonStr(requestXML);
                if (resquestJson != null) {
                    requestXML = resquestJson;
                } else {
                    Logger.error(TAG, "xml转换json失败,本次请求失败" + requestXML);
                    result.setErrorCode(CONNECTION_ERROR);
                    result.setErrorDesc("客户端xml转换json失败");
                    return result;
                }
            }
            Logger.debug(TAG, "[invoke]加密前为[" + requestXML + "]");
            // Encryption runs after the JSON conversion, so in JSON mode the encrypted text is
            // JSON, not XML.
            requestXML = des.encrypt(requestXML);
            Logger.debug(TAG, "[invoke]加密后为[" + requestXML + "]");
            request.addProperty("request", requestXML);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            HttpTransportAndroid ht = new HttpTransportAndroid(serverUrl + SERVICE_NAME);
            ht.debug = true;
            ht.setConnectTimeout(TIMEOUT);
            ht.setReadTimeout(TIMEOUT);
            // Sent with an empty SOAPAction; the response is read from the envelope once the call
            // returns.
            ht.call("", envelope);
            Object detail = envelope.getResponse();
            // The response's string form is handed to CommonResult to parse; a null response
            // throws here and ends up as a connection error.
            result = new CommonResult(detail.toString());
        } catch (Exception ex) {
            Logger.error(TAG, "[invoke]xml=" + requestXML + ";\n" + ex.getMessage());
            // result is still the empty object created at the top, so only the error fields are
            // set.
            result.setErrorCode(CONNECTION_ERROR);
            result.setErrorDesc(CONNECTION_ERROR_MSG);
        }
        return result;
    }

    /**
     * xml转换json.
     */
    private String getJsonStr(String requestXML) {
        // DOCTYPE declarations are refused where the parser supports the feature; otherwise
        // parsing goes on with default settings.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // 禁止DOCTYPE声明,防止外部实体注入
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // 解析器不支持该特性
        }
        String resquestJson = null;
        JSONStringer jsonStringer = new JSONStringer();
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(new InputSource(new StringReader(requestXML)));
            Element root = document.getDocumentElement();

            // Only the first element of each name is used; item(0) is null when it is absent, and
            // the NullPointerException this causes is caught below, so the method returns null.
            Element product = (Element) root.getElementsByTagName("product").item(0);
            // Builds {"request":{"product":..,"citycode":..,"function":..,"params":{..}}}; the
            // three endObject calls below close the three nested objects.
            jsonStringer.object();
            jsonStringer.key("request");
            jsonStringer.object();
            jsonStringer.key("product").value(product.getAttribute("name"));
            Element cityCode = (Element) root.getElementsByTagName("citycode").item(0);
            jsonStringer.key("citycode").value(cityCode.getAttribute("name"));
            Element funcName = (Element) root.getElementsByTagName("function").item(0);
            jsonStringer.key("function").value(funcName.getAttribute("name")); // 键值对<>

            Element params = (Element) root.getElementsByTagName("params").item(0);
            jsonStringer.key("params");
            jsonStringer.object();

            // Each child becomes a key holding its first child's text, e.g. <startNum>1</startNum>
            // gives "startNum":"1", so every value stays a string.
            NodeList paramList = params.getChildNodes();
            for (int i = 0; i < paramList.getLength(); i++) {
                Element item = (Element) paramList.item(i);
                // An empty element such as <name/> maps to an empty string, matching what the XML
                // form carries.
                if (item.getFirstChild() == null) { // 跟xml情况保持一致
                    jsonStringer.key(item.getNodeName()).value("");
                } else {
                    jsonStringer.key(item.getNodeName()).value(item.getFirstChild().getNodeValue()); // 键值对<>

                }
            }
            jsonStringer.endObject();
            jsonStringer.endObject();
            jsonStringer.endObject();
            resquestJson = jsonStringer.toString();
        } catch (ParserConfigurationException e) {
            Logger.error(TAG, "[ParserConfigurationException]xml转换json失败", e);
        } catch (SAXException e) {
            Logger.error(TAG, "[SAXException]xml转换json失败", e);
        } catch (IOException e) {
            Logger.error(TAG, "[IOException]xml转换json失败", e);
        } catch (JSONException e) {
            Logger.error(TAG, "[JSONException]xml转换json失败", e);
        } catch (NullPointerException e) {
            Logger.error(TAG, "[NullPointerException]xml转换json失败", e);
        }
        // A null return tells invoke that one of the caught failures occurred.
        return resquestJson;
    }

    /**
     * 转义xml文本中的特殊字符.
     */
    private static String escapeXml(Object value) {
        // & is replaced first so that the entities added afterwards are not escaped again; a null
        // value becomes the text "null".
        String s = String.valueOf(value);
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * 根据参数创建一个xml.
     */
    public static String getRequestXml(RequestParam rp) {
        StringBuilder buf = new StringBuilder();
        buf.append("<?xml version='1.0' encoding='gb2312'?><request>");
        // The product id comes from SysConfig, so invoke leaves it as it is; no city code is
        // written here.
        buf.append("<product name='").append(SysConfig.PRODUCT_ID).append("'/>");
        buf.append("<function name='").append(rp.functionName).append("'/>");
        buf.append("<params>");

        if (rp.paramMap != null) {
            for (Map.Entry<String, Object> entry : rp.paramMap.entrySet()) {
                // Keys become tag names unescaped while values are escaped, e.g. key name with
                // value a<b gives <name>a&lt;b</name>; HashMap iteration leaves the parameter
                // order unspecified.
                buf.append("<").append(entry.getKey()).append(">");
                buf.append(escapeXml(entry.getValue()));
                buf.append("</").append(entry.getKey()).append(">");
            }
        }
        // The paging fields always come after the map entries, and are 0 when they were never set.
        buf.append("<startNum>").append(rp.startNum).append("</startNum>");
        buf.append("<endNum>").append(rp.endNum).append("</endNum>");
        buf.append("</params></request>");
        return buf.toString();
    }
}
