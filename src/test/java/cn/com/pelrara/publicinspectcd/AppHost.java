package cn.com.pelrara.publicinspectcd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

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

    /** Resets the statics that a new process starts with; Robolectric keeps them from test to test. */
    public static void freshProcess() {
        MainActivity.btnList = null;
        MainActivity.isExit = false;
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
}
