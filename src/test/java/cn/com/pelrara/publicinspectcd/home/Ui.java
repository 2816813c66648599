package cn.com.pelrara.publicinspectcd.home;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.MainFunctionBtnBO;
import cn.com.pelrara.publicinspectcd.R;

/** Small helpers of the home-area tests: waiting on the main looper, reading texts, tapping tabs. */
public final class Ui {

    private Ui() {
    }

    /** Runs the main looper until the condition holds (or the time is up); returns the condition. */
    public static boolean until(BooleanSupplier cond, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return cond.getAsBoolean();
    }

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

    /** The views of a type under a view, in layout order. */
    public static <T> List<T> find(View v, Class<T> type) {
        List<T> out = new ArrayList<T>();
        find(v, type, out);
        return out;
    }

    private static <T> void find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    /** Taps the tab (bar button or overflow row) of the server nav with this class name; returns the fragment shown. */
    public static Fragment tab(MainActivity main, String className) {
        int pos = -1;
        for (int i = 0; i < MainActivity.btnList.size(); i++) {
            MainFunctionBtnBO b = MainActivity.btnList.get(i);
            if (className.equals(b.getClassName())) {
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
}
