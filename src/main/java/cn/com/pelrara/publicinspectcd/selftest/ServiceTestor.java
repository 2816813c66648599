/*
 * Checks whether a configured server accepts a TCP connection and reports the outcome as a map of
 * labels to values. doTest picks the URL from SysConfig using the isPelrara flag, then records
 * which server and which address are being tested. splitURl then takes the host and port out of
 * the URL, and telnetServer opens a socket to them with a 3000 ms connect timeout. telnetServer
 * writes its connection message into the shared hmVersions map and clears isOK when the connection
 * fails. doTest reads isOK after that call to set the status entry, so the connection attempt must
 * come before that check.
 */
package cn.com.pelrara.publicinspectcd.selftest;

import cn.com.pelrara.publicinspectcd.util.config.SysConfig;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;

/**
 * ServiceTestor:服务器测试类
 */
public class ServiceTestor extends Testor
{
	private static final String TAG = "[ServiceTestor]";
	private static final String DEFPORT = "80";
	private boolean isOK = true;
	private HashMap<String, String> hmVersions = new HashMap<String, String>();
	private int timeout = 3000;
	boolean isPelrara = false;

	public ServiceTestor(boolean isPelrara)
	{
		this.isPelrara = isPelrara;
	}

	@Override
	public HashMap<String, String> doTest()
	{
		String serverURL = "";
		if (this.isPelrara)
		{
			serverURL = SysConfig.pelraraURL;
			hmVersions.put(Testor.OBJECT, "Egova服务器");
		}
		else
		{
			serverURL = SysConfig.serverURL;
			hmVersions.put(Testor.OBJECT, "地方服务器");
		}
		hmVersions.put(Testor.SERVER_ADDRESS, serverURL);
		// A null or empty address skips the socket attempt entirely and reports failure with an
		// address-error message.
		if (serverURL == null || "".equals(serverURL))
		{
			hmVersions.put(Testor.STATUS, Testor.FAIL);
			hmVersions.put("服务器连接", "地址错误");
		}
		else
		{
			String[] serverAdd = splitURl(serverURL);
			telnetServer(serverAdd[0], serverAdd[1]);
			if (isOK)
			{
				hmVersions.put(Testor.STATUS, Testor.OK);
			}
			else
			{
				hmVersions.put(Testor.STATUS, Testor.FAIL);
			}
		}
		return hmVersions;
	}

	/**
	 * telnetServer:尝试连接服务器的指定端口，端口无效时使用默认端口
	 * 
	 * @param ip
	 * @param port
	 */
	private void telnetServer(String ip, String port)
	{
		int iPort = 0;
		try
		{
			// Port text that is not an integer, such as "80a", "" or null, makes the conversion
			// throw, and the port falls back to 80.
			iPort = new Integer(port);
		}
		catch (Exception ex)
		{
			iPort = new Integer(DEFPORT);
		}

		try
		{
			Socket server = new Socket();
			InetSocketAddress address = new InetSocketAddress(ip, iPort);
			server.connect(address, timeout);
			server.close();
			hmVersions.put("服务器连接", Testor.OK);
		}
		catch (UnknownHostException e)
		{
			isOK = false;
			hmVersions.put("服务器连接", "无法解析服务器地址");
		}
		catch (IOException e)
		{
			isOK = false;
			hmVersions.put("服务器连接", "IO错误");
		}
	}

	/**
	 * splitURl:从服务器地址中拆分出主机和端口
	 * 
	 * @param serverURL
	 * @return String[] {主机, 端口}
	 */
	private String[] splitURl(String serverURL)
	{
		String[] address = new String[2];
		String subStr = serverURL.toLowerCase().replace("http://", "").replace("https://", "");
		int i = subStr.indexOf("/");
		if (-1 != i)
		{
			subStr = subStr.substring(0, i);
		}
		// Splits at the first colon, so "host:8443" gives {"host", "8443"}.
		i = subStr.indexOf(":");
		if (-1 != i)
		{
			address[0] = subStr.substring(0, i);
			address[1] = subStr.substring(i + 1, subStr.length());
		}
		else
		{
			address[0] = subStr;
			// With no explicit port, the scheme of the original URL picks the default: 443 for
			// https and 80 otherwise.
			address[1] = serverURL.toLowerCase().startsWith("https://") ? "443" : DEFPORT;
		}
		return address;
	}
}
