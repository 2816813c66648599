/*
 * Holds one traffic record of either of two kinds: a single sample (start and end time, network
 * type and byte count, which can only be set here), or one day's totals split into wifi and mobile
 * bytes, with dayCount counting back from today.
 */
package cn.com.pelrara.publicinspectcd.util.monitor;

/**
 * 流量记录:单条采样(起止时间、网络类型、字节数)或某一天按网络类型的汇总.
 */
public class TrafficInfo {

    private long startTime;
    private long endTime;
    private String netType;
    private long bytes;
    /** 0-今天 1-昨天 ... */
    private int dayCount;
    private long wifiBytes;
    private long mobileBytes;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public int getDayCount() {
        return dayCount;
    }

    public void setDayCount(int dayCount) {
        this.dayCount = dayCount;
    }

    public long getWifiBytes() {
        return wifiBytes;
    }

    public void setWifiBytes(long wifiBytes) {
        this.wifiBytes = wifiBytes;
    }

    public long getMobileBytes() {
        return mobileBytes;
    }

    public void setMobileBytes(long mobileBytes) {
        this.mobileBytes = mobileBytes;
    }
}
