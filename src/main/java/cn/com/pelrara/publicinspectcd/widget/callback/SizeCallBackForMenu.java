package cn.com.pelrara.publicinspectcd.widget.callback;

import android.view.View;

import cn.com.pelrara.publicinspectcd.widget.MenuHorizontalScrollView;

/**
 * Sizes the children of a MenuHorizontalScrollView: the spacer (child 0) leaves the menu button
 * and MenuHorizontalScrollView.ENLARGE_WIDTH px of content visible when the menu is open; the
 * content child fills the view.
 */
public class SizeCallBackForMenu implements SizeCallBack {
	private View menuBtn;
	private int menuBtnWidth;

	public SizeCallBackForMenu(View menuBtn) {
		this.menuBtn = menuBtn;
	}

	@Override
	public void onGlobalLayout() {
		menuBtnWidth = menuBtn.getMeasuredWidth();
	}

	@Override
	public void getViewSize(int gridWidth, int gridHeight, int i, int[] dims) {
		dims[0] = gridWidth;
		dims[1] = gridHeight;
		if (i == 0) {
			dims[0] = Math.max(0, gridWidth - menuBtnWidth - MenuHorizontalScrollView.ENLARGE_WIDTH);
		}
	}
}
