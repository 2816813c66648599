/*
 * Full-size panel with a light grey background holding one clickable LinearLayout that callers
 * fill through getInfLayout. getPanelIn and getPanelOut slide the whole panel horizontally by a
 * fixed 435-pixel offset over 300 ms, from or toward the chosen side. Each also sets the panel's
 * visibility to match.
 */
package cn.com.pelrara.publicinspectcd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class InfPanel extends RelativeLayout {
	private static final int X_LEFT_PIX = -435;
	private static final int X_RIGHT_PIX = 435;

	private LinearLayout infLayout;

	public InfPanel(Context context) {
		super(context);
		init();
	}

	public InfPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public InfPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		Context context = getContext();
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		setLayoutParams(params);
		this.setBackgroundColor(0xffeeeeee);

		infLayout = new LinearLayout(context);
		// Being clickable, the inner layout consumes touches that land on it rather than passing
		// them to views underneath.
		infLayout.setClickable(true);

		LinearLayout.LayoutParams wParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(infLayout, wParams);
	}

	public void getPanelIn(boolean isLeftIn) {
		// Raised above its siblings first so the sliding panel draws on top of them.
		bringToFront();

		TranslateAnimation am = null;
		if (isLeftIn) {
			am = new TranslateAnimation(X_LEFT_PIX, 0, 0, 0);
			am.setDuration(300);
			am.setFillEnabled(true);
			am.setFillAfter(true); // 设置成true动画执行完后,停留最后一张
		}else
		{
			am = new TranslateAnimation(X_RIGHT_PIX, 0, 0, 0);
			am.setDuration(300);
			am.setFillEnabled(true);
			am.setFillAfter(true); // 设置成true动画执行完后,停留最后一张
		}

		startAnimation(am);
		setVisibility(View.VISIBLE);
	}

	public void getPanelOut(boolean isLeftOut) {
		TranslateAnimation am = null;
		if (isLeftOut) {
			am = new TranslateAnimation(0, X_LEFT_PIX, 0, 0);
			am.setDuration(300);
		}else
		{
			am = new TranslateAnimation(0, X_RIGHT_PIX, 0, 0);
			am.setDuration(300);
		}

		startAnimation(am);
		// Visibility is set to GONE right after the animation starts, not when it ends.
		setVisibility(View.GONE);
	}

	public LinearLayout getInfLayout() {
		return infLayout;
	}
}
