/*
 * Reads a whole GBK text file, splits it into pages of lines that fit the canvas, and draws one
 * page at a time. openbook must run before paging, because it fills the pages and resets the index
 * and flags. prePage and nextPage move the index and keep the first and last flags up to date.
 * onDraw paints the background, the current page's lines and the percentage read.
 */
package cn.com.pelrara.publicinspectcd.law;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Splits a GBK text file into pages of lines that fit a w x h canvas and draws the current page
 * (background, lines, and the read percentage at the bottom).
 */
public class BookPageFactory {
	private static final int MARGIN_WIDTH = 15;
	private static final int MARGIN_HEIGHT = 20;
	private static final int FONT_SIZE = 24;

	private final int mWidth;
	private final int mHeight;
	private final Paint mPaint;
	private Bitmap mBgBitmap;
	private final List<List<String>> mPages = new ArrayList<List<String>>();
	private int mCurPage = 0;
	private boolean mIsFirstPage = true;
	private boolean mIsLastPage = false;

	public BookPageFactory(int w, int h) {
		mWidth = w;
		mHeight = h;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextSize(FONT_SIZE);
		mPaint.setColor(Color.BLACK);
	}

	public void setBgBitmap(Bitmap bg) {
		mBgBitmap = bg;
	}

	public void openbook(String path) throws IOException {
		File file = new File(path);
		Reader reader = new InputStreamReader(new FileInputStream(file), "GBK");
		StringWriter text = new StringWriter();
		try {
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) > 0) {
				text.write(buf, 0, n);
			}
		} finally {
			reader.close();
		}
		paginate(text.toString());
		mCurPage = 0;
		mIsFirstPage = true;
		// A file that fits on one page counts as both the first and the last page.
		mIsLastPage = mPages.size() <= 1;
	}

	private void paginate(String text) {
		mPages.clear();
		float textWidth = mWidth - MARGIN_WIDTH * 2;
		int lineHeight = FONT_SIZE + 6;
		// Leaves room for both margins and one spare line for the percentage, e.g. h 800 gives
		// (800 - 40 - 30) / 30 = 24 lines; a small canvas still gets at least 1.
		int linesPerPage = Math.max(1, (mHeight - MARGIN_HEIGHT * 2 - lineHeight) / lineHeight);
		List<String> page = new ArrayList<String>();
		// Carriage returns are dropped, and the limit of -1 keeps trailing empty strings, so every
		// blank line still takes a line on a page.
		for (String para : text.replace("\r", "").split("\n", -1)) {
			do {
				// breakText counts how many characters fit the width. At least one is always
				// taken, so a character wider than the line cannot loop forever, and an empty
				// paragraph adds one empty line.
				int n = para.length() == 0 ? 0 : Math.max(1, mPaint.breakText(para, true, textWidth, null));
				page.add(para.substring(0, n));
				para = para.substring(n);
				if (page.size() == linesPerPage) {
					mPages.add(page);
					page = new ArrayList<String>();
				}
			} while (para.length() > 0);
		}
		// An empty file still gets one empty page, so the page index always points at a page.
		if (!page.isEmpty() || mPages.isEmpty()) {
			mPages.add(page);
		}
	}

	/** Moves to the previous page; at the first page it stays and isfirstPage() is true. */
	public void prePage() throws IOException {
		if (mCurPage <= 0) {
			mIsFirstPage = true;
			return;
		}
		mIsFirstPage = false;
		mIsLastPage = false;
		mCurPage--;
	}

	/** Moves to the next page; at the last page it stays and islastPage() is true. */
	public void nextPage() throws IOException {
		if (mCurPage >= mPages.size() - 1) {
			mIsLastPage = true;
			return;
		}
		mIsLastPage = false;
		mIsFirstPage = false;
		mCurPage++;
	}

	public boolean isfirstPage() {
		return mIsFirstPage;
	}

	public boolean islastPage() {
		return mIsLastPage;
	}

	public void onDraw(Canvas c) {
		if (mBgBitmap == null) {
			c.drawColor(0xFFFFF8E1);
		} else {
			c.drawBitmap(mBgBitmap, null, new Rect(0, 0, mWidth, mHeight), null);
		}
		if (mPages.isEmpty()) {
			return;
		}
		int lineHeight = FONT_SIZE + 6;
		// Each line's baseline is one line height below the previous one, starting one line below
		// the top margin.
		int y = MARGIN_HEIGHT;
		for (String line : mPages.get(mCurPage)) {
			y += lineHeight;
			c.drawText(line, MARGIN_WIDTH, y, mPaint);
		}
		// The share of pages read through the current one, e.g. page 3 of 8 shows 37.5%.
		String percent = String.format("%.1f%%", (mCurPage + 1) * 100f / mPages.size());
		c.drawText(percent, mWidth - mPaint.measureText(percent) - MARGIN_WIDTH, mHeight - MARGIN_HEIGHT, mPaint);
	}
}
