/*
 * Routes the app's server calls through one shared instance. String requests go to a
 * WebServiceClient, while data uploads, multipart file uploads and raw downloads go to an
 * HttpClient. postData and postFile turn the raw response bytes from HttpClient.doRequest into a
 * CommonResult or a string. They decode those bytes with HttpClient.ENCODING and fall back to the
 * platform charset if that encoding is not supported. A failed HTTP call comes back as null bytes,
 * which each caller maps to its own error form.
 */
package cn.com.pelrara.publicinspectcd.util.netaccess;

import cn.com.pelrara.publicinspectcd.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

	public class DataAccessFacade {
	private static final String TAG = "[DataAccessFacade]";

	/**
	 * Lazily created single instance returned by getInstance; both clients inside it are shared by
	 * all callers.
	 */
	private static DataAccessFacade access;

	private HttpClient  http;

	private WebServiceClient webservice;
   
	private DataAccessFacade() {
		http = new HttpClient();
		webservice = new WebServiceClient();
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static DataAccessFacade getInstance() {
		if (access == null) {
			access = new DataAccessFacade();
		}
		return access;
	}
	
	public CommonResult requestServer(String param) {
		return webservice.invoke(param);
	}
	
	public CommonResult requestServer(String param,String serverurl) {
		return webservice.invoke(param,serverurl);
	}

	/**
	 * Shortcut that always asks for the parameters to be encrypted.
	 */
	public CommonResult postData(String params, InputStream stream) {
		return postData(params, stream, true);
	}
	
	/**
	 * 上报数据
	 * 
	 * @param params 参数集合
	 * @param stream 输入流
	 * @param isEncrypt true加密；false不加密
	 * @return 封装的服务端返回结果实例
	 */
	public CommonResult postData(String params, InputStream stream, boolean isEncrypt) {
		byte[] bytResult = http.doRequest(params, stream, isEncrypt);
		CommonResult commonResult = new CommonResult();
		// doRequest returns null on any exception, so null is reported as a connection error.
		if (bytResult == null) {
			commonResult.setErrorCode(CommonResult.CONNECTION_ERROR);
			commonResult.setErrorDesc("网络连接错误,请检查手机数据连接是否有误.");
			Logger.debug(TAG, "网络连接错误,请检查手机数据连接是否有误.");
		} else if (bytResult.length == 1) {
			commonResult.setErrorCode(CommonResult.CODE_FAIL);
			commonResult.setErrorDesc("操作失败, 服务端处理本次请求的过程中出错.");
			Logger.debug(TAG, "操作失败, 服务端处理本次请求的过程中出错.");
		} else {
			String strResult = "";
			try {
				strResult = new String(bytResult, HttpClient.ENCODING);
			} catch (UnsupportedEncodingException e) {
				strResult = new String(bytResult);
				Logger.error(TAG, "[requestServer]结果编码异常.", e);
			}
			Logger.debug(TAG, "requestServer result[" + strResult + "]");
			// Any longer body is handed to CommonResult to parse.
			commonResult = new CommonResult(strResult);
		}
		return commonResult;
	}

	/**
	 * 上报文件
	 * 
	 * @param server 服务器的URL
	 * @param paths 表单数组，其中应把非要件值的也作表单，内容填入paths[i]中
	 * @param names 表单数组，与paths对应
	 * @param contentType 若是文件，则内容类型需填入，如image/jpeg等
	 * @return 服务端返回的结果字符串
	 */
	public String postFile(String server, String[] paths, String[] names, String[] contentType) {
		InputStream stream = null;
		String newLine = "\r\n";
		String prefix = "--";
		String stringBoundary = "---------------------------CnComPelraraLJS";
		byte[] buf = new byte[HttpClient.BUFFER_SIZE]; // byte buffer
		// With null or empty paths no body is built, and the request goes out with a null stream,
		// so doRequest sends no body.
		if ((paths != null) && (paths.length > 0)) {

			File file;
			try {
                ByteArrayOutputStream btemp = new ByteArrayOutputStream();
				DataOutputStream temp = new DataOutputStream(btemp);

				// Each entry becomes one part opened by the boundary; names and contentType are
				// indexed with the same i, so they must be at least as long as paths.
				for (int i = 0; i < paths.length; i++) {
					temp.writeBytes(prefix + stringBoundary + newLine);
					file = new File(paths[i]);
					// A path naming an existing file is sent as a file part with its bytes;
					// otherwise the path string itself is sent as the value of a plain form field.
					if (file.exists()) {

						temp.write(("Content-Disposition: form-data; name=\"" + names[i] + "\";filename=\""
								+ paths[i] + "\"" + newLine).getBytes(HttpClient.ENCODING));

						if ((contentType[i] != null) && (contentType[i].length() > 0)) {
							temp.writeBytes("Content-Type: " + contentType[i] + "\r\n");
						}
						temp.writeBytes(newLine);

						FileInputStream fis = new FileInputStream(paths[i]);
						try {
							int bytesRead = 0;
							while ((bytesRead = fis.read(buf)) > 0) {
								temp.write(buf, 0, bytesRead);
							}
						} finally {
							fis.close();
						}
					} else {
						temp.write(("Content-Disposition: form-data; name=\"" + names[i] + "\"" + newLine).getBytes(HttpClient.ENCODING));
						temp.writeBytes(newLine);
						temp.write(paths[i].getBytes(HttpClient.ENCODING));
					}
					temp.writeBytes(newLine);
				}

				// The closing boundary carries the extra trailing dashes that end a
				// multipart/form-data body.
				temp.writeBytes(prefix + stringBoundary + prefix + newLine);

				stream = new ByteArrayInputStream(btemp.toByteArray());
			} catch (Exception ex) {
				Logger.error(TAG, "[postFile]生成上传流异常.", ex);
				return null;
			}
		}

		byte[] bytResult = http.doRequest(server, stream, "multipart/form-data;" + "boundary=" + stringBoundary);
		if (bytResult == null) {
			// A failed request also yields null, the same as a failed body build.
			return null;
		}
		String strResult = "";
		try {
			strResult = new String(bytResult, HttpClient.ENCODING);
		} catch (UnsupportedEncodingException e) {
			strResult = new String(bytResult);
			Logger.error(TAG, "[postFile]结果编码异常.", e);
		}

		return strResult;
	}
	
	/**
	 * Android下载功能 
	 */
	public byte[] getData(String url) {
		return http.doRequest(url);
	}
	
}
