/*
 * Shows the item names of a chosen law as a book with page-curl flipping. onCreate takes the
 * LawItemBO from the launching intent, loads its dictionary items, writes one name per line to a
 * GBK cache file and builds a PageDAO. initPageWidget then opens that file in a BookPageFactory,
 * which draws pages into two full-screen bitmaps handed to a PageWidget. A touch-down renders the
 * current page and the page in the drag direction before the widget takes over the gesture. The
 * menu key slides in a pick view instead, and a tap dismisses it.
 */
package cn.com.pelrara.publicinspectcd.law;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;
import cn.com.pelrara.publicinspectcd.widget.MenuHorizontalScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("WrongCall")
public class LawBrowserActivity extends BaseActivity
{

	private ViewGroup mView = null;
	private LawLocalDAO mLawLocalDAO = null;

	MenuHorizontalScrollView mScrollView = null;
	private List<LawItemBO> mMenuListData = null;
	private PageDAO mPageDAO = null;

	private Button mBackBtn = null;

	private LawItemBO mLawItemBO = null;

	private String mLawContent = null;

	/**
	 * Screen size in pixels, set by initPageWidget on every create and shared by all instances.
	 */
	public static int DISPLAY_WIDTH;

	public static int DISPLAY_HEIGHT;

	ViewGroup mContentView = null;

	private PageWidget mPageWidget = null;
	Bitmap mCurPageBitmap;
	Bitmap mNextPageBitmap;

