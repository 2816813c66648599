package cn.com.pelrara.publicinspectcd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.pelrara.publicinspectcd.widget.callback.SizeCallBack;

/**
 * A side menu: this scroll view lies over the menu list and holds a transparent spacer and the
 * content. With the menu open the spacer shows the list and ENLARGE_WIDTH px of content stay
 * visible; closed, the content fills the view. The menu button toggles between the two.
 */
public class MenuHorizontalScrollView extends HorizontalScrollView {
	/** Width of content left visible when the menu is open. */
	public static int ENLARGE_WIDTH = 80;

	private View[] children;
	private ListView menu;
	private View menuBtn;
	private boolean menuOut = true;
	private int spacerWidth = -1;

	public MenuHorizontalScrollView(Context context) {
		super(context);
		init();
	}

	public MenuHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MenuHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
	}

	public void initViews(View[] children, final SizeCallBack sizeCallBack, ListView menu) {
		this.children = children;
		this.menu = menu;
		ViewGroup parent;
		if (getChildCount() > 0) {
			parent = (ViewGroup) getChildAt(0);
		} else {
			parent = new LinearLayout(getContext());
			addView(parent);
		}
		for (View child : children) {
			parent.addView(child);
		}
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (getWidth() == 0) {
					return;
				}
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				sizeCallBack.onGlobalLayout();
				int[] dims = new int[2];
				for (int i = 0; i < MenuHorizontalScrollView.this.children.length; i++) {
					dims[0] = getWidth();
					dims[1] = getHeight();
					sizeCallBack.getViewSize(getWidth(), getHeight(), i, dims);
					MenuHorizontalScrollView.this.children[i].setLayoutParams(new LinearLayout.LayoutParams(dims[0], dims[1]));
					if (i == 0) {
						spacerWidth = dims[0];
					}
				}
				applyState();
			}
		});
	}

	public void setMenuBtn(View btn) {
		menuBtn = btn;
	}

	/** Opens the menu when it is closed and closes it when it is open. */
	public void clickMenuBtn() {
		menuOut = !menuOut;
		applyState();
	}

	private void applyState() {
		if (menu != null) {
			menu.setVisibility(menuOut ? View.VISIBLE : View.INVISIBLE);
		}
		if (spacerWidth < 0) {
			// sizes come with the first layout, which applies the state
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(menuOut ? 0 : spacerWidth, 0);
			}
		});
	}

	// Scrolling follows the menu button only; touches go to the content or, through the
	// spacer, to the menu list below.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
