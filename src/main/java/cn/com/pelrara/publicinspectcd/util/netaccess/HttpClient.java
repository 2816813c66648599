/*
 * Sends HTTP requests with HttpURLConnection and returns the whole response as bytes, a string or
 * a local file. doRequest, to which each shorter overload delegates, uses a full http/https URL as
 * given. Otherwise it builds a servlet URL on the configured server from a query string, adding
 * default product, city code and result-type parameters and optionally DES-encrypting them. get
 * issues a plain GET, and download POSTs to a path on the configured server and streams the body
 * to a file. Errors are logged and turned into null, an empty string or a deleted partial file
 * instead of being thrown.
 */
package cn.com.pelrara.publicinspectcd.util.netaccess;

import android.util.Log;

import cn.com.pelrara.publicinspectcd.util.DES;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.StreamUtil;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class HttpClient {
	private static final String TAG = "[HttpClient]";
	public static final int BUFFER_SIZE = 1024 * 8;

	/**
	 * Connect and read timeout of 30 seconds, used only by download; doRequest and get set 60
	 * seconds directly.
	 */
	private static final int TIMEOUT = 1000 * 30; // 连接超时时间
	public static final String ENCODING = "utf-8";

	/**
	 * Path and query start appended to the configured server URL for parameter-string requests.
	 */
	private static final String SERVICE_NAME = "/home/MIServlet/process.htm?";

	/**
	 * Cipher used to encrypt the query string when doRequest is asked to encrypt.
	 */
	private DES des;

	public HttpClient() {
		super();
		des = new DES(1);
	}

	/**
	 * With no stream, doRequest sends no request body.
	 */
	public byte[] doRequest(String params) {
		return doRequest(params, null);
	}

	public byte[] doRequest(String params, InputStream stream) {
		return doRequest(params, stream, "text/xml;", true);
	}

	public byte[] doRequest(String params, InputStream stream, boolean isEncrypt) {
		return doRequest(params, stream, "text/xml;", isEncrypt);
	}

	public byte[] doRequest(String params, InputStream stream, String contentType) {
		return doRequest(params, stream, contentType, true);
	}

	public byte[] doRequest(String params, InputStream stream, String contentType, boolean isEncrypt) {
		URL objURL;
		HttpURLConnection objConn = null;
		OutputStream outputStream = null;
		InputStream inputStream = null;
		try {
			
			// A full URL is used unchanged; anything else is treated as a query string for the
			// servlet.
			if(!params.startsWith("http://") && !params.startsWith("https://")){//如果是传过来的是Download，则不用加密
				// Defaults are appended only when absent, e.g. "a=1" becomes
				// "a=1&product=11&citycode=" followed by the current city code.
				if (params != null && !params.contains("product=")) {
					params += "&product=11";
				}
				if (params != null && !params.contains("citycode=")) {
					params += "&citycode=" + SysConfig.getNowcitycode();
				}
				if (SysConfig.isUseJson()) {// 使用json格式返回参数
					params += "&resultType=1";
				}
				if (isEncrypt) {
					Logger.debug(TAG, "[doRequest]加密前为[" + params + "]");
					// The whole query string is encrypted and URL-encoded into a single params
					// value, so the server receives only params=... in the URL.
					params = "params=" + URLEncoder.encode(des.encrypt(params));
					Logger.debug(TAG, "[doRequest]加密后为[" + params + "]");
				}
				if(!params.startsWith("http://") && !params.startsWith("https://")){
					params = SysConfig.getServerURL() + SERVICE_NAME + params;
				}				
			}
			

			// A malformed URL or any network error is caught below and turned into null.
			objURL = new URL(params);
			Logger.debug(TAG, "URL: " + objURL.toString());
			objConn = (HttpURLConnection) objURL.openConnection();

			objConn.setRequestMethod("POST");
			objConn.setRequestProperty("Content-Type", contentType);
			objConn.setConnectTimeout(1000 * 60);
			objConn.setReadTimeout(1000 * 60);

			byte data[] = new byte[HttpClient.BUFFER_SIZE];
			int c;

			if (stream != null) {
				// Chunked mode takes the stream's available() count as its chunk length; for a
				// ByteArrayInputStream that is the whole remaining body.
				objConn.setChunkedStreamingMode(stream.available());
				objConn.setUseCaches(false);
				objConn.setDoOutput(true);

				outputStream = objConn.getOutputStream();
				while ((c = stream.read(data)) != -1) {
					outputStream.write(data, 0, c);
					outputStream.flush();
				}
				outputStream.close();
			} else {
				objConn.setDoOutput(false);
			}

			// getInputStream throws on an HTTP error status, so such a reply also ends in null.
			inputStream = objConn.getInputStream();

			ByteArrayOutputStream bout = new ByteArrayOutputStream();

			byte[] bufferByte = new byte[HttpClient.BUFFER_SIZE];
			int l;
			// The entire response is buffered in memory before it is returned.
			while ((l = inputStream.read(bufferByte)) > -1) {
				bout.write(bufferByte, 0, l);
				bout.flush();
			}
			byte[] result = bout.toByteArray();
			Log.i("下载过程", params);
			return result;
		} catch (Exception ex) {
			Logger.error(TAG, ex.getMessage());
			return null;
		} finally {
			if (objConn != null) {
				objConn.disconnect();
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					Logger.error(TAG, e.getMessage());
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Logger.error(TAG, e.getMessage());
				}
			}
		}
	}


	    /**
	     * http的GET请求
	     * 
	     * @param httpUrl
	     *            请求的地址
	     * @return String 请求返回的结果
	     */
		public String get(String httpUrl) {
			HttpURLConnection conn = null;   
			InputStream is = null;  
			String buffer_string = "";
			try {
				URL url = new URL(httpUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Content-Type",
						"text/xml; charset=UTF-8");
				conn.setConnectTimeout(1000 * 60);
				conn.setReadTimeout(1000 * 60);
				
				// Only a 200 response is read; any other status, or any exception, leaves the
				// empty string as the result.
				int responseCode = conn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					is = conn.getInputStream();
					buffer_string = StreamUtil.streamToString(is);
					
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}

			return buffer_string;
		}

	public void download(String url, String localPath) {
		boolean objConnDone = false;
		URL objURL;
		HttpURLConnection objConn = null;
		OutputStream outputStream = null;
		InputStream inputStream = null;
		try {
			// url is a path relative to the configured server, joined to it with a slash.
			objURL = new URL(SysConfig.getServerURL() + "/" + url);
			objConn = (HttpURLConnection) objURL.openConnection();
			objConn.setRequestMethod("POST");
			objConn.setRequestProperty("Content-Type", "text/xml;");
			objConn.setConnectTimeout(TIMEOUT);
			objConn.setReadTimeout(TIMEOUT);
			objConn.setDoOutput(false);

			inputStream = objConn.getInputStream();

			outputStream = new FileOutputStream(localPath);

			byte[] by = new byte[HttpClient.BUFFER_SIZE];
			int c;
			while ((c = inputStream.read(by)) != -1) {
				outputStream.write(by, 0, c);
			}
			// Set only after the whole body is written, so the finally block can tell a complete
			// download from a partial one.
			objConnDone = true;

			Logger.debug(TAG, "远程文件:" + url + "下载至:" + localPath);
		} catch (Exception ex) {
			Logger.error(TAG, "download", ex);
		} finally {
			if (null != objConn) {
				objConn.disconnect();
			}
			if (null != outputStream) {
				try {
					outputStream.close();
				} catch (IOException e) {
					Logger.error(TAG, e.getMessage());
				}
				// A partly written file is deleted; if the output file was never opened there is
				// nothing to delete.
				if (!objConnDone) {
					new File(localPath).delete();
				}
			}
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Logger.error(TAG, e.getMessage());
				}
			}
		}
	}
}
