package cn.com.pelrara.publicinspectcd.report;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspectcd.util.config.ActivityHelper;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.replacementserver.ReplacementServer;

/**
 * Test helper: what the device would supply under Robolectric: a small MediaStore
 * provider (column 0 _id, column 1 _data), the picture / sound / video files a camera, gallery or microphone
 * would write; and the set-up the area's tests share.
 */
public final class Devices {

    private Devices() {
    }

    /** MediaStore rows of images, audio and video, kept in memory. */
    public static class MediaStoreProvider extends ContentProvider {
        static final List<Object[]> ROWS = new ArrayList<>(); // {id, kind, data}

        @Override
        public boolean onCreate() {
            return true;
        }

        private static String kind(Uri uri) {
            return uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "_data"});
            String last = uri.getLastPathSegment();
            List<Object[]> rows = new ArrayList<>(ROWS);
            Collections.reverse(rows); // newest first ("_id desc")
            for (Object[] r : rows) {
                if (r[1].equals(kind(uri)) && (!last.matches("\\d+") || r[0].toString().equals(last))
                        && (args == null || args.length == 0 || r[2].equals(args[0]))) {
                    c.addRow(new Object[] {r[0], r[2]});
                }
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = ROWS.size() + 1;
            ROWS.add(new Object[] {id, kind(uri), values.getAsString("_data")});
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int n = ROWS.size();
            ROWS.removeIf(r -> r[1].equals(kind(uri)) && args != null && args.length > 0 && r[2].equals(args[0]));
            return n - ROWS.size();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** Registers the MediaStore provider (empty). */
    public static void mediaStore() {
        MediaStoreProvider.ROWS.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Number of MediaStore rows of a kind ("images", "audio", "video") for a file. */
    public static int mediaRows(String kind, String path) {
        int n = 0;
        for (Object[] r : MediaStoreProvider.ROWS) {
            n += r[1].equals(kind) && r[2].equals(path) ? 1 : 0;
        }
        return n;
    }

    /** A small JPEG, as a camera or the gallery would hold it. */
    public static File jpeg(File f) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** The device camera: Robolectric's, but its picture is a small JPEG (Robolectric's own gives 0 bytes). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Override
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap b = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    /** The device geocoder: places by name as a test gives them (Robolectric's answers every name alike, per instance). */
    @Implements(Geocoder.class)
    public static class Places {
        public static final java.util.Map<String, List<Address>> BY_NAME = new java.util.HashMap<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return new ArrayList<>();
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            List<Address> found = BY_NAME.getOrDefault(name, new ArrayList<>());
            listener.onGeocode(found.subList(0, Math.min(max, found.size())));
        }

        /** A place as the geocoder answers it. */
        public static Address place(String name, String addr, double lat, double lng) {
            Address a = new Address(java.util.Locale.CHINA);
            a.setFeatureName(name);
            a.setAddressLine(0, addr);
            a.setLatitude(lat);
            a.setLongitude(lng);
            return a;
        }
    }

    /** A file with some bytes (a recorded sound or a video). */
    public static File bytes(File f, int n) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            byte[] b = new byte[n];
            for (int i = 0; i < n; i++) {
                b[i] = (byte) i;
            }
            out.write(b);
        }
        return f;
    }

    /** A file in a writable folder of the mounted storage. */
    public static File storage(String name) {
        return new File(Environment.getExternalStorageDirectory(), "fixtures/" + name);
    }

    /** Tables this area's jobs change on the shared server; keep() copies them, the returned restorer puts them back. */
    private static final String[] CHANGED = {"reports", "evaluations", "adverts", "tasks", "checks", "conduct", "media", "users", "marks"};

    public static Runnable keep(ReplacementServer server) {
        java.util.Map<String, List<java.util.Map<String, String>>> copies = new java.util.HashMap<>();
        for (String t : CHANGED) {
            List<java.util.Map<String, String>> rows = new ArrayList<>();
            for (java.util.Map<String, String> r : server.table(t)) {
                rows.add(new java.util.LinkedHashMap<>(r));
            }
            copies.put(t, rows);
        }
        return () -> {
            for (String t : CHANGED) {
                synchronized (server.table(t)) {
                    server.table(t).clear();
                    server.table(t).addAll(copies.get(t));
                }
            }
        };
    }

    /** Set-up for screens launched without MainActivity: the host's part, MainActivity's settings for city 75 and an
     * empty MediaStore; returns the restorer of the server's tables (the server is shared by the tests of a run). */
    public static Runnable withoutMain() throws Exception {
        ReplacementServer server = AppHost.server();
        AppHost.services();
        SysConfig.setNowcitycode("75");
        ActivityHelper.configHelper(RuntimeEnvironment.getApplication()); // MainActivity's part
        mediaStore();
        return keep(server);
    }

    /** Set-up after AppHost.start(): an empty MediaStore and a fix at 春熙路; returns the restorer of the server's tables. */
    public static Runnable atChunxi() throws Exception {
        ReplacementServer server = AppHost.server();
        mediaStore();
        AppHost.fix(30.6572, 104.0801, "成都市锦江区春熙路8号", "锦江区", "春熙路");
        return keep(server);
    }

    /** The message of the latest dialog, or "" when none is showing. */
    public static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    /** Whether a progress dialog is showing. */
    public static boolean progressShowing() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d instanceof android.app.ProgressDialog && d.isShowing();
    }

    /** Presses the positive button of the latest dialog. */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A citizen report as ReportActivity fills it, with photos. */
    public static PublicReportBO report(String phone, String content, File... photos) {
        PublicReportBO bo = new PublicReportBO();
        bo.setTypeID(PublicReportBO.REPORT_TYPEID);
        bo.setContent(content);
        bo.setPersonName("王五");
        bo.setCellPhone(phone);
        bo.setUniqueID(phone + System.nanoTime());
        for (File f : photos) {
            bo.getPhotoList().add(new MultimediaBO(f.getPath(), MultimediaBO.TYPE_PHOTO, true));
        }
        return bo;
    }

    /** Sends it through ReportDAO.reportALL and returns the result broadcast's verdict. */
    public static boolean send(PublicReportBO bo) throws Exception {
        final Boolean[] result = new Boolean[1];
        Application app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                if (bo.getUniqueID().equals(i.getStringExtra("uniqueID"))) {
                    result[0] = i.getBooleanExtra("result", false);
                }
            }
        }, new IntentFilter(ReportDAO.BROADCAST_REPORT_RESULT));
        new ReportDAO().reportALL(bo, app);
        assertTrue(AppHost.until(() -> result[0] != null, 20000));
        return result[0];
    }
}
