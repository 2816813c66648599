package cn.com.pelrara.publicinspectcd.util.config;

import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;

import java.util.Hashtable;

/**
 * 
 * modify password
 * 
 *
 */
public class UpdatePasswordDAO
{
	private static final String TAG = "[HomeDAO]";

	public static final String KEY_CODE = "nCode";

	public static final String KEY_PASS = "iSuccess";

	public static final String KEY_REASON = "strReason";

	public static final int ERR_CODE_OLD_PASSWORD = 1;

	public static final int ERR_CODE_UPDATE_FAIL = 2;

	public static final int ERR_CODE_OTHER = -1;

	private Hashtable htUpdateResult;

    public UpdatePasswordDAO()
	{

	}

	/**
	 * Obtain data including update password result
	 * @param userID user id
	 * @param oldPassword current password
	 * @param newPassword new password
	 * @return parsed result, or the previous result when the server returned nothing
	 */
	public Hashtable getUpdateResult(int userID, String oldPassword, String newPassword)
	{
		// Both passwords are escaped; userID is an int and is concatenated as is.
		String strRequest = "<?xml version='1.0' encoding='gb2312'?>"
                + "<request><function name='updatHumanPassword'/><params><userID>" + userID
                + "</userID><userPasswordOld>" + escapeXml(oldPassword) + "</userPasswordOld>" + "<userPasswordNew>" + escapeXml(newPassword)
                + "</userPasswordNew></params></request>";
		CommonResult cr = DataAccessFacade.getInstance().requestServer(strRequest);
		// With no response the field is left unchanged, so the previous result is returned. That
		// is null on the first call with this instance.
		if (cr != null)
		{
			htUpdateResult = parseCommonResult(cr);
		}
		return htUpdateResult;
	}

	/**
	 * Escapes XML special characters so user input cannot alter the request structure.
	 */
	private static String escapeXml(String text)
	{
		if (text == null)
		{
			return null;
		}
		// "&" is replaced first so the entities added by later replacements are not escaped again,
		// e.g. "a<b" becomes "a&lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}

	/**
	 * parse analyzing returned data:
     * 1 old password incorrect
     * 2 database update password failed
	 * @param cr server result
	 * @return result table
	 */
	private Hashtable parseCommonResult(CommonResult cr)
	{
		// KEY_PASS holds a Boolean and KEY_CODE an Integer. KEY_REASON is absent on success. Error
		// codes other than 0, 1, 2, -1 and -999 give an empty table.
		Hashtable htResult = new Hashtable();
		// CONNECTION_ERROR matches none of the following branches, so its entries are not overwritten.
		if (cr.getErrorCode() == CommonResult.CONNECTION_ERROR)
		{
			htResult.put(UpdatePasswordDAO.KEY_PASS, false);
			htResult.put(UpdatePasswordDAO.KEY_CODE, CommonResult.CONNECTION_ERROR);
			htResult.put(UpdatePasswordDAO.KEY_REASON, "网络连接错误,请检查手机数据连接是否有误.");
		}
		if (cr.getErrorCode() == 0)
		{
			htResult.put(UpdatePasswordDAO.KEY_PASS, true);
			htResult.put(UpdatePasswordDAO.KEY_CODE, 0);
		}
		else if (cr.getErrorCode() == UpdatePasswordDAO.ERR_CODE_OLD_PASSWORD)
		{
			htResult.put(UpdatePasswordDAO.KEY_PASS, false);
			htResult.put(UpdatePasswordDAO.KEY_CODE, UpdatePasswordDAO.ERR_CODE_OLD_PASSWORD);
			htResult.put(UpdatePasswordDAO.KEY_REASON, "旧密码输入错误，请重新核对旧密码再次输入.");
		}
		else if (cr.getErrorCode() == UpdatePasswordDAO.ERR_CODE_UPDATE_FAIL)
		{
			htResult.put(UpdatePasswordDAO.KEY_PASS, false);
			htResult.put(UpdatePasswordDAO.KEY_CODE, UpdatePasswordDAO.ERR_CODE_UPDATE_FAIL);
			htResult.put(UpdatePasswordDAO.KEY_REASON, "数据库更新密码失败.");
		}
		else if (cr.getErrorCode() == UpdatePasswordDAO.ERR_CODE_OTHER)
		{
			htResult.put(UpdatePasswordDAO.KEY_PASS, false);
			htResult.put(UpdatePasswordDAO.KEY_CODE, UpdatePasswordDAO.ERR_CODE_OTHER);
			htResult.put(UpdatePasswordDAO.KEY_REASON, "其它错误,请联系管理员之后重新修改密码.");
		}
		return htResult;
	}
}
