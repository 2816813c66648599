package cn.com.pelrara.publicinspectcd.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import cn.com.pelrara.publicinspectcd.util.config.SysConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写及打开媒体文件.
 */
public class FileUtil {

    private static final String TAG = "[FileUtil]";

    private FileUtil() {
    }

    /**
     * 复制assets中的文件到destPath(自动创建上级目录).
     */
    public static boolean copyAssetToSDCard(AssetManager assets, String assetName, String destPath) {
        InputStream in = null;
        try {
            in = assets.open(assetName);
            return save2File(in, destPath);
        } catch (IOException e) {
            Logger.error(TAG, "[copyAssetToSDCard]" + assetName, e);
            return false;
        } finally {
            close(in);
        }
    }

    /**
     * 以UTF-8写入字符串,覆盖原文件.
     */
    public static boolean saveStrToFile(String content, String path) {
        try {
            return save2File(content.getBytes("UTF-8"), path);
        } catch (IOException e) {
            Logger.error(TAG, "[saveStrToFile]" + path, e);
            return false;
        }
    }

    /**
     * 以UTF-8读取整个文件.
     */
    public static String readFileContent(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            return new String(readAll(in), "UTF-8");
        } finally {
            close(in);
        }
    }

    /**
     * @return 读取失败时为null
     */
    public static byte[] readFile4Bytes(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readAll(in);
        } catch (IOException e) {
            Logger.error(TAG, "[readFile4Bytes]" + file, e);
            return null;
        } finally {
            close(in);
        }
    }

    public static boolean save2File(byte[] data, String path) {
        OutputStream os = null;
        try {
            os = openForWrite(path);
            os.write(data);
            return true;
        } catch (IOException e) {
            Logger.error(TAG, "[save2File]" + path, e);
            return false;
        } finally {
            close(os);
        }
    }

    public static boolean save2File(InputStream in, String path) {
        OutputStream os = null;
        try {
            os = openForWrite(path);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            Logger.error(TAG, "[save2File]" + path, e);
            return false;
        } finally {
            close(os);
        }
    }

    /**
     * 文件大小是否不超过照片限制(SysConfig.getPhotoLimitSize(),单位KB).
     */
    public static boolean checkFileSize(String path) {
        return new File(path).length() <= SysConfig.getPhotoLimitSize() * 1024L;
    }

    public static String uriToPath(Activity activity, Uri uri) {
        return uriToPath(activity, uri, null);
    }

    /**
     * 由Uri得到文件路径:file://直接取路径,content://查询MediaStore的_data列;无法得到时为null.
     */
    public static String uriToPath(Activity activity, Uri uri, String selection) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
                    selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            Logger.error(TAG, "[uriToPath]" + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 按扩展名对应的类型打开文件.
     */
    public static void openMedia(Context context, File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = null;
        if (dot >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        }
        view(context, file, type == null ? "*/*" : type);
    }

    public static void viewPhoto(Context context, String path) {
        view(context, new File(path), "image/*");
    }

    public static void playSound(Context context, String path) {
        view(context, new File(path), "audio/*");
    }

    public static void playVideo(Context context, String path) {
        view(context, new File(path), "video/*");
    }

    private static void view(Context context, File file, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error(TAG, "[view]" + file, e);
        }
    }

    private static OutputStream openForWrite(String path) throws IOException {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return new FileOutputStream(path);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // 忽略
            }
        }
    }
}
