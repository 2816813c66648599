package cn.com.pelrara.publicinspectcd.home;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Small helper of the home-area tests: finding views of a type. */
public final class Ui {

    private Ui() {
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
}
