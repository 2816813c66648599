package cn.com.pelrara.publicinspectcd;

import android.view.View;

import java.util.List;

/**
 * Description:主界面功能模块按钮的javaBean类
 */
public class MainFunctionBtnBO {
	/** 功能类型 */
	public static final String TYPE_FUNCTION = "FUNCTION";
	/** 系统自定义(首页,更多,分类)的Fragment */
	public static final String TYPE_FRAGMENT = "FRAGMENT";

	/* 
	 * 公众服务的模块ID
	 */
	/**  首页(自定义ID)对应 Fragment */
	public static int SHOUYE = 0;
	/**  分类 */
	public static int FENLEI = 1;
	/**  我的案件 */
	public static int MYCASE = 2;
	/**  个人信息 */
	public static int GERENXINXI = 3;
	/**  快速拨号 */
	public static int QUICKDIAL = 4;
	/** 微博 */
	public static int WEIBO = 5;
	/**  系统设置 */
	public static int XITONGSHEZHI = 6;
	/** 分类 */
	public static int CLASSIFICATION = 7;
	/**  分享 */
	public static int FENXIANG = 8;
	/**  操作  */
	public static int OPERATION = 12;
	/**  更多(自定义ID)对应 Fragment */
	public static int GENGDUO = 9999;

	/** 常量配置 首页ClassName */
	public static String SHOUYE_CLASSNAME = "home.HomeFragment";

	/** 记录主界面模块的ID */
	private int ID = -1;
	/** 需要跳转的className 类名*/
	private String className;
	/** 模块所属的功能枚举类型 */
	private MainActivity.TYPE_FUN type_fun;
	/** 模块的显示图标,如果模块有3张图片，当前页面显示2张，另一张为"更多"按钮，该属性默认为显示的图片*/
	private int drawableID;
	/** 图标名称 */
	private String drawableName;
	/** 模块的显示图标,如果模块有3张图片，当前页面显示2张，需要配置"更多"按钮的图片*/
	private int drawableIDmore;
	/** 模块的可见性,默认 View.VISIBLE */
	private int visibility = View.VISIBLE;
	/** 模块的名字 */
	private String name;
	/** true表示需要置灰更多按钮 */
	private boolean isBack = false;
	/** 定义方法按钮点击方法列表 */
	private List<FuncBo> funcs;

	/** 
	 * @param ID 自定义模块ID
	 * @param name名称       
	 * @param drawableID图片ID
	 * @param drawableIDmore 更多按钮的图片  
	 * @param type_fun       功能类型
	 * @param className      跳转类的classname
	 * @param funcs          方法列表              
	 */
	public MainFunctionBtnBO(int ID, String name, int drawableID, int drawableIDmore, MainActivity.TYPE_FUN type_fun,
			String className, List<FuncBo> funcs, Boolean isBack) {
		// isBack is unboxed on assignment, so passing a null Boolean throws NullPointerException.
		this.ID = ID;
		this.className = className;
		this.type_fun = type_fun;
		this.drawableID = drawableID;
		this.isBack = isBack;
		this.funcs = funcs;
		this.name = name;
		this.drawableIDmore = drawableIDmore;
	}

	/** 
	 * @param ID             自定义模块ID
	 * @param name           模块名称
	 * @param drawableID     图片ID
	 * @param type_fun       功能类型
	 * @param className      跳转类的classname
	 * @param funcs          方法列表              
	 */
	public MainFunctionBtnBO(int ID, String name, int drawableID, MainActivity.TYPE_FUN type_fun, String className,
			List<FuncBo> funcs, Boolean isBack) {
		// This constructor does not set drawableIDmore, so it stays 0. The same null rule for
		// isBack applies here.
		this.ID = ID;
		this.className = className;
		this.type_fun = type_fun;
		this.drawableID = drawableID;
		this.isBack = isBack;
		this.funcs = funcs;
		this.name = name;
	}

	/**
	 * Leaves ID at -1, visibility at View.VISIBLE, isBack false, and all references null until the setters
	 * run.
	 */
	public MainFunctionBtnBO() {
	}

	/** 自定义ID*/
	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	/** 模块类名,用于跳转 */
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	/** 模块所属的功能枚举类型 */
	public MainActivity.TYPE_FUN getType_fun() {
		return type_fun;
	}

	public void setType_fun(MainActivity.TYPE_FUN type_fun) {
		this.type_fun = type_fun;
	}

	/** 模块的显示图标,如果模块有3张图片，当前页面显示2张，另一张为"更多" */
	public int getDrawableID() {
		return drawableID;
	}

	public void setDrawableID(int drawableID) {
		this.drawableID = drawableID;
	}

	/** 模块可见性 */
	public int getVisibility() {
		// Defaults to 0, which is the value of View.VISIBLE.
		return visibility;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	/** 模块的显示图标,如果模块有3张图片，当前页面显示2张，更多显示的图标*/
	public int getDrawableIDmore() {
		// Only meaningful for objects built with the eight-argument constructor or set via
		// setDrawableIDmore. Otherwise it is 0.
		return drawableIDmore;
	}

	public void setDrawableIDmore(int drawableIDmore) {
		this.drawableIDmore = drawableIDmore;
	}

	public String getName() {
		return name;
	}

	/** 模块的名字 */
	public void setName(String name) {
		this.name = name;
	}

	/** TRUE表示置灰 */
	public boolean isBack() {
		// Defaults to false when the no-argument constructor is used.
		return isBack;
	}

	public void setBack(boolean isBack) {
		this.isBack = isBack;
	}

	public List<FuncBo> getFuncs() {
		return funcs;
	}

	/** 定义方法按钮点击方法列表 */
	public void setFuncs(List<FuncBo> funcs) {
		this.funcs = funcs;
	}

	/** 图标名称 */
	public String getDrawableName() {
		return drawableName;
	}

	public void setDrawableName(String drawableName) {
		this.drawableName = drawableName;
	}

	@Override
	public String toString() {
		// isBack and drawableName are not included in this text.
		return "MainFunctionBtnBO [ID=" + ID + ", className=" + className + ", type_fun=" + type_fun + ", drawableID=" + drawableID
				+ ", drawableIDmore=" + drawableIDmore + ", visibility=" + visibility + ", name=" + name + ", funcs=" + funcs + "]";
	}

}
