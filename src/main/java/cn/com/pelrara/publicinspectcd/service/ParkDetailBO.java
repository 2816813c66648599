/*
 * Plain serializable record for one parking lot. Gson fills it from the list element of the server
 * reply in ParkListActivity, and ParkListAdapter shows it row by row. Gson matches JSON keys to
 * these field names directly, so renaming a field changes which key it reads. Nothing is
 * validated: absent numbers stay 0, and absent strings and amounts stay null. Being Serializable
 * lets a whole record be put into an Intent or Bundle.
 */
package cn.com.pelrara.publicinspectcd.service;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 停车场BO
 */
public class ParkDetailBO implements Serializable {
	/**
	 * Fixed serial ID keeps serialized instances readable as long as the fields stay compatible;
	 * changing it makes earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = -8573028494170139281L;
	/**停车场ID*/
	private int parkID;
	/**停车场名称*/
	private String parkName;
	/**停车场编号*/
	private String parkCode;
	/**停车场类型*/
	private int parkType;
	/**责任人*/
	private String responsible;
	/**责任人电话*/
	private String responseTel;
	/**咨询电话*/
	private String consultTel;
	/**停车场地址*/
	private String address;
	/**坐标X*/
	private double coordinateX;
	/**坐标Y*/
	private double coordinateY;
	/**坐标入口*/
	private String coordinateEntrance;
	/**收费费率*/
	private String rateInfo;
	/**简介*/
	private String introduce;
	/**备注*/
	private String remark;
	/**剩余数量*/
	private int spaceCount;
	/**总数量*/
	private int totalCount;
	/**应收金额*/
	private BigDecimal should;
	/**实收金额*/
	private BigDecimal pay;
	/**出口流量*/
	private int outletFlow;
	/**入口流量*/
	private int entranceFlow;
    /** 图片名称 */
    private String imageName;
    /** 图片路径 */
    private String fullImage;
    /** 免费金额 */
    private BigDecimal freeMoney;
    
	public int getParkID() {
		return parkID;
	}
	public void setParkID(int parkID) {
		this.parkID = parkID;
	}
	/**
	 * The name also drives the list row icon: ParkListAdapter picks it by looking for keywords
	 * inside this text.
	 */
	public String getParkName() {
		return parkName;
	}
	public void setParkName(String parkName) {
		this.parkName = parkName;
	}
	public String getParkCode() {
		return parkCode;
	}
	public void setParkCode(String parkCode) {
		this.parkCode = parkCode;
	}
	public int getParkType() {
		return parkType;
	}
	public void setParkType(int parkType) {
		this.parkType = parkType;
	}
	public String getResponsible() {
		return responsible;
	}
	public void setResponsible(String responsible) {
		this.responsible = responsible;
	}
	public String getResponseTel() {
		return responseTel;
	}
	public void setResponseTel(String responseTel) {
		this.responseTel = responseTel;
	}
	/**
	 * Shown as the last text field of a list row.
	 */
	public String getConsultTel() {
		return consultTel;
	}
	public void setConsultTel(String consultTel) {
		this.consultTel = consultTel;
	}
	/**
	 * Shown as is in a list row; null leaves the field empty.
	 */
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * Sent with getCoordinateY as the coordinateX and coordinateY extras when a list row is tapped
	 * to open MapActivity.
	 */
	public double getCoordinateX() {
		return coordinateX;
	}
	public void setCoordinateX(double coordinateX) {
		this.coordinateX = coordinateX;
	}
	public double getCoordinateY() {
		return coordinateY;
	}
	public void setCoordinateY(double coordinateY) {
		this.coordinateY = coordinateY;
	}
	public String getCoordinateEntrance() {
		return coordinateEntrance;
	}
	public void setCoordinateEntrance(String coordinateEntrance) {
		this.coordinateEntrance = coordinateEntrance;
	}
	/**
	 * Free text shown unchanged in the list row; it is not parsed into numbers anywhere here.
	 */
	public String getRateInfo() {
		return rateInfo;
	}
	public void setRateInfo(String rateInfo) {
		this.rateInfo = rateInfo;
	}
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	/**
	 * Not range-checked here. The list row shows any value at or below 0 as 0.
	 */
	public int getSpaceCount() {
		return spaceCount;
	}
	public void setSpaceCount(int spaceCount) {
		this.spaceCount = spaceCount;
	}
	/**
	 * Shown unchanged in a list row, so a missing value appears as 0.
	 */
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	/**
	 * BigDecimal keeps money amounts exact; the value is null when the reply has no such key.
	 */
	public BigDecimal getShould() {
		return should;
	}
	public void setShould(BigDecimal should) {
		this.should = should;
	}
	public BigDecimal getPay() {
		return pay;
	}
	public void setPay(BigDecimal pay) {
		this.pay = pay;
	}
	public int getOutletFlow() {
		return outletFlow;
	}
	public void setOutletFlow(int outletFlow) {
		this.outletFlow = outletFlow;
	}
	/**
	 * Plain counter set only from server data; nothing here relates it to getOutletFlow.
	 */
	public int getEntranceFlow() {
		return entranceFlow;
	}
	public void setEntranceFlow(int entranceFlow) {
		this.entranceFlow = entranceFlow;
	}
	public String getImageName() {
		return imageName;
	}
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	public String getFullImage() {
		return fullImage;
	}
	public void setFullImage(String fullImage) {
		this.fullImage = fullImage;
	}
	public BigDecimal getFreeMoney() {
		return freeMoney;
	}
	public void setFreeMoney(BigDecimal freeMoney) {
		this.freeMoney = freeMoney;
	}
}
