/*
 * Holds one row of the report-category menu: the type ID, icon resource, page type, title and
 * hint, which are set once by the constructor and read through getters. Note that the constructor
 * takes name and hint before pageType.
 */
package cn.com.pelrara.publicinspectcd.report;

public class SheetItemBO {
	int typeID;		//一级类别ID（如：1.问题上报；2.意见建议；3.咨询举报）
	int icon;		//图片
	/**
	 * ReportHomeActivity sends this to ReportActivity as the "pageType" extra.
	 */
	int pageType;
	String name;	//页面的Title和列表展示的名
	String hint;	//列表展示的提示语

	public SheetItemBO(int typeID, int icon, String name, String hint, int pageType) {
		super();
		this.typeID = typeID;
		this.icon = icon;
		this.name = name;
		this.hint = hint;
		this.pageType = pageType;
	}
	
	public int getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getHint() {
		return hint;
	}
	
	public int getTypeID(){
		return typeID;
	}

	public int getPageType() {
		return pageType;
	}
}
