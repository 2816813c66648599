/*
 * A serializable value object for one menu function: its id, name, description, icon, server
 * field, owning navigation module, layout, position, URL, optional sub-functions and an enabled
 * flag. It also holds string constants that name functions by module. equals and hashCode depend
 * only on layoutName, so two instances with the same layoutName count as equal in sets and maps
 * whatever their ids are.
 */
package cn.com.pelrara.publicinspectcd;

import java.io.Serializable;
import java.util.ArrayList;

public class FuncBo implements Serializable{

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 3558509828177308881L;

	/**
	 * 功能id int id
	 */
	private int id = -1;

	/**
	 * 功能名str funcName
	 **/
	private String funcName;

	/**
	 * 功能备注
	 */
	private String funcRemark;

	/**
	 * 文字说明 str desc
	 **/
	private String desc;

	/**
	 * 显示图标R值 Integer drawableID
	 */
	private int drawableID;

	/**
	 * 服务器请求字段 String responseName
	 */
	private String responseName;

	/**
	 * 所属板块 int naviBelongto
	 **/
	private int naviBelongto = -1;

	/**
	 * 菜单名 str layoutName
	 **/
	private String layoutName;

	/**
	 * 布局文件 Integer layoutID
	 **/
	private int layoutID = -1;

	/**
	 * 排序 int position
	 **/
	private int position;

	/**
	 * 功能的HTTP请求地址
	 */
	private String funcUrl;

	/**
	 * Stays null unless it is set through the six-argument constructor or setSubFuncList.
	 */
	private ArrayList<FuncBo> subFuncList;

	/**
	 * New functions are enabled unless setEnabled(false) is called.
	 */
	private boolean isEnabled = true;

	// 首页
	public static final int FUN_SHOUYE_SHANGBAO_ID = 1;
	public static final String FUN_SHOUYE_SHANGBAO = "home_report";
	public static final String FUN_SHOUYE_HUIFU = "home_replycase";
	public static final String FUN_SHOUYE_XINWEN = "home_news";
	public static final String FUN_SHOUYE_TONGJI = "home_chart";

	// 分类
	public static final String FUN_FENLEI_FAGUI = "show_law";
	public static final String FUN_FENLEI_CANYU = "show_report";
	public static final String FUN_FENLEI_LIST = "show_list";
	public static final String FUN_FENLEI_TEL_LIST = "show_tel_list";
	public static final String FUN_FENLEI_ZHOUBIAN = "show_nearby";
	public static final String FUN_FENLEI_XINWEN = "show_news";
	public static final String FUN_FENLEI_CONDUCTPROCESS_LIST = "show_conductprocess_list";
	public static final String FUN_FENLEI_SERVER_LIST = "show_server_list";
	public static final String FUN_FENLEI_WORKGUIDE_LIST = "show_workguide_list";

	// 案件
	public static final String FUN_ANJIAN_MYCASE = "mycase";

	// 个人信息
	public static final String FUN_GERENXINXI_JIFEN = "markconvert";

	/**
	 * Leaves id, naviBelongto and layoutID at -1 and every reference field null.
	 */
	public FuncBo() {
	}

	/**
	 * The only constructor that sets layoutName and resolves layoutID, so it needs the application
	 * instance to exist.
	 */
	public FuncBo(int id, String funcName, int naviBelongto, int position, String layoutName) {
		super();
		this.id = id;
		this.funcName = funcName;
		this.naviBelongto = naviBelongto;
		this.position = position;
		this.layoutName = layoutName;
		// getIdentifier looks up the layout by name in the fixed package and yields 0 when no such
		// layout exists, replacing the -1 default.
		this.layoutID = PublicInspectApp.getInstance().getResources()
				.getIdentifier(layoutName, "layout", "cn.com.pelrara.publicinspectcd");
	}

	/**
	 * layoutName stays null here, so instances built this way are all equal to one another under
	 * equals and share one hash code.
	 */
	public FuncBo(int id, String funcName, String desc, int drawableID, String responseName) {
		this.id = id;
		this.funcName = funcName;
		this.desc = desc;
		this.drawableID = drawableID;
		this.responseName = responseName;
	}

	/**
	 * The list is stored by reference, so later changes to it show through getSubFuncList.
	 */
	public FuncBo(int id, String funcName, String desc, int drawableID, String responseName,
			ArrayList<FuncBo> subFuncList) {
		this(id, funcName, desc, drawableID, responseName);
		this.subFuncList = subFuncList;
	}

	public int getID() {
		return id;
	}

	public void setID(int ID) {
		this.id = ID;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	public String getFuncRemark() {
		return funcRemark;
	}

	public void setFuncRemark(String funcRemark) {
		this.funcRemark = funcRemark;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getNaviBelongto() {
		return naviBelongto;
	}

	public void setNaviBelongto(int naviBelongto) {
		this.naviBelongto = naviBelongto;
	}

	public int getLayoutID() {
		return layoutID;
	}

	public void setLayoutID(int layoutID) {
		this.layoutID = layoutID;
	}

	public String getLayoutName() {
		return layoutName;
	}

	public void setLayoutName(String layoutName) {
		this.layoutName = layoutName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public ArrayList<FuncBo> getSubFuncList() {
		return subFuncList;
	}

	public void setSubFuncList(ArrayList<FuncBo> subFuncList) {
		this.subFuncList = subFuncList;
	}

	public int getDrawableID() {
		return drawableID;
	}

	public void setDrawableID(int drawableID) {
		this.drawableID = drawableID;
	}

	public String getResponseName() {
		return responseName;
	}

	public void setResponseName(String responseName) {
		this.responseName = responseName;
	}

	public void setFuncUrl(String str) {
		this.funcUrl = str;
	}

	public String getFuncUrl() {
		return this.funcUrl;
	}

	@Override
	public String toString() {
		// Leaves out layoutName, even though it is the field that decides equality.
		return "FuncBo [id=" + id + ", funcName=" + funcName + ", position=" + position + ", naviBelongto="
				+ naviBelongto + "]";
	}

	@Override
	public int hashCode() {
		// With a null layoutName the result is 31 * 1 + 0 = 31; otherwise it is 31 +
		// layoutName.hashCode().
		final int prime = 31;
		int result = 1;
		result = prime * result + ((layoutName == null) ? 0 : layoutName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means a subclass instance is never equal to a plain FuncBo, even
		// with the same layoutName.
		if (getClass() != obj.getClass())
			return false;
		FuncBo other = (FuncBo) obj;
		if (layoutName == null) {
			if (other.layoutName != null)
				return false;
		} else if (!layoutName.equals(other.layoutName))
			return false;
		return true;
	}

	/**
	 * 判断菜单是否可用
	 * @return
	 */
	public boolean isEnabled() {
		// Read by menu code to decide whether this function can be used; it defaults to true.
		return isEnabled;
	}
	/**
	 * 设置菜单可用属性
	 * @param isEnabled
	 */
	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

}
