package cn.com.pelrara.publicinspectcd.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;

/** The help screen: the help pages shipped in assets/help.zip are unpacked to storage and shown. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void unpacksTheShippedHelpAndShowsIt() throws Exception {
        // The Intent for the service-list row with this label must target HelpActivity before the
        // activity is built from it.
        Intent help = AppHost.serviceRow("帮助");
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        File page = new File(Directory.FILE_HELP.toString());
        // setup() takes the activity through create, start and resume, so the unpacking has to be
        // done when it returns; the file and WebView checks below rely on that.
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertTrue(page.getPath(), page.isFile());
        assertTrue(new String(Files.readAllBytes(page.toPath()), "UTF-8").contains("<html"));
        assertTrue(!new File(Directory.ROOT_PATH + "help.zip").exists()); // the copied archive is removed
        assertEquals("file://" + page, shadowOf((WebView) a.findViewById(R.id.help_wvContent)).getLastLoadedUrl());
    }
}
