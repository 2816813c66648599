/*
 * Opens the QR tab of MainActivity and checks two things. The version label must end with
 * SysConfig.curAPKVersion. The QR picture must load within 10 seconds, be 168 pixels wide, and be
 * saved as a file named 75-qr.png under Directory.FILE_CONFIG.
 */
package cn.com.pelrara.publicinspectcd.qrcodeinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;

/** The QR tab the server names: the app's version and the QR picture fetched once from the server. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeInfoFragmentTest {

    @Test
    public void showsVersionAndTheServersQrPicture() throws Exception {
        MainActivity main = AppHost.start();
        View root = AppHost.tab(main, "qrcodeinfo.QRCodeInfoFragment").getView();
        assertTrue(((TextView) root.findViewById(R.id.curvertion_info_leftpart)).getText().toString().endsWith(SysConfig.curAPKVersion));
        ImageView qr = (ImageView) root.findViewById(R.id.qrcodeimg);
        // The image view holds a BitmapDrawable only once the fetch has finished, so the test
        // polls for that type.
        assertTrue(AppHost.until(() -> qr.getDrawable() instanceof BitmapDrawable, 10000));
        assertEquals(168, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
        // The file check shows the picture is also kept on disk.
        assertTrue(new File(Directory.FILE_CONFIG + "75-qr.png").isFile());
    }
}
