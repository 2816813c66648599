/*
 * Collects forecast entries and advice entries from a SAX stream into two lists. startElement
 * opens a new WeatherData at each date element and a new WeatherTips at each title element, and
 * records the current tag. characters passes the text gathered so far to the matching setter, and
 * endElement appends the open entry when temperature or des closes and clears the tag. Each entry
 * must therefore run from date to temperature or from title to des, and the lists are read through
 * the getters after parse returns.
 */
package cn.com.pelrara.publicinspectcd.service;

import cn.com.pelrara.publicinspectcd.data.PublicPOIBO;
import cn.com.pelrara.publicinspectcd.util.XmlHelper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WeatherSAXHandler extends DefaultHandler
{
    /** 标识上一个元素. */
    private String preTag = null; // 用来标记上一个节点

    /** 天气数据集合. */
    private List<WeatherData> listWeather = new ArrayList<WeatherData>();

    /** 天气建议集合. */
    private List<WeatherTips> listTips = new ArrayList<WeatherTips>();

    /** 当前解析的天气数据对象. */
    private WeatherData weatherBO = null;

    /** 当前解析的天气建议对象. */
    private WeatherTips tipBO = null;

    /** PublicPOI对象. */
    private PublicPOIBO publicPOIBO;

    /** 当前元素已读取的文本. */
    private StringBuilder text = new StringBuilder();

    /**
     * 重写characters方法.
     * 
     * @param ch ch
     * @param start start
     * @param len len
     */
    @Override
    public void characters(char[] ch, int start, int len) throws SAXException
    {
        // preTag is null between a closing tag and the next opening tag, so whitespace and text
        // following a child element are ignored.
        if (preTag != null)
        {
            // SAX may split one text node over several calls; the buffer keeps every chunk since
            // startElement and the setter is called again with the full text each time, so chunks
            // "Cl" then "oudy" set "Cl" and then "Cloudy".
            text.append(ch, start, len);
            String content = text.toString();
            content = XmlHelper.ParseEnityToChar(content);

            // Field tags are only valid after their entry's opening tag: weather fields need a
            // preceding date and tip fields a preceding title, otherwise the target entry is null.
            if ("date".equalsIgnoreCase(preTag))
            {
                weatherBO.setDate(content);
            }
            else if ("dayPictureUrl".equalsIgnoreCase(preTag))
            {
                weatherBO.setDayPictureUrl(content);
            }
            else if ("nightPictureUrl".equalsIgnoreCase(preTag))
            {
                weatherBO.setNightPictureUrl(content);
            }
            else if ("weather".equalsIgnoreCase(preTag))
            {
                weatherBO.setWeather(content);
            }
            else if ("wind".equalsIgnoreCase(preTag))
            {
                weatherBO.setWind(content);
            }
            else if ("temperature".equalsIgnoreCase(preTag))
            {
                weatherBO.setTemperature(content);
            }
            else if ("title".equalsIgnoreCase(preTag))
            {
                tipBO.setTitle(content);
            }
            else if ("zs".equalsIgnoreCase(preTag))
            {
                tipBO.setZs(content);
            }
            else if ("tipt".equalsIgnoreCase(preTag))
            {
                tipBO.setTipt(content);
            }
            else if ("des".equalsIgnoreCase(preTag))
            {
                tipBO.setDes(content);
            }
        }
    }

    /**
     * 重写方法，实现节点的简析.
     * 
     * @param namespaceURI 命名空间
     * @param localName 本地节点名
     * @param qName 节点名
     */
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException
    {
        // temperature is the last field of a forecast entry and des the last of an advice entry;
        // closing them is what commits the entry to its list.
        if (qName.equalsIgnoreCase("temperature"))
        {
            listWeather.add(weatherBO);
        }
        else if (qName.equalsIgnoreCase("des"))
        {
            listTips.add(tipBO);
        }
        preTag = null;
    }

    /**
     * 重写方法.
     * 
     * @param namespaceURI 命名空间
     * @param localName 本地节点名
     * @param qName 节点名
     * @param attr attr
     */
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException
    {
        if (qName.equalsIgnoreCase("date"))
        {
            weatherBO = new WeatherData();
        }
        else if (qName.equalsIgnoreCase("title"))
        {
            tipBO = new WeatherTips();
        }

        // Clearing the buffer per element keeps text of a sibling from carrying into the next
        // field.
        text.setLength(0);
        preTag = qName;
    }

    /**
     * 不解析外部实体.
     * 
     * @param publicId publicId
     * @param systemId systemId
     * @return 空输入源
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId)
    {
        // Returning an empty source makes every external entity reference resolve to no text
        // instead of being read.
        return new InputSource(new StringReader(""));
    }

    /**
     * 获取天气数据集合.
     * 
     * @return 天气数据集合
     */
    public List<WeatherData> getWeatherList()
    {
        // Returns the handler's own list rather than a copy; callers read it once parsing has
        // finished.
        return listWeather;
    }

    /**
     * 获取天气建议集合.
     * 
     * @return 天气建议集合
     */
    public List<WeatherTips> getWeatherTips()
    {
        return listTips;
    }
}
