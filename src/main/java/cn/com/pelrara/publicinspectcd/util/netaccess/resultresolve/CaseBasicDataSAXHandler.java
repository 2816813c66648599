/*
 * Parses an XML reply of public reports into PublicReportBO objects with a SAX parse driven by
 * getBoList. startElement begins a new report at each row and resets the text buffer at every
 * element, and characters collects the text. endElement converts the buffer into the named field,
 * or appends the finished report to the list when a row closes. Numeric fields go through
 * TypeConvert with a per-field default, and a tag with no matching branch is ignored.
 */
package cn.com.pelrara.publicinspectcd.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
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

/**
 * PublicReportBO 解析
 *
 */
public class CaseBasicDataSAXHandler extends DefaultHandler implements IBoListAssemler {
    private PublicReportBO casebo;
    private StringBuilder val;
    private double x;
    private double y;
    SimpleDateFormat format = new SimpleDateFormat(Format.DATA_FORMAT_YMDHM_EN.toString());
    private List<PublicReportBO> list;

    private static final String TAG = "[CaseBasicDataSAXHandler]";

    /**
     * A supplied list is used as is, not copied, so reports are appended after its existing
     * entries; null gets a new empty list.
     */
    public CaseBasicDataSAXHandler(List<PublicReportBO> list) {
        if (list == null) {
            this.list = new ArrayList<PublicReportBO>();
        } else {
            this.list = list;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // The buffer is null only before the first start tag, so text ahead of the root element is
        // ignored.
        if (val != null) {
            val.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Every report gets stage STAGE_UPLOADED here. The stage is never taken from the XML.
        if (qName.equalsIgnoreCase("row")) {
            casebo.setStage(PublicReportBO.STAGE_UPLOADED);
            // The same casebo reference is stored; the next row's startElement makes a new object,
            // so stored reports are not overwritten.
            list.add(casebo);
        } else {
            String val = XmlHelper.ParseEnityToChar(this.val.toString());
            // Strips one trailing newline only: "abc" plus a newline becomes "abc", and a value
            // ending in two newlines keeps one.
            if (val.length() > 0 && val.charAt(val.length() - 1) == '\n') {
                val = val.substring(0, val.length() - 1);
            }

            if (qName.equalsIgnoreCase("RID")) {
                // Defaults passed to TypeConvert differ by field: 0 for the report id and the
                // feedback flag, 1 for type and state ids, 0.0 for both coordinates, 0.00f for the
                // award money and -1 for HE.
                casebo.setReportID(TypeConvert.parseInt(val, 0));
            } else if (qName.equalsIgnoreCase("C")) {
                casebo.setContent(val);
            } else if (qName.equalsIgnoreCase("TID")) {
                casebo.setTypeID(TypeConvert.parseInt(val, 1));
            } else if (qName.equalsIgnoreCase("PN")) {
                casebo.setPersonName(val);
            } else if (qName.equalsIgnoreCase("CP")) {
                casebo.setCellPhone(val);
            } else if (qName.equalsIgnoreCase("LON")) {
                // Longitude and latitude are set on the report itself.
                casebo.setLongitude(TypeConvert.parseDouble(val, 0.0));
            } else if (qName.equalsIgnoreCase("LAT")) {
                casebo.setLatitude(TypeConvert.parseDouble(val, 0.0));
            } else if (qName.equalsIgnoreCase("SID")) {
                casebo.setStateID(TypeConvert.parseInt(val, 1));
            } else if (qName.equalsIgnoreCase("RT")) {
                casebo.setReportTime(val);
            } else if (qName.equalsIgnoreCase("IFB")) {
                casebo.setIsFeedback(TypeConvert.parseInt(val, 0));
            } else if (qName.equalsIgnoreCase("LUT")) {
                casebo.setLastUpdateTime(val);
            } else if (qName.equalsIgnoreCase("FBC")) {
                casebo.setFeedbackContent(val);
            } else if (qName.equalsIgnoreCase("MEDIASTR")) {
                casebo.setMediaPath(val);
            } else if (qName.equalsIgnoreCase("REO")) {
                casebo.setCheckOpinion(val);
            } else if (qName.equalsIgnoreCase("RET")) {
                casebo.setCheckTime(val);
            } else if (qName.equalsIgnoreCase("AM")) {
                casebo.setAwardMoney(TypeConvert.parseFloat(val, 0.00f));
            } else if (qName.equalsIgnoreCase("HE")) {
                casebo.setHasEvaluated(TypeConvert.parseInt(val, -1));
            }
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (qName.equalsIgnoreCase("row")) {
            casebo = new PublicReportBO();
        }
        // The buffer is reset at every start tag, so each field gets only its own text.
        val = new StringBuilder();
    }

    public List<PublicReportBO> getResult() {
        return list;
    }

    @Override
    public List<?> getBoList(String resStr) {
        List<PublicReportBO> boList = null;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            InputSource xmlStream = new InputSource(new StringReader(resStr));
            parser.parse(xmlStream, this);
            // On any parse error the exception is logged with the full XML and null is returned.
            // Reports added before the failure remain in the list that getResult exposes. A second
            // parse on the same handler appends to that list.
            boList = list;
        } catch (Exception ex) {
            Logger.error(TAG, "[CaseBasicData]xml=" + resStr, ex);
        }
        return boList;
    }
}
