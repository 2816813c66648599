/*
 * Checks sharing from two directions. The main screen's share button, found through
 * MainActivity.btnList and two button bars, opens the QR download page. ShareActivity, given a
 * ShareBO in its intent, answers each sharing tool with a toast. The Sohu tool is followed through
 * setting up an account, after which a post reaches the replacement server's weibo table. A second
 * test posts with a photo and compares its bytes with the file the server stored.
 */
package cn.com.pelrara.publicinspectcd.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.report.Devices;
import cn.com.pelrara.publicinspectcd.sharetools.SohuAuthActivity;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.replacementserver.ReplacementServer;

/** Sharing: the share tab opens the app's QR page; a case is shared through tools that say when they can't. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void shareTabOpensTheQrPage() throws Exception {
        MainActivity main = AppHost.start();
        // The loop keeps the last index whose class name is share and leaves -1 if none matches;
        // that index is then used as the id of the button view.
        int pos = -1;
        for (int i = 0; i < MainActivity.btnList.size(); i++) {
            pos = "share".equals(MainActivity.btnList.get(i).getClassName()) ? i : pos;
        }
        // The button may sit in the top bar or in the more list, so both containers are searched
        // for a child whose id equals that index.
        View button = null;
        for (int id : new int[] { R.id.topbar, R.id.navbar_more_list }) {
            ViewGroup bar = (ViewGroup) main.findViewById(id);
            for (int i = 0; i < bar.getChildCount(); i++) {
                button = bar.getChildAt(i).getId() == pos ? bar.getChildAt(i) : button;
            }
        }
        button.performClick();
        Intent qr = shadowOf(main).getNextStartedActivity();
        assertEquals(QrCodeSharedActiviy.class.getName(), qr.getComponent().getClassName());
        QrCodeSharedActiviy page = Robolectric.buildActivity(QrCodeSharedActiviy.class, qr).setup().get();
        assertTrue(AppHost.texts(page.getWindow().getDecorView()).contains("[扫描二维码下载本应用]"));
        page.findViewById(R.id.case_list_back).performClick();
        assertTrue(page.isFinishing());
    }

    private static String toastAfterTap(ShareActivity a, int id) {
        // The reset comes first so that getTextOfLatestToast returns only a toast raised by this
        // tap.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        // The short idle gives work posted by the click a chance to run before the toast is read.
        AppHost.idle(10);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void eachToolSaysWhetherItCanShare() throws Exception {
        AppHost.start();
        // The Sohu API host is mapped to the replacement server's base URL, so the share request
        // lands in that server's weibo table.
        SysConfig.setHostURL("https://api.t.sohu.com", AppHost.server().baseUrl());
        ShareBO bo = new ShareBO(new ArrayList<String>(), new ArrayList<String>(), "【成都市市民通】井盖缺失", "", "");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("ShareBO", bo);
        ActivityController<ShareActivity> c = Robolectric.buildActivity(ShareActivity.class, i).setup();
        ShareActivity a = c.get();
        String shown = AppHost.texts(a.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[【成都市市民通】井盖缺失]"));
        // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // equals how often the unauthorised label appears, which must be four.
        assertEquals(4, shown.split("\\[未授权\\]", -1).length - 1);

        assertEquals("对不起,您没有安装微信客户端", toastAfterTap(a, R.id.share_weixin));
        assertEquals("暂未开放", toastAfterTap(a, R.id.share_sina));
        assertEquals("腾讯微博授权服务不可用", toastAfterTap(a, R.id.share_qq));
        assertEquals("你还没有设置默认搜狐微博账号，请先设置微博账号", toastAfterTap(a, R.id.share_sohu));
        // Tapping Sohu without an account also starts the account screen, which is taken here from
        // the activity's started intents.
        Intent auth = shadowOf(a).getNextStartedActivity();
        assertEquals(SohuAuthActivity.class.getName(), auth.getComponent().getClassName());

        SohuAuthActivity account = Robolectric.buildActivity(SohuAuthActivity.class, auth).setup().get();
        ((TextView) account.findViewById(R.id.sohu_setting_username)).setText("user@example");
        // A save with a user name but no password is refused with a toast; the second save, made
        // with both, finishes the screen.
        account.findViewById(R.id.sohu_setting_save).performClick();
        assertEquals("请输入搜狐微博账号和密码", ShadowToast.getTextOfLatestToast());
        ((TextView) account.findViewById(R.id.sohu_setting_password)).setText("secret");
        account.findViewById(R.id.sohu_setting_save).performClick();
        assertTrue(account.isFinishing());

        // Pausing and resuming the share screen is what lets its Sohu state label show the account
        // that was just saved.
        c.pause().resume();
        assertEquals("已授权", ((TextView) a.findViewById(R.id.share_sohu_state)).getText().toString());
        assertEquals("分享成功", toastAfterTap(a, R.id.share_sohu));
        List<Map<String, String>> posts = AppHost.server().table("weibo");
        // Only the end of the status is compared, since the post may carry text before the case
        // title.
        assertTrue(posts.get(posts.size() - 1).get("status").endsWith("【成都市市民通】井盖缺失"));
    }

    @Test
    public void caseWithPhotoIsPostedToSohuOnlyWithAnAccount() throws Exception {
        AppHost.start();
        ReplacementServer s = AppHost.server();
        File photo = Devices.jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "case.jpg"));
        ShareBO bo = new ShareBO(new ArrayList<>(List.of(photo.getPath())), new ArrayList<>(List.of("")), "【成都市市民通】井盖缺失", "", "");
        SharedPreferences account = RuntimeEnvironment.getApplication().getSharedPreferences("weibo_share_preference", Context.MODE_PRIVATE);
        // At first only the password is stored; the user name is added later, to show that posting
        // needs both.
        account.edit().putString("sohu_password", "secret").commit();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("ShareBO", bo);
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class, i).setup().get();
        // The table size before the tap is kept, so the refused share can be shown to add no post
        // and the later post can be found at that index.
        int kept = s.table("weibo").size();
        assertEquals("no account name: refused", "分享失败，请稍后重试", toastAfterTap(a, R.id.share_sohu));
        assertEquals(kept, s.table("weibo").size());

        account.edit().putString("sohu_user_name", "user@example").commit();
        assertEquals("分享成功", toastAfterTap(a, R.id.share_sohu));
        Map<String, String> post = s.table("weibo").get(kept);
        assertTrue(post.get("status").endsWith("【成都市市民通】井盖缺失"));
        // The server keeps uploaded media in its private mediaDir, read by reflection; the file
        // named by pic must match the photo byte for byte.
        File pic = new File((File) ReflectionHelpers.getField(s, "mediaDir"), post.get("pic"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(pic.toPath()));
    }
}
