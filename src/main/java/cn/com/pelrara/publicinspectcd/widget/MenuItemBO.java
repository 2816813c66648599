/*
 * Plain holder for one menu entry: its title, icon drawable resource id, hint text and associated
 * content view, fixed at construction and read through getters.
 */
package cn.com.pelrara.publicinspectcd.widget;

import android.view.ViewGroup;

public class MenuItemBO {
	String title;
	int resID;
	String hint;
	ViewGroup contentview;

	public MenuItemBO(String title, int resID, String hint,
			ViewGroup contentview) {
		super();
		this.title = title;
		this.resID = resID;
		this.hint = hint;
		this.contentview = contentview;
	}

	public String getTitle() {
		return title;
	}

	public ViewGroup getContentview() {
		return contentview;
	}

	public int getResID() {
		return resID;
	}

	public String getHint() {
		return hint;
	}

}
