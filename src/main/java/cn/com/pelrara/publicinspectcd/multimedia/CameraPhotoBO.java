/*
 * Plain holder for one captured photo: its bytes, file path, rotation, a size index and two flags,
 * each with a getter and setter and no logic of its own.
 */
package cn.com.pelrara.publicinspectcd.multimedia;

public class CameraPhotoBO {
	private byte[] data;
	private int indexPhotoSize;
	private String picpath;
	private int rotate;
	private boolean isLowVersion;
	/**
	 * New instances count as effective until setEffective(false) is called.
	 */
	private boolean effective = true;
	public void setEffective(boolean effective){
		this.effective = effective;
	}
	public boolean getEffective(){
		return this.effective;
	}
	public boolean getIsLowVersion(){
		return this.isLowVersion;
	}
	public void setIsLowVersion(boolean isLowVersion){
		this.isLowVersion = isLowVersion;
	}
	public int getIndexPhotoSize(){
		return this.indexPhotoSize;
	}
	public void setIndexPhotoSize(int indexPhotoSize){
		this.indexPhotoSize = indexPhotoSize;
	}
	public String getPicPath(){
		return this.picpath;
	}
	public void setPicPath(String picpath){
		this.picpath = picpath;
	}
	public int getRotate(){
		return this.rotate;
	}
	public void setRotate(int rotate){
		this.rotate = rotate;
	}
	/**
	 * Keeps the caller's array itself, so later changes to it show through getPhotData.
	 */
	public void setPhotoData(byte[] data){
		this.data = data;
	}
	public byte[] getPhotData(){
		return this.data;
	}
}
