/*
 * Downloads a remote file over HTTP into a local path, resuming from whatever bytes a sibling
 * ".temp" file already holds. download builds the URL and asks getRemoteSize for the total length,
 * which first probes the URL with a GET through fileIsExist. It then requests a byte range
 * starting at the temp file's length, writes from that offset, and renames the temp file to the
 * target once its length matches the total. Another thread can end the read loop by clearing
 * isRun, or block and wake it through onPause/onResume on mPauseLock. Progress, success and
 * failure go to the optional listener fields.
 */
package cn.com.pelrara.publicinspectcd.util.netaccess;

import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.RegularExpression;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Http断点下载工具类.
 */
public class HttpTransByBreakPoint {
    private static final String TAG = "[HttpTransByBreakPoint]";

    /**
     * Used as both the connect and read timeout, in milliseconds, for the download connection.
     */
    private static final int TIMEOUT = 60000;
    /**
     * Size of each read from the response stream; each progress callback covers one read of up to
     * this many bytes.
     */
    private static final int BUFFER_SIZE = 8192; // 8K buffer
    /**
     * Appended to the local path to name the partial file, which is kept between calls and renamed
     * only after a complete download.
     */
    private static final String SUFFIX_TEMP = ".temp";

    /**
     * Listeners are optional; download checks each one for null before calling it.
     */
    private OnOperateSuccess onOperateSuccess;
    private OnOperateFail onOperateFail;
    private OnOperating onOperating;
    /**
     * 传输开关.
     */
    private volatile boolean isRun = true;
    /**
     * 线程锁同步对象.
     */
    private Object mPauseLock = new Object();
    /**
     * 线程锁.
     */
    private boolean mPauseFlag = false;

    /**
     * Makes the read loop in download exit before its next read; the partial temp file is kept, so
     * a later call resumes from it.
     */
    public void setStopState() {
        isRun = false;
    }

    /**
     * download never resets isRun, so call this before reusing the instance after setStopState;
     * otherwise the loop reads nothing and the call returns false unless the temp file is already
     * complete.
     */
    public void setStartState() {
        isRun = true;
    }

    /**
     * 暂停线程.
     */
    public void onPause() {
        // Only sets the flag; the downloading thread blocks in pauseThread after its current read
        // returns, before writing that buffer.
        synchronized (mPauseLock) {
            mPauseFlag = true;
        }
    }

    /**
     * 恢复线程.
     */
    public void onResume() {
        synchronized (mPauseLock) {
            mPauseFlag = false;
            // The flag is cleared under the same lock before notifying, so the woken thread in
            // pauseThread sees it false.
            mPauseLock.notifyAll();
        }
    }

    /**
     * 设置线程运行状态.
     */
    private void pauseThread() {
        synchronized (mPauseLock) {
            if (mPauseFlag) {
                // wait releases mPauseLock, which lets onResume take the lock and notify.
                try {
                    // 调用wait()方法
                    mPauseLock.wait();
                } catch (Exception e) {
                    // An interrupt while waiting is only logged, and the download carries on as if
                    // resumed.
                    Logger.error(TAG, "pauseThread", e);
                }
            }
        }
    }

    /**
     * 构造函数.
     */
    public HttpTransByBreakPoint() {
    }

    /**
     * 下载远程文件至本地.
     * 
     * @param localFilePath
     *            待存储的本地绝对路径
     * @param serverFilePath
     *            远程文件的名称
     * @return 是否下载成功
     */
    public boolean download(String localFilePath, String serverFilePath) {
        // Uses the server address configured in SysConfig as the base URL.
        return download(localFilePath, serverFilePath, SysConfig.getServerURL());
    }

