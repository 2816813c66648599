/*
 * Shows images in ImageView widgets by decoding a cached local file when it exists, or else
 * downloading it to that file first. A single background DownloadThread takes queued DownloadTask
 * objects off a shared stack one at a time, newest first. It waits until each task's onPostExecute
 * marks it finished before starting the next. Decoding goes through getLoacalBitmap, which
 * downsamples to the view or screen size, and a view whose tag is an OnFinishListener is told when
 * its image is set; a view-less path decodes into mBitmap, read back by getBitmap.
 */
package cn.com.pelrara.publicinspectcd.util.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.multimedia.MediaDownloadTask;
import cn.com.pelrara.publicinspectcd.util.FileUtil;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.widget.ProgressBarWithText;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class ImageLoader {
	/**
	 * Once the stack holds more than MAX_QUEUE + 10 tasks, the ten oldest are dropped.
	 */
	private static final int MAX_QUEUE = 32;
	private static final String TAG = "[ImageLoader]";
	/**
	 * Pending downloads are added at the end and popped from the end, so the most recently
	 * requested image is fetched first; access is guarded by the stack's own monitor.
	 */
	private Stack<DownloadTask> stack = new Stack<DownloadTask>();
	private DownloadThread dThread;
	/**
	 * Result of the view-less load methods, set either synchronously or later by a
	 * DownloadBmpTask.
	 */
	private Bitmap mBitmap;
	private ProgressBarWithText pb;

	private static ImageLoader instance;

	private ImageLoader() {
		dThread = new DownloadThread();
		dThread.start();
	}

	public static ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * Stops the worker thread and drops the singleton, so the next getInstance builds a fresh
	 * loader with a new thread; tasks still queued in the old loader are not run.
	 */
	public static void release() {
		if (instance != null) {
			instance.dThread.setStop();
			instance = null;
		}
	}

	/**
	 * If the file at path exists it is decoded on the calling thread and shown at once; otherwise
	 * the default image is shown and a task is queued. Trimming example: adding the 43rd task
	 * makes the size 43, above 42, so indices 0 to 9, the ten oldest, are removed, leaving 33.
	 */
	public synchronized void load(ImageView iv, int defaultImage, String url, String path) {
		File file = new File(path);
		if (file.exists()) {
			iv.setImageBitmap(getLoacalBitmap(path, iv.getWidth(), iv.getHeight()));
			// 设置回调事件
			if (iv.getTag() != null && iv.getTag() instanceof OnFinishListener) {
				OnFinishListener onFinishListener = (OnFinishListener) iv.getTag();
				onFinishListener.onFinish();

			}
		} else {
			iv.setImageResource(defaultImage);
			synchronized (stack) {
				stack.add(new DownloadTask(iv, url, path));
				if (stack.size() > MAX_QUEUE + 10) {
					for (int i = 0; i < 10; i++) {
						stack.remove(0);
					}
				}
			}
			// Wakes the worker if it is idle; if a download is still running, the new task waits
			// until that one reports finished.
			dThread.gotData();
		}
	}

	/**
	 * Same as the other overload, except that the queued task shows failImage when the download or
	 * decode gives no bitmap.
	 */
	public synchronized void load(ImageView iv, int defaultImage, String url, String path, int failImage) {
		File file = new File(path);
		if (file.exists()) {
			iv.setImageBitmap(getLoacalBitmap(path, iv.getWidth(), iv.getHeight()));
			// 设置回调事件
			if (iv.getTag() != null && iv.getTag() instanceof OnFinishListener) {
				OnFinishListener onFinishListener = (OnFinishListener) iv.getTag();
				onFinishListener.onFinish();
			}
		} else {
			iv.setImageResource(defaultImage);
			synchronized (stack) {
				stack.add(new DownloadTask(iv, url, path, failImage));
				if (stack.size() > MAX_QUEUE + 10) {
					for (int i = 0; i < 10; i++) {
						stack.remove(0);
					}
				}
			}
			dThread.gotData();
		}
	}

	/**
	 * When the file is missing this returns at once and mBitmap keeps its previous value until the
	 * background task completes, so getBitmap may return a stale or null bitmap right after the
	 * call.
	 */
	public synchronized void load(String url, String path, int width, int height) {
		File file = new File(path);
		if (file.exists()) {
			mBitmap = getLoacalBitmap(path, width, height);
		} else {
			DownloadBmpTask task = new DownloadBmpTask(url, path, width, height, mBitmap);
			task.execute();
		}
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	/**
	 * Only saves the file: download runs on the calling thread and blocks it until the request
	 * ends, and nothing is decoded or stored in mBitmap; a null or empty url or path does nothing.
	 */
	public synchronized void loadLocation(String url, String path) {
		if (url != null && !"".equals(url) && path != null && !"".equals(path)) {
			DownloadBmpTask task = new DownloadBmpTask(url, path, 0, 0, mBitmap);
			task.download();
		}
	}

	/**
	 * Every method synchronises on the thread object, so wait in run releases that monitor and the
	 * notify calls from setStop, setFinished and gotData can wake it.
	 */
	class DownloadThread extends Thread {
		private volatile boolean finished = true;
		private volatile boolean isStop = false;

		public synchronized void setStop() {
			isStop = true;
			notify();
		}

		public synchronized void setFinished(boolean finished) {
			this.finished = finished;
			if (finished) {
				notify();
			}
		}

		public synchronized void gotData() {
			notify();
		}

		@Override
		public synchronized void run() {
			while (true) {
				// Sleeps while a task is in flight or nothing is queued; a stop request ends the
				// wait even with work pending.
				while ((!finished || stack.isEmpty()) && !isStop) {
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (isStop)
					break;
				// Cleared here and set back only by DownloadTask.onPostExecute, which keeps one
				// task running at a time.
				finished = false;
				synchronized (stack) {
					DownloadTask task = stack.pop();
					task.execute();
				}
			}
		}
	}

	/**
	 * The view's current width and height, which are 0 before layout, set the decode size.
	 */
	class DownloadTask extends AsyncTask<Void, Void, Bitmap> {
		private ImageView iv;
		protected String url;
		protected String path;
		private static final String LOG_TAG = "ImageLoader";
		private int failImageRes;

		public DownloadTask(ImageView iv, String url, String path) {
			super();
			this.iv = iv;
			this.url = url;
			this.path = path;
		}

		public DownloadTask(ImageView iv, String url, String path, int failImage) {
			super();
			this.iv = iv;
			this.url = url;
			this.path = path;
			this.failImageRes = failImage;
		}

		public DownloadTask() {
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			File file = new File(path);
			if (file.exists()) {
				return getLoacalBitmap(path, iv.getWidth(), iv.getHeight());
			} else {
				// If another request already saved the file, no download happens; a failed
				// download yields null.
				return download() ? getLoacalBitmap(path, iv.getWidth(), iv.getHeight()) : null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				iv.setImageBitmap(result);
				if (iv.getTag() != null && iv.getTag() instanceof OnFinishListener) {
					OnFinishListener onFinishListener = (OnFinishListener) iv.getTag();
					onFinishListener.onFinish();
				}
			} else if (failImageRes > 0) {
				// 设置下载失败的图片
				iv.setImageResource(failImageRes);
			}
			// Runs whatever the outcome, releasing DownloadThread for the next queued task;
			// without it the queue would stall.
			dThread.setFinished(true);
		}

		/**
		 * Plain http URLs go through a fresh AndroidHttpClient with a per-request cookie store,
		 * and any other scheme is passed to MediaDownloadTask. A non-200 status, a missing entity
		 * or an exception gives false.
		 */
		protected boolean download() {
			boolean result = false;
			if (url == null || "".equals(url)) {
				return result;
			}
			if (url.startsWith("http://")) {
				HttpClient client = AndroidHttpClient.newInstance("image_downloader");
				HttpGet getRequest = new HttpGet(url);

				CookieStore cookieStore = new BasicCookieStore();
				HttpContext localContext = new BasicHttpContext();
				localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

				try {
					HttpResponse response = client.execute(getRequest, localContext);
					int statusCode = response.getStatusLine().getStatusCode();

					if (statusCode != HttpStatus.SC_OK) {
						Log.w(LOG_TAG, "Wrong Status: " + url);
						return result;
					}

					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream inputStream = null;
						try {
							inputStream = entity.getContent();
							FileUtil.save2File(inputStream, path);
							return true;
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (inputStream != null) {
								inputStream.close();
							}
							entity.consumeContent();
						}
					}
				} catch (IOException e) {
					Log.w(LOG_TAG, "I/O error while retrieving bitmap from " + url, e);
				} catch (IllegalStateException e) {
					Log.w(LOG_TAG, "Incorrect URL: " + url);
				} catch (Exception e) {
					Log.w(LOG_TAG, "Error while retrieving bitmap from " + url, e);
				} finally {
					// Runs on every exit from the request, including the early returns, so the
					// request is aborted and the client closed.
					getRequest.abort();
					if (client instanceof AndroidHttpClient) {
						((AndroidHttpClient) client).close();
					}
				}
			} else {
				return MediaDownloadTask.download(url, path);
			}

			return false;
		}
	}

	/**
	 * Because it is run directly rather than queued, it decodes to the given size and does not
	 * signal DownloadThread when done.
	 */
	class DownloadBmpTask extends DownloadTask {
		private static final String LOG_TAG = "ImageLoader[DownloadBmpTask]";
		private Bitmap bmp = null;
		private int width;
		private int height;

		public DownloadBmpTask(String url, String path, int width, int height, Bitmap bmp) {
			this.url = url;
			this.path = path;
			this.width = width;
			this.height = height;
			this.bmp = bmp;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			File file = new File(path);
			if (file.exists()) {
				return getLoacalBitmap(path, width, height);
			} else {
				return download() ? getLoacalBitmap(path, width, height) : null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				bmp = result;
				// Publishes the result so getBitmap returns it; on failure mBitmap is left
				// unchanged.
				mBitmap = result;
			}
		}
	}

	/**
	 * 加载本地图片
	 */
	public Bitmap getLoacalBitmap(String url, int viewWidth, int viewHeight) {
		// A width or height of 0 is replaced by the main activity's display size, and by 640 or
		// 480 if that lookup fails or still gives 0. Any exception yields null.
		try {
			int realWidth = viewWidth;
			int realHeight = viewHeight;
			try {
				if (viewWidth == 0) {
					realWidth = PublicInspectApp.getInstance().getMainActivity().getWindowManager()
							.getDefaultDisplay()
							.getWidth();
				}
				if (viewHeight == 0) {
					realHeight = PublicInspectApp.getInstance().getMainActivity().getWindowManager()
							.getDefaultDisplay()
							.getHeight();
				}
			} catch (Exception ex) {
				Logger.error(TAG, ex.getMessage());
			}
			if (realWidth == 0) {
				realWidth = 640;
			}
			if (realHeight == 0) {
				realHeight = 480;
			}

			// 获取输出原图大小,不耗内存
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(url, opts);
			// The bounds-only decode fills outWidth and outHeight without allocating pixels; if
			// they are not positive, the file is decoded at full size.
			if (opts.outHeight > 0 && opts.outWidth > 0) {
				// 压缩设置
				float scale = Math.max((float) opts.outHeight / realHeight, (float) opts.outWidth / realWidth);
				int temp = Math.round(scale);
				if (temp < 1) {
					temp = 1;
				}
				// A fresh Options object drops inJustDecodeBounds, so the second decode returns
				// pixels.
				opts = new BitmapFactory.Options();
				opts.inSampleSize = temp;

				return BitmapFactory.decodeFile(url, opts);
			} else {
				return BitmapFactory.decodeFile(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Set as an ImageView's tag to be told once a bitmap has been placed in that view.
	 */
	public interface OnFinishListener {
		void onFinish();
	}
}
