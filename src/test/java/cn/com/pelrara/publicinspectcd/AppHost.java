package cn.com.pelrara.publicinspectcd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import cn.com.pelrara.publicinspectcd.generalsearch.LocateService;
import cn.com.pelrara.publicinspectcd.update.UpdateService;
import cn.com.pelrara.publicinspectcd.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.website.SimpleServiceWebsiteActivity;
import cn.com.pelrara.publicinspectcd.website.WebsiteBO;
import cn.com.pelrara.replacementserver.ReplacementServer;

/**
 * Does the host's part for tests and the start example: runs the replacement server in-process, points the
 * app's settings at it, mounts storage, creates the app's services and hands their binders to bindService
 * (Robolectric creates no service by itself), and drives the start from LoginActivity to MainActivity.
 */
public final class AppHost {

    /** The fixed addresses the code names, each pointed at the replacement server. */
    private static final String[] HOSTS = {"http://203.0.113.10", "http://203.0.113.10:8080", "http://news.example",
            "http://www.city-portal.example", "http://law-portal.example", "http://m.cnpm25.cn",
            "http://api.map.baidu.com", "http://wap.weather.com.cn", "https://api.t.sohu.com"};

    private static ReplacementServer server;
    private static long fixTime = System.currentTimeMillis();

    private AppHost() {
    }

    /** The in-process replacement server, with every setting of the app pointed at it and storage mounted. */
    public static synchronized ReplacementServer server() throws Exception {
        if (server == null) {
            server = ReplacementServer.start();
        }
        SysConfig.pelraraURL = server.baseUrl();
        for (String host : HOSTS) {
            SysConfig.setHostURL(host, server.baseUrl());
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return server;
    }

    /** Creates the app's services and registers their binders, as the system would on bindService. */
    public static void services() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> cls : java.util.Arrays.asList(BasicDataService.class, LocateService.class,
                UpdateService.class)) {
            Intent intent = new Intent(app, cls);
            Service service = Robolectric.buildService(cls, intent).create().get();
            IBinder binder = service.onBind(intent);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), binder);
        }
    }

    /** Runs the main looper until the activity starts another one, or the time is up; returns that intent. */
    public static Intent nextStarted(Activity activity, long millis) {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /** Runs the main looper until the condition holds (background work answers), or the time is up. */
    public static boolean until(java.util.function.BooleanSupplier condition, long millis) {
        long wallEnd = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < wallEnd);
        return false;
    }

    /** Runs the main looper for that long. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The visible texts under a view, each in brackets. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        texts(v, sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append('[').append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Taps the tab (bar button or overflow row) of the server nav with this class name; returns the fragment shown. */
    public static Fragment tab(MainActivity main, String className) {
        int pos = -1;
        for (int i = 0; i < MainActivity.btnList.size(); i++) {
            if (className.equals(MainActivity.btnList.get(i).getClassName())) {
                pos = i;
            }
        }
        if (pos < 0) {
            throw new AssertionError("no server nav for " + className);
        }
        View button = null;
        for (int id : new int[] { R.id.topbar, R.id.navbar_more_list }) {
            ViewGroup bar = (ViewGroup) main.findViewById(id);
            for (int i = 0; i < bar.getChildCount(); i++) {
                if (bar.getChildAt(i).getId() == pos) {
                    button = bar.getChildAt(i);
                }
            }
        }
        if (button == null) {
            throw new AssertionError("no tab button for " + className);
        }
        idle(1100); // the shell takes no tab switch within a second of the last
        button.performClick();
        until(() -> className.equals(shownName(main)), 3000);
        return main.getSupportFragmentManager().findFragmentById(R.id.framefull);
    }

    private static String shownName(MainActivity main) {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.framefull);
        return f == null ? null : f.getClass().getName().substring("cn.com.pelrara.publicinspectcd.".length());
    }

    /** A GPS fix in Chengdu (city code 75) with its address, as the location provider reports it; each newer than the last. */
    public static void fix(double lat, double lng, String addr, String district, String street) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(fixTime += 1000);
        Bundle extras = new Bundle();
        extras.putString("addr", addr);
        extras.putString("city", "成都市");
        extras.putString("cityCode", "75");
        extras.putString("district", district);
        extras.putString("street", street);
        l.setExtras(extras);
        shadowOf(lm).simulateLocation(l);
        idle(100);
    }

    /** Resets the statics that a new process starts with; Robolectric keeps them from test to test. */
    public static void freshProcess() {
        MainActivity.btnList = null;
        MainActivity.isExit = false;
        PublicInspectApp.getInstance().setMainActivity(null);
        SysConfig.supportedCityList = null;
        SysConfig.isPelraraData = true;
        BasicDataService.apkBO = null;
        ReflectionHelpers.setStaticField(DBOpenHelper.class, "database", null);
    }

    /** Launches LoginActivity with the host's part done and follows start-up into MainActivity. */
    public static MainActivity start() throws Exception {
        freshProcess();
        server();
        services();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        Intent main = nextStarted(login.get(), 30000);
        if (main == null || !MainActivity.class.getName().equals(main.getComponent().getClassName())) {
            throw new AssertionError("start-up did not reach MainActivity: " + main);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts the app, opens the 便民服务 list and taps the row with this name; returns the Intent that the tap starts. */
    public static Intent serviceRow(String name) throws Exception {
        start();
        Activity services = Robolectric.buildActivity(SimpleServiceWebsiteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SimpleServiceWebsiteActivity.class)).setup().get();
        ListView list = (ListView) services.findViewById(R.id.list);
        int[] at = { -1 };
        until(() -> {
            ListAdapter rows = list.getAdapter();
            for (int i = 1; rows != null && i < rows.getCount(); i++) {
                Object row = rows.getItem(i);
                at[0] = row instanceof WebsiteBO && name.equals(((WebsiteBO) row).getName()) ? i : at[0];
            }
            return at[0] > 0;
        }, 10000);
        if (at[0] < 0) {
            throw new AssertionError("no 便民服务 row " + name);
        }
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], 0);
        return shadowOf(services).getNextStartedActivity();
    }
}
