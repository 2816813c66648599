package cn.com.pelrara.publicinspectcd.util.netaccess;

import java.util.HashMap;
import java.util.Map;

/**
 * 组装xml参数类.
 */
public class RequestParam {
    /**
     * 每页开始记录数.
     */
    public int startNum;

    /**
     * 每页记录数.
     */
    public int endNum;

    /**
     * 调用功能名.
     */
    public String functionName;

    /**
     * 参数集合.
     */
    public Map<String, Object> paramMap = new HashMap<String, Object>();
}