	Canvas mCurPageCanvas;
	Canvas mNextPageCanvas;
	BookPageFactory pagefactory;
	public static final String LAW_ITEM = "law_item";
	/**
	 * initLawData writes this file and the page factory reads it back, so both must use this path.
	 */
	private final String BOOK_CACHE_PATH = Directory.CACHE_PATH + "book_cache.txt";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mLawLocalDAO = new LawLocalDAO();
		mView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.law_browser, null);
		mPickView = (ViewGroup) mView.findViewById(R.id.law_browser_pick_view);
		mMenuView = (ViewGroup) mView.findViewById(R.id.law_browser_menu);
		mPickView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hidePickView();
			}
		});
		mContentView = (ViewGroup) mView.findViewById(R.id.law_browser_content_view);

		// initPageWidget calls requestWindowFeature, which must run before setContentView. That is
		// why setContentView comes last here. The book cache it opens is written by initLawData.
		initLawData();
		initPageWidget(mContentView);
		setContentView(mView);
	}

	private void initLawData()
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			Bundle bd = intent.getExtras();
			mLawItemBO = (LawItemBO) bd.get(LAW_ITEM);
			mMenuListData = mLawLocalDAO.getLawDicItemList(mLawItemBO);

			FileOutputStream fout = null;
			// The same text goes to the file and to content, so mLawContent matches what the
			// factory reads.
			String content = "";
			try
			{
				fout = new FileOutputStream(new File(BOOK_CACHE_PATH));
				Writer out = new OutputStreamWriter(fout, "GBK");

				for (LawItemBO item : mMenuListData)
				{
					content += item.getName() + "\n";
					out.write(item.getName() + "\n");
				}
				// Needed because the finally block closes only fout; characters still buffered in
				// the writer would otherwise never reach the file.
				out.flush();

			}
			catch (Exception e)
			{
				// A write failure is only logged; the pages are still built from mMenuListData,
				// while the cache file may be partial.
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (fout != null)
						fout.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

			}

			mLawContent = content;
			if (mPageDAO == null)
			{
				mPageDAO = new PageDAO(mMenuListData);
			}
		}

	}

	private void initPageWidget(ViewGroup view)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Display display = getWindowManager().getDefaultDisplay();
		DISPLAY_WIDTH = display.getWidth();
		DISPLAY_HEIGHT = display.getHeight();
		int w = DISPLAY_WIDTH;
		int h = DISPLAY_HEIGHT;
		mPageWidget = new PageWidget(this);
		view.addView(mPageWidget);
		// Each ARGB_8888 bitmap takes 4 bytes per pixel, so on a 1080x1920 screen the pair holds
		// about 16.6 MB.
		mCurPageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mNextPageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		mCurPageCanvas = new Canvas(mCurPageBitmap);
		mNextPageCanvas = new Canvas(mNextPageBitmap);
		pagefactory = new BookPageFactory(w, h);
		pagefactory.setBgBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.bg));
		try
		{
			// If opening fails, the catch only logs and shows a toast, and the bitmap is never
			// drawn on.
			pagefactory.openbook(BOOK_CACHE_PATH);

			pagefactory.onDraw(mCurPageCanvas);
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
			Toast.makeText(LawBrowserActivity.this, "电子书不存在,请将《1.txt》放在sdcard根目录下", Toast.LENGTH_SHORT).show();
		}

		// Before any touch both slots hold the current page, so there is nothing else to reveal
		// yet.
		mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
		mPageWidget.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent e)
			{
				boolean ret = false;
				if (v == mPageWidget)
				{
					if (e.getAction() == MotionEvent.ACTION_DOWN)
					{
						mPageWidget.abortAnimation();
						mPageWidget.calcCornerXY(e.getX(), e.getY());

						// The current page is drawn before the factory moves, so mCurPageCanvas
						// keeps the page being left and mNextPageCanvas gets the page being turned
						// to.
						pagefactory.onDraw(mCurPageCanvas);
						if (mPageWidget.DragToRight())
						{
							try
							{
								pagefactory.prePage();
							}
							catch (IOException e1)
							{
								e1.printStackTrace();
							}
							// Returning false at the first or last page leaves the event
							// unconsumed, so no flip begins.
							if (pagefactory.isfirstPage())
								return false;
							pagefactory.onDraw(mNextPageCanvas);
						}
						else
						{
							try
							{
								pagefactory.nextPage();
							}
							catch (IOException e1)
							{
								e1.printStackTrace();
							}
							if (pagefactory.islastPage())
								return false;
							pagefactory.onDraw(mNextPageCanvas);
						}
						mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
					}
					// Every action, including this down after its setup, is passed on to the
					// widget.
					ret = mPageWidget.doTouchEvent(e);
					return ret;
				}
				return ret;
			}
		});
	}

	/**
	 * Keeps the law's text as an ordered list of page strings with a cursor; the constructor makes
	 * one page per item name.
	 */
	public class PageDAO
	{
		private List<LawItemBO> list = null;
		private ArrayList<String> pageList = new ArrayList<String>();
		private final int LEN_PER_PAGE = 200;
		private int mCurPos = 0;

		public PageDAO(List<LawItemBO> list)
		{
			this.list = list;
			initPageList2();
		}

		public void prePage()
		{
			if (mCurPos > 0)
			{
				mCurPos--;
			}
			else
			{
				makeToast("已经是第一页");
			}
		}

		/**
		 * With an empty list, size()-1 is -1, so the cursor never moves and the toast shows.
		 */
		public void nextPage()
		{
			if (mCurPos < pageList.size() - 1)
			{
				mCurPos++;
			}
			else
			{
				makeToast("已经是最后一页");
			}
		}

		private void initPageList2()
		{
			for (LawItemBO bo : list)
			{
				pageList.add(bo.getName());
			}
		}

		/**
		 * Splits each name into 200-character pages plus a remainder. A 450-character name gives
		 * [0,200), [200,400) and [400,450). A 400-character name gives two pages, since the loop
		 * stops when i+200 equals the length. An empty name adds one empty page.
		 */
		private void initPageList()
		{
			for (LawItemBO bo : list)
			{
				String content = bo.getName();
				// 此处只是简单的将法律内容按照固定长度截成页面
				int len = content.length();
				int i = 0;
				while (i + LEN_PER_PAGE < len)
				{
					try
					{
						String contentPerPage = content.substring(i, i + LEN_PER_PAGE);
						pageList.add(contentPerPage);
						i += LEN_PER_PAGE;
					}
					catch (Exception e)
					{
						break;
					}

				}
				pageList.add(content.substring(i, len));
			}

		}

		public String getCurPage()
		{
			// An empty list yields an empty string rather than an exception.
			return mCurPos < pageList.size() ? pageList.get(mCurPos) : "";
		}

		public String getPage(int index)
		{
			// Out-of-range indexes give null, unlike getCurPage's empty string.
			return (index >= 0 && index < pageList.size()) ? pageList.get(index) : null;
		}

		/**
		 * Returns the first page containing content; no match returns 0, the same as a match on
		 * the first page.
		 */
		public int getIndex(String content)
		{
			for (int i = 0; i < pageList.size(); i++)
			{
				String tmp = pageList.get(i);
				if (tmp.contains(content))
					return i;
			}
			return 0;

		}

		/**
		 * No range check; an index at or past the end makes getCurPage return an empty string.
		 */
		public void setCurPos(int index)
		{
			mCurPos = index;
		}
	}

	public void makeToast(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Plays pick_out on pickcontentView and makes pickView visible when the animation ends.
	 * hidePickView below mirrors it with pick_in and GONE.
	 */
	private void showPickView(ViewGroup pickcontentView, ViewGroup pickView)
	{
		Animation whirl = AnimationUtils.loadAnimation(this, R.anim.pick_out);
		pickcontentView.startAnimation(whirl);
		whirl.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				pickView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}
		});
	}

	private void hidePickView(ViewGroup pickcontentView, ViewGroup pickView)
	{
		Animation whirl = AnimationUtils.loadAnimation(this, R.anim.pick_in);
		pickcontentView.startAnimation(whirl);
		whirl.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				pickView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}
		});
	}

	/**
	 * Visibility is set right away here and again by the listener when the animation ends.
	 */
	private void openPickView()
	{
		showPickView(mMenuView, mPickView);
		mPickView.setVisibility(View.VISIBLE);
	}

	private void hidePickView()
	{
		hidePickView(mMenuView, mPickView);
		mPickView.setVisibility(View.GONE);
	}

	private ViewGroup mPickView = null;
	private ViewGroup mMenuView = null;

	/**
	 * Returning false keeps the system options menu from showing, so the menu key only opens the
	 * pick view.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		openPickView();
		return false;
	}
}
