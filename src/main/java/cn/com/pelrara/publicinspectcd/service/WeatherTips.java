/*
 * Holds one weather index tip as four free-text strings (title, zs, tipt and des), each stored as
 * given by its setter.
 */
package cn.com.pelrara.publicinspectcd.service;

/**
 * 天气指数（穿衣、洗车等）提示
 */
public class WeatherTips {
    private String title;
    private String zs;
    private String tipt;
    private String des;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setZs(String zs) {
        this.zs = zs;
    }

    public void setTipt(String tipt) {
        this.tipt = tipt;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