    /**
     * 下载远程文件至本地.
     * 
     * @param localFilePath
     *            待存储的本地绝对路径
     * @param serverFilePath
     *            远程文件的名称
     * @param serverURL
     *            远程文件服务器
     * @return 是否下载成功
     */
    public boolean download(String localFilePath, String serverFilePath, String serverURL) {
        // Partial data lives in this sibling file; localFilePath itself is only produced by the
        // final rename.
        String tempFilePath = localFilePath + SUFFIX_TEMP;
        File targetFile = new File(localFilePath);
        File targetFileTemp = new File(tempFilePath);
        // 判断本地文件路径是否存在
        if (targetFile.exists()) {
            // An existing finished file is removed so it is fetched again; in this branch the temp
            // file is left as found and no directories are created.
            targetFile.delete();
        } else {
            if (!targetFile.getParentFile().exists()) {
                targetFile.getParentFile().mkdirs();
            }
            // 判断本地临时文件路径是否存在
            if (!targetFileTemp.exists()) {
                try {
                    // A failure here is only logged; length() of a missing file reads as 0, so the
                    // download then starts from byte 0.
                    targetFileTemp.createNewFile();
                } catch (IOException ex) {
                    Logger.error(TAG, "createTempFile", ex);
                }
            }
        }
        // 本地文件（.temp）已下载字节数
        long localLength = targetFileTemp.length();
        // 服务器端文件总字节数
        long requestLength = -1;
        // pos is both the first byte requested and the offset where writing begins.
        long pos = 0;

        URL objURL = null;
        HttpURLConnection objConn = null;
        InputStream input = null;
        RandomAccessFile out = null;
        boolean downFlag = false;
        try {
            // dealUrlStr percent-encodes only the characters RegularExpression.isCH accepts; the
            // result is joined to the base URL with a slash.
            objURL = new URL(serverURL + "/" + dealUrlStr(serverFilePath));
            // getRemoteSize returns -1 on any failure; -1 or 0 ends the call here, before any data
            // is written.
            requestLength = getRemoteSize(objURL);
            if (requestLength <= 0) {
                if (onOperateFail != null) {
                    onOperateFail.doWhenFail(localLength, requestLength, "获取远程文件大小失败.");
                }
                return false;
            }
            objConn = (HttpURLConnection) objURL.openConnection();
            objConn.setRequestMethod("POST");
            objConn.setRequestProperty("Content-Type", "text/xml;");
            // A temp file larger than the remote one (say 5000 bytes against 4000) restarts from
            // 0; a smaller one resumes at its length; an equal one means an earlier call already
            // fetched everything.
            if (localLength > requestLength) {
                pos = 0;
            } else if (localLength < requestLength) {
                pos = localLength;
            } else if (localLength == requestLength) {
                downFlag = true;
            }
            if (!downFlag) // 需要下载情况
            {
                // Asks for bytes from pos to the end, e.g. bytes=3000- when 3000 of 10000 bytes
                // are already stored.
                objConn.setRequestProperty("RANGE", "bytes=" + pos + "-");
                Logger.debug(TAG, "[断点下载" + serverFilePath + "]RANGE:bytes=" + pos + "-" + requestLength);
                objConn.setConnectTimeout(TIMEOUT);
                objConn.setReadTimeout(TIMEOUT);
                objConn.setDoOutput(false);

                // 获得输入流
                input = objConn.getInputStream();
                // Any status other than 206 means the whole body is coming, so writing restarts at
                // offset 0 and the count reported to listeners is reset.
                if (objConn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    // 服务器未按RANGE返回, 从头写入
                    pos = 0;
                    localLength = 0;
                }
                // 打开本地待写入的文件
                out = new RandomAccessFile(tempFilePath, "rw");
                // Truncates the temp file to pos, dropping any bytes past the resume point, or the
                // whole file on a restart.
                out.setLength(pos);
                out.seek(pos);

                int readLen = 0;
                byte[] buffer = new byte[BUFFER_SIZE];
                // 循环读取
                while (isRun && (readLen = input.read(buffer)) != -1) {
                    // The pause check sits between read and write, so a paused thread holds one
                    // buffer in memory until it is resumed.
                    this.pauseThread();
                    out.write(buffer, 0, readLen);
                    // Running total passed to onOperating; it includes bytes that were already in
                    // the temp file before this call.
                    localLength += readLen;
                    if (onOperating != null) {
                        onOperating.doWhenOperating(localLength, requestLength);
                    }
                }
                // Completion is judged by the file size on disk, not by the stream ending, so a
                // stop through setStopState or a short stream leaves downFlag false.
                if (requestLength == targetFileTemp.length()) // 判断下载是否完成
                {
                    downFlag = true;
                }
                Logger.debug(TAG, "远程文件:" + serverFilePath + "下载至:" + tempFilePath + ";完成"
                        + targetFileTemp.length() + "/" + requestLength);
            }
            if (downFlag)// 已经下完成
            {
                // Any earlier target file was deleted at the start of the call, so this rename
                // moves the temp file onto a free name.
                targetFileTemp.renameTo(targetFile);
                if (onOperateSuccess != null) {
                    onOperateSuccess.doWhenSuccess(requestLength);
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            // localLength holds the bytes counted so far, including a reset to 0 after a non-206
            // response.
            if (onOperateFail != null) {
                onOperateFail.doWhenFail(localLength, requestLength, ex.getMessage());
            }
            Logger.error(TAG, "[download]断点下载未完成", ex);
            return false;
        } finally {
            // Each resource is closed on its own, so an error closing one does not skip the
            // others; close errors are ignored.
            if (objConn != null) {
                objConn.disconnect();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    // ignore
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                    // ignore
                }
            }
        }

    }

    /**
     * 将字符串中的汉字进行URL编码.
     */
    public String dealUrlStr(String urlStr) {
        // Builds the result one character at a time; characters for which isCH is true are
        // replaced by URLEncoder's percent form in the platform default charset, and others such
        // as '/' pass through unchanged.
        String result = "";
        for (int i = 0; i < urlStr.length(); i++) {
            String temp = urlStr.substring(i, i + 1);
            if (RegularExpression.isCH(temp)) {
                temp = URLEncoder.encode(temp);
            }
            result += temp;
        }
        return result;

    }

    /***
     * 获取远程文件字节数.
     */
    @SuppressWarnings("resource")
    public long getRemoteSize(URL url) {
        // Stays -1 when the probe fails, the request throws, or Content-Length is missing or
        // unparseable, since TypeConvert.parseLong is given -1 as its default.
        long returnValue = -1;
        // Query string and fragment are dropped for the existence probe; only scheme, authority
        // and path are kept.
        String fullURL = url.getProtocol() + "://" + url.getAuthority() + url.getPath();
        if (fileIsExist(fullURL)) {
            HttpURLConnection httpConnection = null;
            try {
                httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setRequestMethod("POST");
                httpConnection.setRequestProperty("Content-Type", "text/xml;");
                // getHeaderField sends the request implicitly; no body is written for this POST.
                String length = httpConnection.getHeaderField("Content-Length");
                returnValue = TypeConvert.parseLong(length, -1);
            } catch (Exception ex) {
                Logger.error(TAG, "[getRemoteSize]url=" + url.getPath(), ex);
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            }
        }
        return returnValue;
    }

    /**
     * 判断资源url是否存在.
     */
    public boolean fileIsExist(String URLstr) {
        boolean fileIsExist = false;
        // A new Apache client is made for each check, and its connection manager is shut down in
        // finally whether the request succeeded or not.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(URLstr);
        try {
            HttpResponse response = httpClient.execute(httpget);
            // Only status 200 counts as existing; any other status or an exception gives false.
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {

                fileIsExist = true;
            }
        } catch (Exception e) {
            Logger.error(TAG, "--fileIsNotExist()--");
            fileIsExist = false;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        Logger.info(TAG, "...fileIsExist() return= " + fileIsExist);
        return fileIsExist;

    }

    /**
     * 监听结果处理
     */

    public void setOnOperateSuccess(OnOperateSuccess onOperateSuccess) {
        this.onOperateSuccess = onOperateSuccess;
    }

    public void setOnOperateFail(OnOperateFail onOperateFail) {
        this.onOperateFail = onOperateFail;
    }

    public void setOnOperating(OnOperating onOperating) {
        this.onOperating = onOperating;
    }

    public interface OnOperateSuccess { // 自定义操作成功的动作
        /**
         * Receives the remote size, which equals the final file length.
         */
        void doWhenSuccess(long fileTotalLength);
    }

    public interface OnOperateFail { // 自定义操作失败的动作
        /**
         * fileNowLength is the byte count reached so far; fileTotalLength is the remote size, or
         * -1 or 0 when the size lookup failed.
         */
        void doWhenFail(long fileNowLength, long fileTotalLength, String message);
    }

    public interface OnOperating { // 自定义操作过程中的动作
        /**
         * Called once per buffer written, with the running byte count and the remote size.
         */
        void doWhenOperating(long fileNowLength, long fileTotalLength);
    }

    public boolean isRun() {
        return isRun;
    }

    public boolean ismPauseFlag() {
        return mPauseFlag;
    }

}
