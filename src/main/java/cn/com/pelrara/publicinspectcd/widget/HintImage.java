/*
 * Row of indicator images where one position shows the hover image and the rest show the normal
 * one. setSize rebuilds the children around the stored position. setSelection moves the highlight
 * by swapping images on just the old and new child.
 */
package cn.com.pelrara.publicinspectcd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.pelrara.publicinspectcd.R;

public class HintImage extends LinearLayout {
	private int size = 0;
	private int resNormal = R.drawable.hintimage_normal;
	private int resHover = R.drawable.hintimage_hover;

	private int currentPos = 0;

	public HintImage(Context context) {
		super(context);
	}

	public HintImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
		removeAllViews();

		for (int i = 0; i < size; i++) {
			ImageView iv = new ImageView(getContext());
			if (i == currentPos) {
				iv.setImageResource(resHover);
			} else {
				iv.setImageResource(resNormal);
			}

			this.addView(iv);
		}
	}

	public int getResNormal() {
		return resNormal;
	}

	public void setResNormal(int resNormal) {
		this.resNormal = resNormal;
		// Walks size children, which matches the child count as long as children come only from
		// setSize.
		for (int i = 0; i < size; i++) {
			if (i != currentPos) {
				ImageView iv = (ImageView) getChildAt(i);
				iv.setImageResource(resNormal);

			}
		}
	}

	public int getResHover() {
		return resHover;
	}

	public void setResHover(int resHover) {
		this.resHover = resHover;

		if (currentPos < getChildCount() && currentPos >= 0) {
			ImageView pre = (ImageView) getChildAt(currentPos);
			pre.setImageResource(resHover);
		}
	}

	public void setSelection(int position) {
		if (currentPos < getChildCount() && currentPos >= 0) {
			ImageView pre = (ImageView) getChildAt(currentPos);
			pre.setImageResource(resNormal);
		}

		// Clamped to the child range: with three children, 5 becomes 2 and -1 becomes 0. With no
		// children the result is -1, so no child is highlighted, including by a later setSize,
		// until setSelection runs again.
		currentPos = Math.min(Math.max(position, 0), getChildCount() - 1);

		if (currentPos < getChildCount() && currentPos >= 0) {
			ImageView now = (ImageView) getChildAt(currentPos);
			now.setImageResource(resHover);
		}
	}
}
