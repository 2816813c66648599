/*
 * Adds, removes and deletes the photos, sounds and videos attached to a PublicReportBO, and fills
 * the event-type spinners of a report form. Each add starts with a method that launches an
 * activity for a result under one of the request codes declared here. The caller's
 * onActivityResult then hands the returned Intent to the matching result method, which checks the
 * file, appends a MultimediaBO to the report's list, shows the media gallery once more than one
 * item exists and refreshes the grid's adapter. The system-camera photo path and launch time live
 * in instance fields between takePhoto and addPhotoResult, so one instance must handle both calls;
 * saveInstanceState and restoreInstanceState carry these fields across activity recreation. While
 * the report is in STAGE_UPLOADED, every add and remove also moves the matching per-type added
 * count.
 */
package cn.com.pelrara.publicinspectcd.report.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.BaseFragment;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.multimedia.CameraActivity;
import cn.com.pelrara.publicinspectcd.multimedia.FileMusicPickerActivity;
import cn.com.pelrara.publicinspectcd.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspectcd.multimedia.MultimediaTools;
import cn.com.pelrara.publicinspectcd.multimedia.MusicPickerActivity;
import cn.com.pelrara.publicinspectcd.multimedia.SoundRecorder;
import cn.com.pelrara.publicinspectcd.util.FileUtil;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.RegularExpression;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.eventtype.EventTypeDAO;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ReportUtil1 {

    private static final String TAG = "[ReportUtil]";                         // 记录日志时使用的标记
    public static final int TAKE_PHOTO_FROM_CAMERA = 1;                             // 开启系统拍照功能的请求代码
    public static final int ADD_PHOTO = 2;                                          // 开启系统添加照片的请求代码
    public static final int RECORD_SOUND = 3;                                       // 开启系统录音的请求代码
    public static final int ADD_SOUND = 4;                                          // 开启系统添加声音的请求代码
    public static final int TAKE_VIDEO_FROM_CAMERA = 10;                            // 开启系统拍摄视频的请求代码
    public static final int ADD_VIDEO = 11;                                         // 开启系统添加视频的请求代码
    public static final int MAP_LOCATION = R.layout.mapfragment;                          // 开启系统地图的请求代码
    public static final int EXTEND_ROAD_SELECT = 31;                                // 开启道路选择的请求代码
    public static int REQUEST_LOCATE = 100;                                // 开启定位功能的请求代码
    public static int REQUEST_TOMYCASE = 101;                              // 跳转到我的案件的请求代码

    /**
     * Set by takePhoto only on the system-camera path and read by the TAKE_PHOTO_FROM_CAMERA
     * branch of addPhotoResult, which may replace it with the newest media-store image. An empty
     * string means no path. restoreInstanceState turns a missing value into an empty string, so
     * the later equalsIgnoreCase and equals calls get a non-null value.
     */
    private String picPath = "";                                                    // 调用系统摄像机拍摄照片的临时路径
    /**
     * Milliseconds since the epoch, taken right after the camera is launched. addPhotoResult
     * treats a newest media-store file modified after this time as a copy of the same shot; 0
     * turns that test off. It is reset to 0 once a camera result passes the existence checks.
     */
    private long photoTime = 0;                                                     // 启动拍摄照片程序时的系统时间
    /**
     * Carried through the saved-state bundle under the key currentButtonIndex and defaults to 0
     * when that key is absent.
     */
    private int currentButtonIndex = 0;                                            // 与按钮一一对应的索引


    /**
     * 验证上传任务时，判断是否有文件不存在，如果有返回不存在文件的数量
     * @param pList 需要检查文件是否存在的MultimediaBO对象列表
     * @return 文件不存在的数量
     */
    public int getUnExistsMedia(ArrayList<MultimediaBO> pList) {
        // Each entry is checked on its own, so a list of three entries with one deleted file
        // returns 1. An empty list returns 0.
        int noExists = 0;
        for (int i = 0; i < pList.size(); i++) {
            MultimediaBO multimedia = pList.get(i);
            if (! new File(multimedia.getFile()).exists()) {
                noExists++;
            }
        }
        return noExists;
    }



    /**
     * 获取系统当前时间的yyyyMMddHHmmss格式的字符串
     * @return yyyyMMddHHmmss格式的时间字符串
     */
    private String getSysTime() {
        // Uses the default locale and time zone and gives 14 digits at one-second resolution, so
        // two names made within the same second are identical.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }


    /**
     * 拍摄照片 - 开启系统的拍摄照片功能
     * @param activity 当前Activity对象
     * @param requetCode 请求代码
     */
    public void takePhoto(Activity activity, int requetCode) {
        // There are two capture paths. The in-app CameraActivity is told which directory to save
        // into and returns its files as a "photos" string list. The system camera is instead given
        // a fixed output file. Both results come back to addPhotoResult, which recognises them
        // only when the request code is TAKE_PHOTO_FROM_CAMERA.
        if (SysConfig.isUsePelraraCamera()) {
            Intent intent = new Intent();
            intent.setClass(activity, CameraActivity.class);
            intent.putExtra("photoDir", SysConfig.getPicRoot());
            activity.startActivityForResult(intent, requetCode);
        }
        else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("return-data", false);
            // The target path is kept in the field rather than sent with the result.
            // addPhotoResult reads it from picPath, so the field must survive until the result
            // arrives.
            picPath = SysConfig.getPicRoot() + getSysTime() + ".jpg";
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picPath)));
            activity.startActivityForResult(intent, requetCode);
            // Recorded after the launch, so a file the camera writes later carries a newer
            // modification time than this value.
            photoTime = new Date().getTime();
        }
    }

    /**
     * 添加照片 - 开启系统的添加照片功能
     * @param activity 当前Activity对象
     * @param requetCode 请求代码
     */
    public void addPhoto(Activity activity, int requetCode) {
        // Opens a chooser over apps that can return an openable image. The returned URI is
        // resolved to a file only in the ADD_PHOTO branch of addPhotoResult, so callers should
        // pass ADD_PHOTO as the request code.
        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
        innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        innerIntent.setType("image/*"); // 查看类型
        Intent wrapperIntent = Intent.createChooser(innerIntent, "Add Photo");
        activity.startActivityForResult(wrapperIntent, requetCode);
    }

    /**
     * 添加照片 - 返回结果
     * @param activity 当前Activity对象
     * @param requestCode 请求代码
     * @param data 携带的数据
     * @param reportBO 数据对象
     * @param glrPhotos GridView对象
     * @param mediaGalleryView mediaGalleryView
     */
    public void addPhotoResult(Activity activity, int requestCode, Intent data, PublicReportBO reportBO,
            GridView glrPhotos, ViewGroup mediaGalleryView) {
        // strPath ends as the path added to the report. strOldPath is a second path that is also
        // media-refreshed at the end when it differs from strPath, such as a newest gallery image
        // not recognised as a copy.
        String strPath = "";
        String strOldPath = "";
        if (requestCode == TAKE_PHOTO_FROM_CAMERA) {
            if (SysConfig.isUsePelraraCamera()) {
                if (data != null && data.hasExtra("photos")) {
                    ArrayList<String> photos = data.getStringArrayListExtra("photos");
                    // Each returned path is registered with the media store and then passed to
                    // addPicToTaskBO on its own. A missing or already-listed file is skipped with
                    // a toast while the rest are still added, and none of them get size or
                    // watermark processing.
                    for (String pic : photos) {
                        MultimediaTools.insertPhotoIntoSystem(pic);
                        addPicToTaskBO(activity, pic, reportBO, requestCode);
                    }
                }
            }
            else {
                // The newest media-store image row (highest _ID) is fetched, and the value at
                // column index 1 is used as a path to compare with picPath.
                ContentResolver cr = activity.getContentResolver();
                Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
                        MediaStore.Images.Media._ID + " desc");
                if (cursor.moveToFirst()) {
                    strPath = cursor.getString(1);
                }
                cursor.close();
                File picFile = new File(picPath);
                // Only a newest entry that exists and is not picPath itself needs handling.
                // strOldPath keeps it so it is refreshed later, unless it is removed below as a
                // copy.
                if (strPath != null && !strPath.equalsIgnoreCase(picPath) && new File(strPath).exists()) {
                    File strFile = new File(strPath);
                    strOldPath = strPath;
                    if (picFile.exists()) {
                        long diff = Math.abs(strFile.lastModified() - picFile.lastModified());
                        // The newest entry counts as a copy of picPath when both sizes match and
                        // either it was modified after photoTime or the two modification times are
                        // under 5000 ms apart. For example, times of 13000 and 10000 ms give a
                        // diff of 3000. A copy is removed from the system and strOldPath is
                        // cleared so it is not refreshed.
                        if (((photoTime > 0 && photoTime < strFile.lastModified()) || diff < 5000) && strFile.length() == picFile.length()) {
                            MultimediaTools.deletePhotoFromSystem(strPath);
                            strOldPath = "";
                        }
                    }
                    else {
                        // picPath was never written, so the newest entry is adopted as the shot
                        // only if it was modified within 10000 ms of now. An older entry ends the
                        // add with a failure toast.
                        if (Math.abs(strFile.lastModified() - Calendar.getInstance().getTimeInMillis()) < 10000) {
                            picPath = strPath;
                        }
                        else {
                            Toast.makeText(activity, "拍摄照片失败.", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
                // 当picPath不存在时
                else if (! picFile.exists()) {
                    Toast.makeText(activity, "拍摄照片失败.", Toast.LENGTH_LONG).show();
                    return;
                }
                // Clearing photoTime stops a later result from being matched against this
                // capture's launch time.
                photoTime = 0;
                // 检查拍摄的照片大小是否超过限制值
                if (! "".equals(picPath) && ! FileUtil.checkFileSize(picPath)) {
                    // A false result from FileUtil.checkFileSize is reported as exceeding the
                    // configured KB limit. The photo is then resized in place with
                    // SysConfig.getPhotoWidtHeigth(), and a failed resize abandons the add before
                    // the watermark step.
                    Toast.makeText(activity, "您拍摄的照片大小超过" + SysConfig.getPhotoLimitSize() + "KB，系统将自动压缩图片。", //
                            Toast.LENGTH_LONG).show();
                    Logger.debug(TAG, "[addPhotoResult]拍摄的照片大小超过" + SysConfig.getPhotoLimitSize() + "KB，系统将自动压缩图片。");
                    if (! MultimediaTools.resizePic(picPath, picPath, SysConfig.getPhotoWidtHeigth())) {
                        Toast.makeText(activity, "压缩图片失败.", Toast.LENGTH_LONG).show();
                        Logger.debug(TAG, "[addPhotoResult]压缩图片失败, picPath=" + picPath);
                        return;
                    }
                }
                // 增加水印
                if (! MultimediaTools.doWatermark(picPath)) {
                    // A failed watermark is only logged; the photo is still added.
                    Logger.debug(TAG, "[addPhotoResult]增加水印失败, picPath=" + picPath);
                }
                // 当picPath与strPath不一致时
                if (! picPath.equalsIgnoreCase(strPath)) {
                    MultimediaTools.insertPhotoIntoSystem(picPath);
                    strPath = picPath;
                }
                // 将拍摄的照片路径添加到列表
                addPicToTaskBO(activity, strPath, reportBO, requestCode);
            }
        }
        else if (requestCode == ADD_PHOTO) {
            // data is dereferenced without a null check, so this branch needs a non-null result
            // Intent. A missing URI, or one FileUtil.uriToPath cannot map to a file, stops with a
            // toast.
            Uri uri = data.getData();
            if (uri == null) {
                Toast.makeText(activity, "文件无法选择.", Toast.LENGTH_LONG).show();
                return;
            }
            strPath = FileUtil.uriToPath(activity, uri, null);
            if (strPath == null) {
                Toast.makeText(activity, "文件无法选择.", Toast.LENGTH_LONG).show();
                return;
            }

            // 检查选择的照片大小是否超过限制值
            if (! FileUtil.checkFileSize(strPath)) {
                // The picked file is resized from and to the same path, so the result is written
                // back over the chosen file.
                Toast.makeText(activity, "您选择的照片大小超过" + SysConfig.getPhotoLimitSize() + "KB，系统将自动压缩图片。", Toast.LENGTH_LONG).show();
                Logger.debug(TAG, "[addPhotoResult]选择的照片大小超过" + SysConfig.getPhotoLimitSize() + "KB，系统将自动压缩图片。");
                if (! MultimediaTools.resizePic(strPath, strPath, SysConfig.getPhotoWidtHeigth())) {
                    Toast.makeText(activity, "压缩图片失败.", Toast.LENGTH_LONG).show();
                    Logger.debug(TAG, "[addPhotoResult]压缩图片失败, strPath=" + strPath);
                    return;
                }
            }

            // 增加水印或重命名
            strOldPath = strPath;
            // nameTemp is the file name without its last extension; for example, IMG_1.jpg gives
            // IMG_1. A name that RegularExpression.isDateyyMMddHHmmss accepts skips both the
            // watermark and the rename.
            File file = new File(strOldPath);
            String nameTemp = file.getName().lastIndexOf(".") >= 0
                    ? file.getName().substring(0, file.getName().lastIndexOf(".")) : file.getName();
            if (! RegularExpression.isDateyyMMddHHmmss(nameTemp)) {
                // 增加水印
                if (! MultimediaTools.doWatermark(strPath)) {
                    Logger.debug(TAG, "[addPhotoResult]增加水印失败, strPath=" + strPath);
                }
                // 重命名
                nameTemp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                // The new name keeps the parent directory and the text from the last dot of the
                // whole path onward. For example, /sdcard/DCIM/IMG_1.jpg becomes /sdcard/DCIM/
                // plus the 14-digit timestamp plus .jpg. A path with no dot keeps its old value,
                // and the equality test below then skips the rename.
                if (strPath.indexOf(".") >= 0) {
                    strPath = file.getParent() + "/" + nameTemp
                            + strPath.substring(strPath.lastIndexOf("."), strPath.length());
                }
                // Only a successful rename moves the media-store entry from the old path to the
                // new one. If the rename fails or the name is unchanged, strPath falls back to the
                // original so the report points at a file that exists.
                if (! strPath.equals(strOldPath) && file.renameTo(new File(strPath))) {
                    // 从系统中删除操作前的图片
                    MultimediaTools.deletePhotoFromSystem(strOldPath);
                    // 将操作后的图片添加到系统中
                    MultimediaTools.insertPhotoIntoSystem(strPath);
                }
                else {
                    strPath = strOldPath;
                }
                // Both paths are equal from here on, so the final refresh touches only the
                // resulting file.
                strOldPath = strPath;
            }
            // 将照片路径添加到列表
            addPicToTaskBO(activity, strPath, reportBO, requestCode);
        }
        // Media refreshes are best effort: any exception is dropped and the add still stands.
        // strOldPath is refreshed too whenever it names a different file.
        try {
            MultimediaTools.refreshMediaFile(strPath);
            if (! strOldPath.equals(strPath)) {
                MultimediaTools.refreshMediaFile(strOldPath);
            }
        }
        catch (Exception e) {}  // do nothing

        // 根据multimedia数目显示相册图标
        if (reportBO.getVideoList().size() + reportBO.getSoundList().size() + reportBO.getPhotoList().size() > 1
                && mediaGalleryView.getVisibility() == View.GONE) {
            // The gallery view is shown once the report holds more than one item across photos,
            // sounds and videos; for example, one photo plus one sound gives 2. This method never
            // hides it again.
            mediaGalleryView.setVisibility(View.VISIBLE);
        }
        ((BaseAdapter)glrPhotos.getAdapter()).notifyDataSetChanged();
    }

    /**
     * 将拍摄的照片路径添加到列表
     * @param activity 当前Activity对象
     * @param strPath 照片路径
     * @param reportBO 数据对象
     * @param requestCode 请求代码
     */
    private void addPicToTaskBO(Activity activity, String strPath, PublicReportBO reportBO, int requestCode) {
        // 当照片文件不存在时
        if (! new File(strPath).exists()) {
            Toast.makeText(activity, R.string.report_photo_not_exist, Toast.LENGTH_SHORT).show();
        }
        // 当前列表已经存在同名路径时
        else if (reportBO.isPhotoInList(strPath)) {
            // A path that PublicReportBO.isPhotoInList reports is not added a second time; a toast
            // is shown instead.
            Toast.makeText(activity, R.string.report_photo_in_list, Toast.LENGTH_SHORT).show();
        }
        else {
            // TYPE_PHOTO marks a photo; sounds use TYPE_SOUND and videos TYPE_VIDEO.
            MultimediaBO multimediaBO = new MultimediaBO(strPath, MultimediaBO.TYPE_PHOTO, true);
            // 阶段为STAGE_UPLOADED时，记录该阶段增加的文件数目
            if (reportBO.getStage() == PublicReportBO.STAGE_UPLOADED) {
                // removePhoto and deletePhoto decrement this counter under the same STAGE_UPLOADED
                // test.
                reportBO.setPhotoAddListCount(reportBO.getPhotoAddListCount() + 1);
            }
            // Photos are appended at the end; unlike videos, no entry is held in the last
            // position.
            reportBO.getPhotoList().add(multimediaBO);
        }
    }

    
    /**
     * 保存当前实例数据
     * @param outState 携带数据的Bundle对象
     */
    public void saveInstanceState(Bundle outState) {
        // Call this from the host's state-saving callback, so a system-camera result that arrives
        // after the host is recreated can still find picPath and photoTime.
        outState.putString("picPath", picPath);
        outState.putLong("photoTime", photoTime);
        outState.putInt("currentButtonIndex", currentButtonIndex);
    }

    /**
     * 重置已保存的实例数据
     * @param savedInstanceState 保存数据的bundle对象
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A bundle without these keys resets picPath to empty and the numbers to 0. A null
            // bundle leaves the current values unchanged.
            picPath = savedInstanceState.getString("picPath");
            if (picPath == null) {
                picPath = "";
            }
            photoTime = savedInstanceState.getLong("photoTime", 0);
            currentButtonIndex = savedInstanceState.getInt("currentButtonIndex", 0);
        }
    }

    
    /**
     * 添加指定类型的文件
     * @param fragment 调用方法的Fragment对象
     * @param requetCode 请求代码
     * @param type 待选文件类型：0-照片，1-声音，2-视频
     */
    public void addMedia(BaseFragment fragment, int requetCode, int type) {
        // A type outside TYPE_PHOTO, TYPE_SOUND and TYPE_VIDEO falls through the switch and keeps
        // the image defaults.
        String intentType = "image/*";
        String title = "Add Photo";
        switch (type) {
        case MultimediaBO.TYPE_PHOTO:
            intentType = "image/*";
            title = "Add Photo";
            break;
        case MultimediaBO.TYPE_SOUND:
            intentType = "audio/*";
            title = "Add Sound";
            break;
        case MultimediaBO.TYPE_VIDEO:
            intentType = "video/*";
            title = "Add Video";
            break;
        }
        try {
            Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
            innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
            innerIntent.setType(intentType); // 查看类型
            Intent wrapperIntent = Intent.createChooser(innerIntent, title);
            // Starting the chooser from the fragment delivers the result to the fragment's
            // onActivityResult rather than the activity's.
            fragment.startActivityForResult(wrapperIntent, requetCode);
        }
        catch (Exception ex) {
            // Any exception while building or starting the chooser is logged with the type and
            // shown as a generic failure toast; nothing is started.
            Logger.error(TAG, "[addMedia]type=" + type, ex);
            Toast.makeText(fragment.getActivity(), "操作失败.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 添加指定类型的文件
     * @param activity 调用方法的Activity对象
     * @param requetCode 请求代码
     * @param type 待选文件类型：0-照片，1-声音，2-视频
     */
    public void addMedia(Activity activity, int requetCode, int type) {
        // Uses the same type mapping as the fragment overload; here the result goes to the
        // activity.
        String intentType = "image/*";
        String title = "Add Photo";
        switch (type) {
        case MultimediaBO.TYPE_PHOTO:
            intentType = "image/*";
            title = "Add Photo";
            break;
        case MultimediaBO.TYPE_SOUND:
            intentType = "audio/*";
            title = "Add Sound";
            break;
        case MultimediaBO.TYPE_VIDEO:
            intentType = "video/*";
            title = "Add Video";
            break;
        }
        try {
            Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
            innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
            innerIntent.setType(intentType); // 查看类型
            Intent wrapperIntent = Intent.createChooser(innerIntent, title);
            activity.startActivityForResult(wrapperIntent, requetCode);
        }
        catch (Exception ex) {
            Logger.error(TAG, "[addMedia]type=" + type, ex);
            Toast.makeText(activity, "操作失败.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * 录制声音 - 启动录音程序
     * @param activity 当前Activity对象
     */
    public void recordSound(Activity activity) {
        // The in-app SoundRecorder is used when SysConfig enables it. Otherwise any app that can
        // supply audio/amr content is asked. Both branches report under RECORD_SOUND.
        if (SysConfig.isUsePelraraRecorder()) {
            Intent intent = new Intent();
            intent.setClass(activity, SoundRecorder.class);
            activity.startActivityForResult(intent, RECORD_SOUND);
        }
        else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("audio/amr");
            activity.startActivityForResult(intent, RECORD_SOUND);
        }
    }

    /**
     * 添加声音
     * @param activity 当前Activity对象
     */
    public void addSound(Activity activity) {
        // 启动文件选择对话框
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // setClass makes this an explicit Intent to FileMusicPickerActivity, so no system chooser
        // appears. The GET_CONTENT action only travels along to that activity, and the result
        // comes back under ADD_SOUND.
        intent.setClass(activity, FileMusicPickerActivity.class);
        activity.startActivityForResult(intent, ADD_SOUND);
    }

    /**
     * 添加声音 - 返回的结果
     * @param activity 当前Activity对象
     * @param requestCode 请求代码
     * @param data 携带数据的Intent对象
     * @param reportBO PublicReportBO 对象
     * @param lstvSounds GridView对象
     * @param mediaGalleryView ViewGroup对象
     */
    public void addSoundResult(Activity activity, int requestCode, Intent data, PublicReportBO reportBO,
            GridView lstvSounds, ViewGroup mediaGalleryView) {
        // A null Intent does nothing. Any exception thrown while reading a non-null result is
        // caught and shown as the add-file error toast.
        try {
            if (data != null) {
                Uri uri = data.getData();
                // Without a URI, the picker's multi-selection is read as a List<String> of file
                // paths under MusicPickerActivity.SOUNDS_LIST. Each path is added on its own, so
                // missing files and duplicates are rejected one by one with separate toasts.
                if (uri == null) {
                    @SuppressWarnings("unchecked")
                    List<String> mSelectedSounds = (List<String>)data.getSerializableExtra(MusicPickerActivity.SOUNDS_LIST);
                    if (! mSelectedSounds.isEmpty()) {
                        for (String strPath : mSelectedSounds) {
                            addSoundToList(activity, reportBO, strPath, lstvSounds, mediaGalleryView);
                        }
                    }
                }
                else {
                    // A single URI is mapped to a file path and then checked the same way as one
                    // entry of a picked list.
                    String strPath = FileUtil.uriToPath(activity, uri);
                    addSoundToList(activity, reportBO, strPath, lstvSounds, mediaGalleryView);
                }
            }
        }
        catch (Exception e) {
            Toast.makeText(activity, R.string.report_add_file_exception, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 将声音添加到列表
     * @param activity 当前Activity对象
     * @param reportBO PublicReportBO 对象
     * @param strPath 声音路径
     * @param lstvSounds GridView对象
     * @param mediaGalleryView ViewGroup对象
     */
    private void addSoundToList(Activity activity, PublicReportBO reportBO, String strPath, GridView lstvSounds,
            ViewGroup mediaGalleryView) {
        // 当声音文件不存在时
        if (! new File(strPath).exists()) {
            Toast.makeText(activity, R.string.report_sound_not_exist, Toast.LENGTH_SHORT).show();
        }
        // 当前列表已经存在同名路径时
        else if (reportBO.isSoundInList(strPath)) {
            Toast.makeText(activity, R.string.report_sound_in_list, Toast.LENGTH_SHORT).show();
        }
        else {
            // 阶段为STAGE_UPLOADED时，记录该阶段增加的文件数目
            if (reportBO.getStage() == PublicReportBO.STAGE_UPLOADED) {
                // soundAddListCount follows the same STAGE_UPLOADED rule as photos; removeSound
                // and deleteSound decrement it.
                reportBO.setSoundAddListCount(reportBO.getSoundAddListCount() + 1);
            }
            // The gallery check and the adapter refresh run after each sound, so a picked list of
            // three sounds refreshes the grid three times.
            reportBO.getSoundList().add(new MultimediaBO(strPath, MultimediaBO.TYPE_SOUND, true));
            // 根据multimedia数目显示相册图标
            if (reportBO.getVideoList().size() + reportBO.getSoundList().size() + reportBO.getPhotoList().size() > 1
                    && mediaGalleryView.getVisibility() == View.GONE) {
                mediaGalleryView.setVisibility(View.VISIBLE);
            }
            ((BaseAdapter)lstvSounds.getAdapter()).notifyDataSetChanged();
        }
    }


    /**
     * 拍摄视频
     * @param activity 当前Activity对象
     */
    public void takeVideo(Activity activity) {
        // android.provider.MediaStore.ACTION_VIDEO_CAPTURE
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // 0 - low quality, 1 - high quality
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        // 限制长度（秒）
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
        // 开启摄像机
        activity.startActivityForResult(intent, TAKE_VIDEO_FROM_CAMERA);
    }

    /**
     * 添加视频 - 返回结果
     * @param activity 当前Activity对象
     * @param requestCode 请求代码
     * @param data 携带的数据
     * @param reportBO 数据对象
     * @param glrVideos GridView对象
     * @param mediaGalleryView ViewGroup对象
     */
    public void addVideoResult(Activity activity, int requestCode, Intent data, PublicReportBO reportBO,
            GridView glrVideos, ViewGroup mediaGalleryView) {
        String strPath = "";

        // A "videos" extra carries a list of file paths. Each is registered with the media store
        // before addVidToTaskBO applies the same existence, duplicate and ordering rules as the
        // single-URI branch below, so a rejected path is still registered.
        if (data != null && data.hasExtra("videos")) {
            ArrayList<String> videos = data.getStringArrayListExtra("videos");
            for (String vid : videos) {
                MultimediaTools.insertVideoIntoSystem(vid);
                addVidToTaskBO(activity, vid, reportBO, requestCode);
            }
        }
        else {
            // Without the list, data must be non-null and hold a URI. The MIME type falls back to
            // resolveType when the Intent carries none.
            Uri uri = data.getData();
            strPath = FileUtil.uriToPath(activity, uri);
            String type = data.getType();
            if (type == null) {
                type = data.resolveType(activity);
            }
            // Camera results skip the type test. ADD_VIDEO results must have a MIME type
            // containing "video", so video/mp4 passes and audio/amr is rejected. Any other request
            // code is always rejected as the wrong media type.
            if (requestCode != TAKE_VIDEO_FROM_CAMERA && (requestCode != ADD_VIDEO || ! type.contains("video"))) {
                Toast.makeText(activity, R.string.report_media_type_wrong, Toast.LENGTH_SHORT).show();
            }
            // 当视频文件不存在时
            else if (strPath == null || ! new File(strPath).exists()) {
                Toast.makeText(activity, R.string.report_video_not_exist, Toast.LENGTH_SHORT).show();
            }
            // 列表中已经存在同名路径时
            else if (reportBO.isVideoInList(strPath)) {
                Toast.makeText(activity, R.string.report_video_in_list, Toast.LENGTH_SHORT).show();
            }
            else {
                // 阶段为STAGE_UPLOADED时，记录该阶段增加的文件数目
                if (reportBO.getStage() == PublicReportBO.STAGE_UPLOADED) {
                    reportBO.setVideoAddListCount(reportBO.getVideoAddListCount() + 1);
                }
                // The current last entry stays last and the new video goes just before it. [D]
                // becomes [N, D] through insertion at 0, and [A, D] becomes [A, N, D] by taking D
                // off, appending N and putting D back.
                int size = reportBO.getVideoList().size();
                if (size == 1) {
                    reportBO.getVideoList().add(0, new MultimediaBO(strPath, MultimediaBO.TYPE_VIDEO, true));
                }
                else {
                    MultimediaBO defaultVideo = reportBO.getVideoList().get(size - 1);
                    reportBO.getVideoList().remove(size - 1);
                    reportBO.getVideoList().add(new MultimediaBO(strPath, MultimediaBO.TYPE_VIDEO, true));
                    reportBO.getVideoList().add(defaultVideo);
                }
            }
        }
        // Refresh failures are dropped, as for photos; after a list result strPath is still the
        // empty string here.
        try {
            MultimediaTools.refreshMediaFile(strPath);
        }
        catch (Exception e) {}
        // 根据multimedia数目显示相册图标
        if (reportBO.getVideoList().size() + reportBO.getSoundList().size() + reportBO.getPhotoList().size() > 1
                && mediaGalleryView.getVisibility() == View.GONE) {
            mediaGalleryView.setVisibility(View.VISIBLE);
        }
        ((BaseAdapter)glrVideos.getAdapter()).notifyDataSetChanged();
    }

    /**
     * 将视频添加到列表中
     * @param activity 当前Activity对象
     * @param strPath 视频路径
     * @param reportBO 数据对象
     * @param requestCode 请求代码
     */
    private void addVidToTaskBO(Activity activity, String strPath, PublicReportBO reportBO, int requestCode) {
        // 当视频文件不存在时
        if (! new File(strPath).exists()) {
            Toast.makeText(activity, R.string.report_video_not_exist, Toast.LENGTH_SHORT).show();
        }
        // 列表中已经存在同名路径时
        else if (reportBO.isVideoInList(strPath)) {
            Toast.makeText(activity, R.string.report_video_in_list, Toast.LENGTH_SHORT).show();
        }
        else {
            // 阶段为STAGE_UPLOADED时，记录该阶段增加的文件数目
            if (reportBO.getStage() == PublicReportBO.STAGE_UPLOADED) {
                reportBO.setVideoAddListCount(reportBO.getVideoAddListCount() + 1);
            }
            // Uses the same ordering as addVideoResult: with size 1, inserting at 0 has the same
            // effect as the remove-and-append steps below, and the former last entry ends up last
            // either way.
            int size = reportBO.getVideoList().size();
            if (size == 1) {
                reportBO.getVideoList().add(0, new MultimediaBO(strPath, MultimediaBO.TYPE_VIDEO, true));
            }
            else {
                MultimediaBO defaultVideo = reportBO.getVideoList().get(size - 1);
                reportBO.getVideoList().remove(size - 1);
                reportBO.getVideoList().add(new MultimediaBO(strPath, MultimediaBO.TYPE_VIDEO, true));
                reportBO.getVideoList().add(defaultVideo);
            }
        }
    }


    /**
     * 删除- 照片
     * @param reportBO 数据对象
     * @param glrPhotos GridView对象
     * @param pos 要删除的照片索引
     */
    public void removePhoto(PublicReportBO reportBO, GridView glrPhotos, int pos) {
        // 阶段为STAGE_UPLOADED时，同步减少该阶段增加的文件数目
        if (reportBO.getStage() == PublicReportBO.STAGE_UPLOADED) {
            // Removes only the list entry, leaving the file and its media-store record in place.
            // pos must be a valid index into the current photo list.
            reportBO.setPhotoAddListCount(reportBO.getPhotoAddListCount() - 1);
        }
        reportBO.getPhotoList().remove(pos);
        ((BaseAdapter)glrPhotos.getAdapter()).notifyDataSetChanged();
    }

    /**
     * 删除 - 照片
     * @param activity 当前Activity对象
     * @param reportBO 数据对象
     * @param glrPhotos GridView对象
     * @param pos 要删除的照片索引
     */
    public void deletePhoto(Activity activity, final PublicReportBO reportBO, final GridView glrPhotos, final int pos) {
        // MultimediaBO.canMediaBeDeleted is asked about the report's unique ID and this file; a
        // refusal ends with a toast and no dialog. The entry is read by pos now and removed by the
        // same pos on confirm, so the list must not change while the dialog is open.
        if (! MultimediaBO.canMediaBeDeleted(reportBO.getUniqueID(), reportBO.getPhotoList().get(pos).getFile())) {
            Toast.makeText(activity, "此图片正在上传，暂时无法删除", Toast.LENGTH_LONG).show();
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(R.string.report_photo_delete_dialog_title);
        dialog.setMessage(R.string.report_photo_delete_dialog_msg);
        dialog.setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Confirming removes the entry, adjusts the STAGE_UPLOADED count and removes the
                // photo from the system through MultimediaTools. Cancelling leaves everything
                // unchanged.
                String file = reportBO.getPhotoList().remove(pos).getFile();
                // 阶段为STAGE_UPLOADED时，同步减少该阶段增加的文件数目
                if (reportBO.getStage() == PublicReportBO.STAGE_UPLOADED) {
                    reportBO.setPhotoAddListCount(reportBO.getPhotoAddListCount() - 1);
                }
                // 从系统中删除照片
                MultimediaTools.deletePhotoFromSystem(file);
                ((BaseAdapter)glrPhotos.getAdapter()).notifyDataSetChanged();
            }
        });
        dialog.setNegativeButton(R.string.button_negative, null);
        dialog.show();
    }

    /**
     * 删除- 声音
     * @param reportBO 数据对象
     * @param lstvSounds GridView对象
     * @param pos 要删除的声音索引
     */
    public void removeSound(PublicReportBO reportBO, GridView lstvSounds, int pos) {
        // 阶段为STAGE_UPLOADED时，同步减少该阶段增加的文件数目
        if (reportBO.getStage() == PublicReportBO.STAGE_UPLOADED) {
            reportBO.setSoundAddListCount(reportBO.getSoundAddListCount() - 1);
        }
        // Like removePhoto, this drops only the list entry and keeps the audio file and its
        // media-store row.
        reportBO.getSoundList().remove(pos);
        ((BaseAdapter)lstvSounds.getAdapter()).notifyDataSetChanged();
    }

    /**
     * 删除 - 声音
     * @param activity 当前Activity对象
     * @param reportBO 数据对象
     * @param lstvSounds GridView对象
     * @param pos 要删除的声音索引
     */
    public void deleteSound(final Activity activity, final PublicReportBO reportBO, final GridView lstvSounds, final int pos) {
        // Applies the same upload check and pos capture as deletePhoto.
        if (! MultimediaBO.canMediaBeDeleted(reportBO.getUniqueID(), reportBO.getSoundList().get(pos).getFile())) {
            Toast.makeText(activity, "此声音正在上传，暂时无法删除", Toast.LENGTH_LONG).show();
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(R.string.report_sound_delete_dialog_title);
        dialog.setMessage(R.string.report_sound_delete_dialog_msg);
        dialog.setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String file = reportBO.getSoundList().remove(pos).getFile();
                // 阶段为STAGE_UPLOADED时，同步减少该阶段增加的文件数目
                if (reportBO.getStage() == PublicReportBO.STAGE_UPLOADED) {
                    reportBO.setSoundAddListCount(reportBO.getSoundAddListCount() - 1);
                }
                // 从系统中删除声音并删除文件
                try {
                    // The media-store row is matched on its DATA column equal to the file path,
                    // and then the file itself is deleted. An SQLiteException from the media-store
                    // delete skips the file delete, but the list entry has already been removed.
                    activity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                            MediaStore.Audio.Media.DATA + "=?", new String[]{file});
                    new File(file).delete();
                }
                catch (SQLiteException ex) {
                    Logger.error(TAG, "删除声音", ex);
                }
                ((BaseAdapter)lstvSounds.getAdapter()).notifyDataSetChanged();
            }
        });
        dialog.setNegativeButton(R.string.button_negative, null);
        dialog.show();
    }

    /**
     * 删除- 视频
     * @param reportBO 数据对象
     * @param glrVideos GridView对象
     * @param pos 要删除的视频索引
     */
    public void removeVideo(PublicReportBO reportBO, GridView glrVideos, int pos) {
        // 阶段为STAGE_UPLOADED时，同步减少该阶段增加的文件数目
        if (reportBO.getStage() == PublicReportBO.STAGE_UPLOADED) {
            reportBO.setVideoAddListCount(reportBO.getVideoAddListCount() - 1);
        }
        // Like removePhoto, this drops only the list entry and keeps the video file.
        reportBO.getVideoList().remove(pos);
        ((BaseAdapter)glrVideos.getAdapter()).notifyDataSetChanged();
    }

    /**
     * 删除- 视频
     * @param activity 当前Activity对象
     * @param reportBO 数据对象
     * @param glrVideos GridView对象
     * @param pos 要删除的视频索引
     */
    public void deleteVideo(final Activity activity, final PublicReportBO reportBO, final GridView glrVideos, final int pos) {
        if (! MultimediaBO.canMediaBeDeleted(reportBO.getUniqueID(), reportBO.getVideoList().get(pos).getFile())) {
            Toast.makeText(activity, "此视频正在上传，暂时无法删除", Toast.LENGTH_LONG).show();
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(R.string.report_video_delete_dialog_title);
        dialog.setMessage(R.string.report_video_delete_dialog_msg);
        dialog.setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String file = reportBO.getVideoList().remove(pos).getFile();
                // 阶段为STAGE_UPLOADED时，同步减少该阶段增加的文件数目
                if (reportBO.getStage() == PublicReportBO.STAGE_UPLOADED) {
                    reportBO.setVideoAddListCount(reportBO.getVideoAddListCount() - 1);
                }
                // 从系统中删除视频并删除文件
                try {
                    // Videos are deleted the same way as sounds: first the media-store row matched
                    // by path, then the file, with the list entry removed before either.
                    activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
                            MediaStore.Video.Media.DATA + "=?", new String[]{file});
                    new File(file).delete();
                }
                catch (SQLiteException ex) {
                    Logger.error(TAG, "删除视频", ex);
                }
                ((BaseAdapter)glrVideos.getAdapter()).notifyDataSetChanged();
            }
        });
        dialog.setNegativeButton(R.string.button_negative, null);
        dialog.show();
    }

    
    /**
     * 初始化下拉列表框
     * @param activity 当前Activity对象
     * @param taskBO 数据对象
     * @param spnEventType 事件类型的Spinner对象
     * @param spnMainType 事件大类的Spinner对象
     * @param spnSubType 子类的Spinner对象
     * @param whereClause 查询条件
     */
    @SuppressWarnings("unchecked")
    public void initSpinners(final Activity activity, final PublicReportBO taskBO, final Spinner spnEventType,
            final Spinner spnMainType, final Spinner spnSubType, String whereClause) {
        // One DAO serves both the initial main-type query and every sub-type query made by the
        // listener below.
        final EventTypeDAO dao = new EventTypeDAO();
        // 初始化大类Spinner
        spnMainType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On a main-type selection, the sub-type spinner is rebuilt from
                // dao.getSubTypeList for the selected ID. taskBO then takes the main ID and its
                // EventTypeID, and taskBO.getSubTypeID() is reselected if the new list holds it. A
                // null selection clears the main and event IDs and the sub-type list but leaves
                // the stored sub-type ID as it was.
                HashMap<String, String> map = (HashMap<String, String>)spnMainType.getSelectedItem();
                if (map == null) {
                    taskBO.setMainTypeID("");
                    taskBO.setEventTypeID("");
                    spnSubType.setAdapter(null);
                }
                else {
                    ArrayList<HashMap<String, String>> lstSubTypes = dao.getSubTypeList(null, map.get("ID"));
                    SimpleAdapter adapter = new SimpleAdapter(activity, lstSubTypes, R.layout.simple_spinner_item,
                            new String[]{"Name"}, new int[]{android.R.id.text1});
                    adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                    spnSubType.setAdapter(adapter);
                    taskBO.setMainTypeID(map.get("ID"));
                    taskBO.setEventTypeID(map.get("EventTypeID"));
                    selectEventType(spnSubType, taskBO.getSubTypeID());
                }
            }
            public void onNothingSelected(AdapterView<?> arg0) {
                // Losing the main selection only empties the sub-type spinner; taskBO's IDs stay
                // as they were.
                spnSubType.setAdapter(null);
            }
        });

        // 初始化小类Spinner
        spnSubType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each sub-type selection writes the item's ID into taskBO, or an empty string
                // when the selected item is null.
                HashMap<String, String> map = (HashMap<String, String>)spnSubType.getSelectedItem();
                if (map == null) {
                    taskBO.setSubTypeID("");
                }
                else {
                    taskBO.setSubTypeID(map.get("ID"));
                }
            }
            public void onNothingSelected(AdapterView<?> arg0) {
                // Losing the sub-type selection clears both the sub-type spinner and the stored
                // sub-type ID.
                spnSubType.setAdapter(null);
                taskBO.setSubTypeID("");
            }
        });
        
        // The main-type list is loaded only while the spinner has no adapter. A repeat call
        // therefore only re-registers the listeners and keeps the current list and selection. The
        // saved main ID is then reselected, and selection callbacks fill the sub-type list.
        if (spnMainType.getAdapter() == null) {
            // Rows are maps with the keys ID, Name and EventTypeID. Only Name is shown, while the
            // listeners read ID and EventTypeID from the selected map.
            ArrayList<HashMap<String, String>> lstEventTypes = dao.getTypeList("MainType", 
                    new String[]{"ID", "Name", "EventTypeID"}, "");
            SimpleAdapter adapter = new SimpleAdapter(activity, lstEventTypes, R.layout.simple_spinner_item, 
                    new String[]{"Name"}, 
                    new int[]{android.R.id.text1});
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            spnMainType.setAdapter(adapter);
            selectEventType(spnMainType, taskBO.getMainTypeID());
        }
    }

    /**
     * 尝试在下拉列表中选择事件类型
     * @param spn Spinner对象
     * @param typeID 要选中的类型ID
     * @return 当前选中项已是该类型时返回true，否则返回false
     */
    @SuppressWarnings("unchecked")
    private boolean selectEventType(Spinner spn, String typeID) {
        // A null or empty typeID changes nothing and returns false.
        if (typeID != null && ! "".equals(typeID)) {
            HashMap<String, String> map = (HashMap<String, String>)spn.getSelectedItem();
            // Returns true only when the current selection already has this ID, and in that case
            // setSelection is not called.
            if (map != null && map.get("ID").equals(typeID)) {
                return true;
            }
            if (spn.getAdapter() != null && spn.getAdapter().getCount() > 0) {
                // Otherwise the first item whose ID matches is selected and false is returned. For
                // example, with IDs ["3", "7"], "3" selected and typeID "7", position 1 is
                // selected. With no match the selection stays as it is.
                for (int i = 0; i < spn.getAdapter().getCount(); i ++) {
                    if (((HashMap<String, String>)spn.getAdapter().getItem(i)).get("ID").equals(typeID)) {
                        spn.setSelection(i);
                        return false;
                    }
                }
            }
        }
        return false;
    }

}
