/*
 * Application subclass that publishes itself through a static instance and holds app-wide shared
 * state: a concurrent key-value cache, a four-thread task pool, a four-thread scheduler, a Handler
 * and the main activity. The constructor sets the instance and calls SysConfig.initProduct, so
 * getInstance works once the application object exists. doTerminate clears the instance, drops the
 * cache and shuts down both pools, after which helpers that rely on getInstance or transData
 * cannot be used. It also offers screen size and dp/px conversion.
 */
package cn.com.pelrara.publicinspectcd;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public class PublicInspectApp extends Application {
	private static final String TAG="[PublicInspectApp]";
	private static PublicInspectApp instance;

	// 缓存的系统SDK版本号
	public static int SDKVersion;

	/**
	 * 应用缓存信息
	 */
	private static Map<String, Object> transData = new ConcurrentHashMap<String, Object>();
	
	public static String COL_ID = "ID";
	public static String COL_NAME = "Name";
	/**
	 * 缺省新闻图片缩放比例
	 */
	private static double newsImageScale = 1.5;
	

	/**
	 * Created at class load, so it is bound to the Looper of the thread that first loads this
	 * class.
	 */
	private static final Handler handler = new Handler();
	/**
	 * 全局任务线程池
	 */
	private static final ExecutorService executorService = Executors
			.newFixedThreadPool(4);
	/**
	 * 定时线程池
	 */
	private static final ScheduledExecutorService scheduleService = Executors
			.newScheduledThreadPool(4);
	/**
	 * 定时任务对象
	 */
	public volatile static ScheduledFuture<?> scheduledHandle = null;

	public PublicInspectApp() {
		instance = this;
		
		SysConfig.initProduct();// 产品初始化
	}

	public static PublicInspectApp getInstance() {
		return instance;
	}
	 

	/**
	 * 执行清理
	 */
	public void doTerminate() {
		instance = null;

		if (transData != null) {
			transData.clear();
		}
		// After this, setTransData and getTransData have no map to work on.
		transData = null;

		if (executorService != null) {
			executorService.shutdownNow();
		}
		if (scheduledHandle != null) {
			scheduledHandle.cancel(true);
		}
		if (scheduleService != null) {
			scheduleService.shutdownNow();
		}
		Log.d(TAG, "Application 执行清理完毕");
	}

	
	/**
	 * 存入全局缓存数据
	 */
	public static synchronized void setTransData(String key, Object value) {
		transData.put(key, value);
	}

	/**
	 * 获取全局缓存数据
	 * 
	 * @param remove
	 *            是否删除
	 */
	public static synchronized Object getTransData(String key, boolean remove) {
		// With remove true, fetch and removal happen under the class lock, so only one caller
		// receives the value.
		Object obj = transData.get(key);
		if (remove) {
			transData.remove(key);
		}
		return obj;
	}
	
	
	/**
	 * 获取主界面
	 */
	public MainActivity getMainActivity() {
		return mainActivity;
	}

	/**
	 * 存储主界面
	 */
	public void setMainActivity(MainActivity activity) {
		this.mainActivity = activity;
	}
	private MainActivity mainActivity;

	/**
	 * 获取系统版本号
	 */
	public static int getAndroidSDKVersion() {
		// The parsed value is cached; if parsing fails it stays 0 and is retried on the next call.
		if (SDKVersion <= 0) {
			try {
				SDKVersion = Integer.valueOf(Build.VERSION.SDK);
			} catch (NumberFormatException e) {
				Logger.error(TAG, "获取系统版本号失败", e);
				SDKVersion = 0;
			}
		}
		return SDKVersion;
	}

	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth() {
		return PublicInspectApp.getInstance().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 获取屏幕高度
	 */
	public static int getScreenHeight() {
		return PublicInspectApp.getInstance().getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 获取全局任务线程池
	 */
	public  ExecutorService getExcutorService() {
		return executorService;
	}

	/***
	 * 获取处理工具
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * 获取定时工具
	 */
	public  ScheduledExecutorService getScheduledService() {
		return scheduleService;
	}

	
	public WindowManager.LayoutParams getMywmParams() {
		return wParams;
	}

	private WindowManager.LayoutParams wParams = new WindowManager.LayoutParams();

	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px( float dpValue) {
		final float scale = PublicInspectApp.getInstance().getApplicationContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive results to the nearest pixel: 11dp at density 1.5 gives 16.5
		// + 0.5 = 17.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip( float pxValue) {
		final float scale = PublicInspectApp.getInstance().getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static double getNewsImageScale() {
		return newsImageScale;
	}

	public static void setNewsImageScale(double newsImageScale) {
		PublicInspectApp.newsImageScale = newsImageScale;
	}
	
	
	
}
