/*
 * Drives MainActivity's shell as a user would: tapping top-bar tabs and entries of the "更多" list,
 * pressing back, and confirming the exit dialog. tap waits past the shell's one-second guard both
 * before and after each click, and shown reads the current page from the fragment tagged "full".
 * Both helpers, with openMore and back, are static so that SettingsJobsTest can reuse them. Each
 * test starts from a fresh process state and a newly started MainActivity.
 */
package cn.com.pelrara.publicinspectcd.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.generalsearch.GeneralSearchFragment;
import cn.com.pelrara.publicinspectcd.home.HomeFragment;
import cn.com.pelrara.publicinspectcd.util.config.AboutFragment;
import cn.com.pelrara.publicinspectcd.util.config.ConfigFragment;

/** The main shell: top-bar tabs, the "更多" list, the fragment back stack and the exit confirm. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    @Before
    public void setUp() {
        AppHost.freshProcess();
    }

    /** Taps a view, past the shell's 1 s guard between tab switches, and lets the delayed switch run. */
    static void tap(View v) {
        // 1100 ms is just over the guard, so a switch right after the previous one is not ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    static Fragment shown(MainActivity main) {
        // The shell keeps the page in view under the tag "full", so this returns whichever
        // fragment the last switch or back press put there.
        return main.getSupportFragmentManager().findFragmentByTag("full");
    }

    /** Opens a tab of the "更多" list by its name. */
    static void openMore(MainActivity main, String name) {
        ViewGroup topbar = main.findViewById(R.id.topbar);
        // The last top-bar child opens the "更多" list; the list's entries are TextViews, which are
        // matched here by their text.
        tap(topbar.getChildAt(topbar.getChildCount() - 1));
        ViewGroup more = main.findViewById(R.id.navbar_more_list);
        for (int i = 0; i < more.getChildCount(); i++) {
            if (name.equals(((TextView) more.getChildAt(i)).getText().toString())) {
                tap(more.getChildAt(i));
                return;
            }
        }
        // Fails the test when the name is missing, instead of leaving the current page in place
        // and letting later checks fail for an unclear reason.
        throw new AssertionError("no " + name + " in 更多");
    }

    static void back(MainActivity main) {
        // onKeyDown is called directly with a back-key press, and the looper is then idled so that
        // the pop and any delayed switch finish.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void topBarTabAndMoreListOpenTheirFragments() throws Exception {
        MainActivity main = AppHost.start();
        assertTrue(shown(main) instanceof HomeFragment);
        ViewGroup topbar = main.findViewById(R.id.topbar);
        // The test expects the second top-bar tab to open GeneralSearchFragment.
        tap(topbar.getChildAt(1));
        assertTrue(shown(main) instanceof GeneralSearchFragment);

        tap(topbar.getChildAt(topbar.getChildCount() - 1));
        assertEquals(View.VISIBLE, main.findViewById(R.id.navbar_more).getVisibility());
        openMore(main, "系统设置");
        assertTrue(shown(main) instanceof ConfigFragment);
        // Picking an entry must also hide the "更多" list again.
        assertEquals(View.GONE, main.findViewById(R.id.navbar_more).getVisibility());
    }

    @Test
    public void backWalksTheStackThenHomeThenAsksBeforeExit() throws Exception {
        MainActivity main = AppHost.start();
        openMore(main, "系统设置");
        // The About row inside the settings page opens a further page on the back stack.
        tap(shown(main).getView().findViewById(R.id.config_item_about_rlt));
        assertTrue(shown(main) instanceof AboutFragment);

        back(main);
        assertTrue(shown(main) instanceof ConfigFragment);
        back(main);
        // home again, with the "更多" list it was opened from; back closes that list first
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.navbar_more).getVisibility());
        back(main);
        assertEquals(View.GONE, main.findViewById(R.id.navbar_more).getVisibility());
        // On home with the list closed, a further back press must ask before exiting.
        back(main);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出？", StartJobsTest.message(dialog));
        StartJobsTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Finishing is waited for, because it may happen after the dialog's click returns.
        assertTrue(AppHost.until(main::isFinishing, 5000));
    }
}
