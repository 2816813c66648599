/*
 * Pairs a name with a value and turns the pair into one string and back. toSplitStr joins the two
 * with the separator, and the one-argument constructor splits the string at the first separator it
 * finds.
 */
package cn.com.pelrara.publicinspectcd.data;

import java.io.Serializable;

/**
 * 名称-值对.
 */
public class NameValueBO implements Serializable {

    private static final long serialVersionUID = 1L;

    /** toSplitStr()中名称与值之间的分隔符 */
    private static final String SEP = "#@#";

    private String name = "";
    private String value = "";

    public NameValueBO() {
    }

    public NameValueBO(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * 由toSplitStr()的结果还原.
     */
    public NameValueBO(String splitStr) {
        // The split is at the first separator, so "a#@#b#@#c" gives name a and value b#@#c. With
        // no separator, the whole string becomes the name and the value stays "".
        int i = splitStr.indexOf(SEP);
        if (i < 0) {
            name = splitStr;
        } else {
            name = splitStr.substring(0, i);
            value = splitStr.substring(i + SEP.length());
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String toSplitStr() {
        // A null value is written as "", so it reads back as an empty value.
        return name + SEP + (value == null ? "" : value);
    }
}
