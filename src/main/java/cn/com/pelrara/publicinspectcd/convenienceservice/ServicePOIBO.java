/*
 * Holds one convenience service point: its id, row index, name, coordinates, address and phone. It
 * implements Serializable, so the whole object can be written and read with Java serialization.
 */
package cn.com.pelrara.publicinspectcd.convenienceservice;

import java.io.Serializable;

/**
 * 便民服务点: coordX is the latitude and coordY the longitude, both E6.
 */
public class ServicePOIBO implements Serializable {
	/**
	 * The serial version is fixed, so streams written before a field change still match this
	 * class's version.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int rowIndex;
	private String name;
	/**
	 * The coordinates are kept as doubles holding E6 values, e.g. a latitude of 30.66 degrees is
	 * stored as 30660000.
	 */
	private double coordX;
	private double coordY;
	private String address;
	private String tel;

	public void setId(int id) {
		this.id = id;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getCoordX() {
		return coordX;
	}

	public void setCoordX(double coordX) {
		this.coordX = coordX;
	}

	public double getCoordY() {
		return coordY;
	}

	public void setCoordY(double coordY) {
		this.coordY = coordY;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
