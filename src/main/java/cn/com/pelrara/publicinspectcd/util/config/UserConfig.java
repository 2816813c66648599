/*
 * Holds the current user's state in static members. getPerson, getUserID and getUserName each
 * query InfoPersonalDAO again and overwrite the cached person, so a value given to setPerson lasts
 * only until the next of those calls. The two id and name getters fall back to fixed defaults when
 * no record or field is found. The online flag is a plain static getter/setter pair.
 */
package cn.com.pelrara.publicinspectcd.util.config;

import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalDAO;

/**
 * 系统配置<br>
 * 记录用户当前的状态
 * */
public class UserConfig {

	/**
	 * Starts false and changes only through setOnline.
	 */
	private static boolean online = false;

	/** 当前用户的信息 */
	private static InfoPersonalBO person;

	public static final String SERVER_CONNECT_REERROR = "cn.com.pelrara.mobileinspector.SERVER_CONNECT_REERROR";
	public static final String SERVER_CONNECT_RESUCCESS = "cn.com.pelrara.mobileinspector.SERVER_CONNECT_RESUCCESS";

	public static InfoPersonalBO getPerson() {
		InfoPersonalDAO dao = new InfoPersonalDAO();
		person = dao.queryCurinfoPersonal();
		return person;
	}

	public static void setPerson(InfoPersonalBO personTemp) {
		person = personTemp;
	}

	/**
	 * 获取用户ID
	 * 
	 * @return String
	 */
	public static String getUserID() {
		InfoPersonalDAO dao = new InfoPersonalDAO();
		person = dao.queryCurinfoPersonal();
		// With no stored record, or a record whose phone is null or empty, the same fixed default
		// string is returned as the id.
		if (person == null) {
			return "11111111111";
		} else {// 当电话为空的时候，我们默认用户有如下的电话
			String temp = person.getTelPhone();
			if (temp == null || temp.equals(""))
				temp = "11111111111";
			return temp;
		}
	}

	public static String getUserName() {
		InfoPersonalDAO dao = new InfoPersonalDAO();
		person = dao.queryCurinfoPersonal();
		if (person == null) {
			return "匿名";
		} else {
			// 当用户名为空的时候，我们默认用户为匿名
			String temp = person.getName();
			if (temp == null || temp.equals(""))
				temp = "匿名";
			return temp;
		}
	}

	/**
	 * 获取密码
	 * 
	 * @return String
	 */
	public static String getPsw() {
		return null;
	}

	public static boolean isOnline() {
		return online;
	}

	public static void setOnline(boolean online) {
		UserConfig.online = online;
	}

}
