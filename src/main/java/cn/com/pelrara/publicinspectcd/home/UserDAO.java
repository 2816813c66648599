/*
 * Reads public-user ranking records from two sources. The first is the local PublicUser table,
 * read through the shared writable database from DBOpenHelper and sorted by mark descending. The
 * second is a server request built as a gb2312 XML getPublicUser call and sent through
 * DataAccessFacade. The local path maps each cursor row to a UserBO by column position. The server
 * path turns a start position into a page number of BUFFER_NUM records and returns the server's
 * UserBO list, with its first element tagged with a total count.
 */
package cn.com.pelrara.publicinspectcd.home;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;

import java.util.ArrayList;
import java.util.List;

//User信息的本地化数据
public class UserDAO {
	private static String TAG = "[UserDAO]";
	/**
	 * Column order here fixes the cursor indexes read in getUserList, so inserting or reordering a
	 * name shifts every mapped field.
	 */
	public static final String[] COLS_USER = new String[] { "USERID", "USERNAME",
		"GENDER", "PWD", "CELLPHONE", "LASTLOGINTIME",
		"CLIENTVER", "MARK", "GRADE", "IMEI","HEADIMG","CREATETIME","REMARK"};
	
	private static String TABLE_NAME = "PublicUser";
	/**
	 * START_NUM is one-based, which the page-number formula in getUserListData assumes.
	 */
	public static final int START_NUM=1; 
	public static final int BUFFER_NUM=10;
	/**
	 * Used both as the SQL ORDER BY clause for the local table and as the orderBy value sent to
	 * the server.
	 */
	public static final String ORDER_BY="mark desc";
	
	private static SQLiteDatabase database;
	protected ProgressDialog mProgressDialog = null;
	
	public static ArrayList<UserBO> getUserMarkList(){
		// The limit string goes straight into the SQL LIMIT, so this returns at most the five
		// highest-marked users.
		return getUserList("5");
	}
	public static ArrayList<UserBO> getAllUserList(){
		return getUserList(null);
	}
	private static ArrayList<UserBO> getUserList(String limit){

		
		Cursor mCursor = null;
		ArrayList<UserBO> list = new ArrayList<UserBO>();
		try {
			database = DBOpenHelper.getWritableDatabase();
			// A null limit returns every row of the table.
			mCursor = database.query(TABLE_NAME, COLS_USER, null, null, null, null, ORDER_BY,limit);	
			while (mCursor.moveToNext()) {
				UserBO mUserBO=new UserBO();
				mUserBO.userID=mCursor.getInt(0);
				mUserBO.userName=mCursor.getString(1);
				mUserBO.gender=mCursor.getString(2);
				mUserBO.password=mCursor.getString(3);
				mUserBO.cellPhone=mCursor.getString(4);
				mUserBO.lastLoginTime=mCursor.getString(5);
				mUserBO.clientVer=mCursor.getString(6);
				mUserBO.mark=mCursor.getInt(7);
				mUserBO.grade=mCursor.getInt(8);
				mUserBO.imei=mCursor.getString(9);
				mUserBO.headImgPath=mCursor.getString(10);
				mUserBO.createTime=mCursor.getString(11);
				mUserBO.remark=mCursor.getString(12);
				list.add(mUserBO);
			}
		} catch (Exception ex) {
			// On any failure the error is logged and the rows read so far are returned, so callers
			// get a possibly empty list but never null; only the cursor is closed here.
			Logger.error(TAG, "[getUserList]",ex);
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}		
		return list;
	}
	
	public List<UserBO> getUserListData(String orderBy,int startNum,int maxNum,String extendIn) {
        StringBuilder requestXML = new StringBuilder();
        CommonResult commonResult=null; 
        List<UserBO> lstOption=null;
        int pageRecCount = BUFFER_NUM;
        // Pages hold BUFFER_NUM records, so startNum 1 and startNum 10 both give page 1, and
        // startNum 11 gives page 2.
        int pageNo = (startNum-1)/pageRecCount + 1;
        if(orderBy==null) orderBy="";
        // 生成请功能对应的xml
        requestXML.append("<?xml version='1.0' encoding='gb2312'?>"
                + "<request><function name='getPublicUser'/><params>")
                .append("<orderBy>")
                .append(orderBy)
                .append("</orderBy>")
                .append("<pageNo>").append(pageNo).append("</pageNo>")
                .append("<pageRecCount>").append(pageRecCount).append("</pageRecCount>")
                .append("<extendIn>").append(extendIn).append("</extendIn>")
                .append("</params></request>");
        commonResult = DataAccessFacade.getInstance().requestServer(requestXML.toString());
        // Returns null when there is no result or the error code is nonzero, which the activity
        // shows as a load failure.
        if (commonResult == null || commonResult.getErrorCode() != 0) {
        	Logger.error(TAG, "getUserListData 获取失败:" + commonResult);	
        } else{
        	UserBO mUserBO=null;
        	
        	lstOption = (List<UserBO>) commonResult.getBoList("UserBO");
        	// Only the first element carries the total, parsed from the error description with 0
        	// when it does not parse; the activity passes it to the list view as its total.
        	if(lstOption!=null && lstOption.size()>0){
        		mUserBO=lstOption.get(0);
        		mUserBO.setIndex(TypeConvert.parseInt(commonResult.getErrorDesc(), 0));//ErrorDesc 为存储在数据库中的个数
        	}
        }
        return lstOption;
    }
	
	
}
