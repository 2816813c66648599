package cn.com.pelrara.publicinspectcd.law;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * Shows a book page and turns it: a touch on the right half slides the current page off to the
 * left over the next one, a touch on the left half slides the previous page in from the left.
 * Once the finger lifts the turn completes, and the page turned to stays shown.
 */
public class PageWidget extends View {
	private Bitmap mCurPageBitmap;
	private Bitmap mNextPageBitmap;
	private final Scroller mScroller;
	private final Paint mPaint = new Paint();
	private boolean mFromLeft = false;
	private float mTouchX = 0;
	private boolean mTurning = false;

	public PageWidget(Context context) {
		super(context);
		mScroller = new Scroller(context);
		mPaint.setColor(0x66000000);
		mPaint.setStrokeWidth(4);
	}

	public void setBitmaps(Bitmap cur, Bitmap next) {
		mCurPageBitmap = cur;
		mNextPageBitmap = next;
	}

	/** Takes the corner the turn starts from: the left edge or the right edge. */
	public void calcCornerXY(float x, float y) {
		mFromLeft = x <= getWidth() / 2;
	}

	/** True when the turn goes to the previous page (started on the left half). */
	public boolean DragToRight() {
		return mFromLeft;
	}

	public boolean doTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTurning = true;
			mTouchX = event.getX();
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			mTouchX = event.getX();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int target = DragToRight() ? getWidth() : 0;
			mScroller.startScroll((int) mTouchX, 0, target - (int) mTouchX, 0, 400);
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}

	/** Ends a running turn at once, showing the page turned to. */
	public void abortAnimation() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
			finishTurn();
		}
	}

	private void finishTurn() {
		if (mTurning) {
			mTurning = false;
			mCurPageBitmap = mNextPageBitmap;
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mTouchX = mScroller.getCurrX();
			if (mScroller.isFinished()) {
				finishTurn();
			} else {
				invalidate();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCurPageBitmap == null) {
			return;
		}
		if (!mTurning || mNextPageBitmap == null) {
			canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
			return;
		}
		if (DragToRight()) {
			// the previous page comes in from the left, its right edge at the finger
			canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
			canvas.drawBitmap(mNextPageBitmap, mTouchX - getWidth(), 0, null);
		} else {
			// the current page goes out to the left, its right edge at the finger
			canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
			canvas.drawBitmap(mCurPageBitmap, mTouchX - getWidth(), 0, null);
		}
		canvas.drawLine(mTouchX, 0, mTouchX, getHeight(), mPaint);
	}
}
