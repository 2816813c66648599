/*
 * Downloads one update item and applies it according to its type: data files, either single or
 * zipped, are placed under the root directory, SQL scripts are applied through the database
 * helper, map items only record their version, and an APK is handed to the system installer. The
 * constructor picks a progress broadcast action from the item type. Every download callback writes
 * the byte count into that intent's "size" extra and broadcasts it, and the same extra carries
 * FLAG_UPDATE_ERROR or FLAG_UPDATED when the item ends. Downloads for the "apk" and "Law" items
 * reuse the resumable transfer objects kept in static fields on UpdateService, reached directly or
 * through UpdateDAO, so every instance shares them. Versions are saved to UpdateLocalDAO only
 * after an item has been applied.
 */
package cn.com.pelrara.publicinspectcd.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import cn.com.pelrara.publicinspectcd.LoginActivity;
import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.law.LawActivity;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.Zip;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;
import cn.com.pelrara.publicinspectcd.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspectcd.util.netaccess.HttpTransByBreakPoint;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 软件包更新业务。
 */
public class UpdateBusiness
{
	public static final String NAME_APK="PublicInspect.apk"; 
	
	/**
	 * These two values are sent in the same "size" extra that carries downloaded byte counts, and
	 * they mark a failed item or a finished one.
	 */
	public static final int FLAG_UPDATE_ERROR = -10;
	public static final int FLAG_UPDATED = -20;

	private static final String TAG = "[UpdateBusiness]";
	private UpdateItemBO updateItemBO;// 需要更新的项目
	/**
	 * One intent is reused for every broadcast about this item, and each putExtra overwrites the
	 * previous "size" value.
	 */
	private Intent intent;
	private Context context;

	public UpdateBusiness(Context context,UpdateItemBO updateItemBO)
	{
		super();
		this.context=context;
		this.updateItemBO = updateItemBO;

		// The APK check ignores case, so "APK" and "Apk" both match, while update() compares the
		// other types case-sensitively. A null type throws here.
		if ("apk".toUpperCase().equals(updateItemBO.getType().toUpperCase()))
		{
			//更新apk时使用的进度广播intent
			intent = new Intent("cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM_PROGRESS");
		}
		else
		{
			// Non-APK progress intents also carry the item name under "IntentUpdateName".
			intent = new Intent("cn.com.pelrara.publicinspectcd.update.UPDATE_ITEM_PROGRESS");
			intent.putExtra("IntentUpdateName", updateItemBO.getName());
		}
	}

	/**
	 * Returns whether the item was applied. Any type other than apk, data, sql or map falls
	 * through to updateFiles(), including case variants such as "DATA" or "Sql". SQL items use the
	 * download variant keyed by the item name.
	 */
	public boolean update()
	{
		boolean result = false;
		if ("apk".toUpperCase().equals(updateItemBO.getType().toUpperCase()))
		{
			result = updateApk();
		}
		else if ("data".equals(updateItemBO.getType()))
		// 更新的包内包含多个文件，zip
		{
			result =updateFiles();
		}
		else if ("sql".equals(updateItemBO.getType()))
		{	
			result = updateSql(updateItemBO.getName());
		}
		else if ("map".equals(updateItemBO.getType()))
		{
			// Map items are not downloaded, and only their version record is saved. That happens
			// when no map version is known yet or the offered version is numerically higher. For
			// example, stored "3" and offered "10" saves, because 10 > 3, where a string
			// comparison would not. A non-numeric version throws NumberFormatException.
			if (UpdateLocalDAO.mapVersion.equals("") || Integer.parseInt(updateItemBO.getVersion()) > Integer.parseInt(UpdateLocalDAO.mapVersion))
			{
				UpdateLocalDAO.saveVersion(updateItemBO);
			}
		}
		else
		{
			result =  updateFiles();
		}
		
		return result;
		
	}
	
    /**
     * 下载zip更新包，并刷新本地数据版本信息。
     */
    private boolean updateFiles()
    {
		// The download goes into DIR_UPDATE with the version prefixed to the URL's file name. For
		// example, version 5 and a URL ending in "/base.zip" give DIR_UPDATE + "5_base.zip", so
		// two versions of one file get different local names.
		boolean result = false;
		// 下载zip
	    String localPath = Directory.DIR_UPDATE.toString()+ updateItemBO.getVersion() + "_" + new File(updateItemBO.getUrl()).getName();
		if (!download(localPath))
		{
			intent.putExtra("size", FLAG_UPDATE_ERROR);
			context.sendBroadcast(intent);
		}
		else if (updateItemBO.getUrl().endsWith(".zip"))
		{	
			// A zip is unpacked over ROOT_PATH. The version is saved and the zip deleted only
			// after a successful unpack, so a failed unpack leaves the previously recorded version
			// in place.
			boolean unzipStatus=Zip.unZip(localPath, Directory.ROOT_PATH.toString(), true);
			if (unzipStatus)
			{
				UpdateLocalDAO.saveVersion(updateItemBO);
				new File(localPath).delete();
				intent.putExtra("size", FLAG_UPDATED);
				context.sendBroadcast(intent);
				result = true;
			}
			else
			{
				intent.putExtra("size", FLAG_UPDATE_ERROR);
				context.sendBroadcast(intent);
			}
		}
		else
		{
			// A non-zip download is moved to ROOT_PATH under its URL file name, and any file
			// already there is deleted first.
			File file =new File(Directory.ROOT_PATH.toString()+ new File(updateItemBO.getUrl()).getName());
			if(file.exists())
			{
				file.delete();
			}
			new File(localPath).renameTo(file);
			UpdateLocalDAO.saveVersion(updateItemBO);
			intent.putExtra("size", FLAG_UPDATED);
			context.sendBroadcast(intent);
			result = true;
		}
		
		return result;
    }
    

    /**
     * 下载zip更新包，解压sql文件，并刷新本地数据版本信息。
     */
    private boolean updateSql()
    {
    	// Deletes every .sql file already in DIR_UPDATE_SQL before downloading, so the directory
    	// holds only this item's scripts when the database helper is called.
    	boolean result = false;
    	try
    	{
	    	String localPath = "";
	    	
	    	File[] files = null;
			File filePath = new File(Directory.DIR_UPDATE_SQL.toString());
			files = filePath.listFiles(new  FilenameFilter()
	        {
	            public boolean accept(File dir, String filename)
	            {
	                return filename.toLowerCase().endsWith(".sql");
	            }
	        });

			if (files != null && files.length > 0)
			{
	            for (File sqlFile : files)
	            {
	                sqlFile.delete();
	            }
			}

	    	// A zip package downloads into DIR_UPDATE with the version prefix. A plain .sql file
	    	// downloads straight into DIR_UPDATE_SQL under its URL file name.
	    	if (updateItemBO.getUrl().endsWith(".zip"))
			{
	    		localPath = Directory.DIR_UPDATE.toString()+ updateItemBO.getVersion() + "_" + new File(updateItemBO.getUrl()).getName();
	
	    		
	    		files = null;
				filePath = new File(Directory.DIR_UPDATE_SQL.toString());
				files = filePath.listFiles();
				
				if (files != null)
				{
		            for (File file : files)
		            {
		                if (file.getName().toLowerCase().endsWith(".sql"))
		                {
		                	file.delete();
		                }
		            }
				}
				
			}
	    	else
	    	{
	    		localPath = Directory.DIR_UPDATE_SQL.toString() + new File(updateItemBO.getUrl()).getName();
	    	}
	    	
			// 下载zip
			if (!download(localPath))
			{
				intent.putExtra("size", FLAG_UPDATE_ERROR);
                context.sendBroadcast(intent);
			}
			else if (updateItemBO.getUrl().endsWith(".zip"))
			{
				// This unZip overload is given the ".sql" suffix and DIR_UPDATE_SQL. The database
				// is updated only if the unpack succeeds.
				if (Zip.unZip(localPath, Directory.ROOT_PATH.toString(),true, ".sql", Directory.DIR_UPDATE_SQL.toString()))
				{
					DBOpenHelper helper = new DBOpenHelper();
					// The version is saved only after the database update succeeds. The
					// "clientconfig" item, compared without case, also reloads the login assets.
					if (helper.updateDatabase())
					{
						UpdateLocalDAO.saveVersion(updateItemBO);
						
						if ("clientconfig".equalsIgnoreCase(updateItemBO.getName()))
						{
							LoginActivity.initAssets();
						}
		
						new File(localPath).delete();
						if (updateItemBO.getUrl().endsWith(".zip"))
						{
							// The leftover script name is derived from the downloaded zip's file
							// name. For example, a localPath ending in "5_rules.zip" gives
							// DIR_UPDATE_SQL + separator + "5_rules.sql".
							String sqlFile=Directory.DIR_UPDATE_SQL.toString()+ File.separator+localPath.substring(localPath.lastIndexOf(File.separator)+1).replace(".zip", ".sql");
							Logger.debug(TAG,"delete sql="+sqlFile);
							new File(sqlFile).delete();
						}
					    
						intent.putExtra("size", FLAG_UPDATED);
						context.sendBroadcast(intent);
						result = true;
					}
					else
					{
						intent.putExtra("size", FLAG_UPDATE_ERROR);
						context.sendBroadcast(intent);
					}
				}
				else
				{
					intent.putExtra("size", FLAG_UPDATE_ERROR);
					context.sendBroadcast(intent);
				}
			}
			else if (new DBOpenHelper().updateDatabase())
			{
				UpdateLocalDAO.saveVersion(updateItemBO);
				
				if ("clientconfig".equalsIgnoreCase(updateItemBO.getName()))
				{
					LoginActivity.initAssets();
				}

				//删除下载完成的文件
				new File(localPath).delete();
				if (updateItemBO.getUrl().endsWith(".zip"))
				{
					String sqlFile=Directory.DIR_UPDATE_SQL.toString()+ File.separator+localPath.substring(localPath.lastIndexOf(File.separator)+1).replace(".zip", ".sql");
					Logger.debug(TAG,"delete sql="+sqlFile);
					new File(sqlFile).delete();
				}
			    
				intent.putExtra("size", FLAG_UPDATED);
				context.sendBroadcast(intent);
				result = true;
			}
			else
			{
				intent.putExtra("size", FLAG_UPDATE_ERROR);
				context.sendBroadcast(intent);
			}	    
    	}
		catch(Exception ex)
		{
			// Any exception is logged and the method returns false, with no error broadcast on the
			// progress intent.
			Logger.error(TAG, "下载sql文件出错,ex="+ex.getMessage());
		}

		return result;
    }

    /**
     * 下载zip或sql文件更新包，解压sql文件，并刷新本地数据版本信息。
     * @param fileName 更新项名称
     * @return 是否更新成功
     */
    private boolean updateSql(final String fileName)
    {
    	// Follows the same download, unpack and database steps as updateSql(), but keyed by the
    	// item name. It downloads through the shared transfer object and sends list-item done or
    	// undone broadcasts. It also moves LawActivity's update state, and on success copies the
    	// new rule settings to the current ones for the active city.
    	boolean result = false;
    	try
    	{
	    	String localPath = "";
	    	
	    	File[] files = null;
			File filePath = new File(Directory.DIR_UPDATE_SQL.toString());
			files = filePath.listFiles(new  FilenameFilter()
	        {
	            public boolean accept(File dir, String filename)
	            {
	                return filename.toLowerCase().endsWith(".sql");
	            }
	        });

			if (files != null && files.length > 0)
			{
	            for (File file : files)
	            {
	                file.delete();
	            }
			}

	    	if (updateItemBO.getUrl().endsWith(".zip"))
			{
	    		localPath = Directory.DIR_UPDATE.toString()+ updateItemBO.getVersion() + "_" + new File(updateItemBO.getUrl()).getName();
	
	    		
	    		files = null;
				filePath = new File(Directory.DIR_UPDATE_SQL.toString());
				files = filePath.listFiles();
				
				if (files != null)
				{
		            for (File file : files)
		            {
		                if (file.getName().toLowerCase().endsWith(".sql"))
		                {
		                	file.delete();
		                }
		            }
				}
				
			}
	    	else
	    	{
	    		localPath = Directory.DIR_UPDATE_SQL.toString() + new File(updateItemBO.getUrl()).getName();
	    	}
	    	
			// 下载zip或sql
			if (!download(localPath,fileName))
			{
				//下载失败或下载更新包不存在
				Intent intentUNDone = new Intent("cn.com.pelrara.mobileinspector.update.UPDATE_UPDATE_LISTITEMS_UNDONE");
				context.sendBroadcast(intentUNDone);
				intent.putExtra("size", FLAG_UPDATE_ERROR);
                context.sendBroadcast(intent);
                // When the download fails, the law state goes back to normal and the method
                // returns at once.
                LawActivity.setLawUpdateState(LawActivity.LawUpdateState.STATE_NORMAL);
                return false;
			}
			else
			{
				Intent intentDone = new Intent("cn.com.pelrara.mobileinspector.update.UPDATE_UPDATE_LISTITEMS_DONE");
				context.sendBroadcast(intentDone);
				// From here the law state is UPDATING. Each branch below that finishes without an
				// exception sets it back to STATE_NORMAL, whether the database update succeeds or
				// fails.
				LawActivity.setLawUpdateState(LawActivity.LawUpdateState.STATE_UPDATING);
				if (updateItemBO.getUrl().endsWith(".zip"))
				{
					if (Zip.unZip(localPath, Directory.ROOT_PATH.toString(), true, ".sql", Directory.DIR_UPDATE_SQL.toString()))
					{
						DBOpenHelper helper = new DBOpenHelper();
						if (helper.updateDatabase())
						{
							// The three APK_VERSION_* values stored under "SP_NEW_RULE" plus the
							// city code are copied to "SP_CUR_RULE" plus the city code. The
							// current rule version therefore changes only after the database
							// update succeeds.
							String[] kysAry = {"APK_VERSION_ID",
									"APK_VERSION_NAME",
									"APK_VERSION_TYPE"};
							String[] newSettings=SharedPrefTool.getValueArray("SP_NEW_RULE"+SysConfig.getNowcitycode(), kysAry);
							SharedPrefTool.setValueArray("SP_CUR_RULE"+SysConfig.getNowcitycode(), kysAry, newSettings);
							
							// For fileName "Law" this is the RUlE_SUCCEED action. For any other
							// name getBroadCastName returns "", and the intent is sent with that
							// empty action.
							String broadCastSucceedName = UpdateDAO.getBroadCastName(fileName,true,true);
							Intent intentSucceed = new Intent(broadCastSucceedName);

	                        // The law state is reset before the success broadcast is sent.
	                        LawActivity.setLawUpdateState(LawActivity.LawUpdateState.STATE_NORMAL);
							context.sendBroadcast(intentSucceed);
							
							if ("clientconfig".equalsIgnoreCase(updateItemBO.getName()))
							{
								LoginActivity.initAssets();
							}
							//删除下载完成的文件
							new File(localPath).delete();
							if (updateItemBO.getUrl().endsWith(".zip"))
							{
								String sqlFile=Directory.DIR_UPDATE_SQL.toString()+ File.separator+localPath.substring(localPath.lastIndexOf(File.separator)+1).replace(".zip", ".sql");
								Logger.debug(TAG,"delete sql="+sqlFile);
								new File(sqlFile).delete();
							}
						    
							intent.putExtra("size", FLAG_UPDATED);
							context.sendBroadcast(intent);
							result = true;
						}
						else
						{
	                        LawActivity.setLawUpdateState(LawActivity.LawUpdateState.STATE_NORMAL);
							String broadCastFailedName = UpdateDAO.getBroadCastName(fileName,true,false);
							Intent intentFailed = new Intent(broadCastFailedName);
							context.sendBroadcast(intentFailed);
							intent.putExtra("size", FLAG_UPDATE_ERROR);
							context.sendBroadcast(intent);
						}
					}
					else
					{
						// A bad zip fails like a failed install, so the law page stops waiting.
						LawActivity.setLawUpdateState(LawActivity.LawUpdateState.STATE_NORMAL);
						context.sendBroadcast(new Intent(UpdateDAO.getBroadCastName(fileName,true,false)));
						intent.putExtra("size", FLAG_UPDATE_ERROR);
						context.sendBroadcast(intent);
					}
				}
				else if (new DBOpenHelper().updateDatabase())
				{
					// This is the same success path as the zip branch, taken for a plain .sql
					// download that was already placed in DIR_UPDATE_SQL.
					String[] kysAry = {"APK_VERSION_ID",
							"APK_VERSION_NAME",
							"APK_VERSION_TYPE"};
					String[] newSettings=SharedPrefTool.getValueArray("SP_NEW_RULE"+SysConfig.getNowcitycode(), kysAry);
					SharedPrefTool.setValueArray("SP_CUR_RULE"+SysConfig.getNowcitycode(), kysAry, newSettings);
					
					String broadCastSucceedName = UpdateDAO.getBroadCastName(fileName,true,true);
					Intent intentSucceed = new Intent(broadCastSucceedName);

			        LawActivity.setLawUpdateState(LawActivity.LawUpdateState.STATE_NORMAL);
					context.sendBroadcast(intentSucceed);
					
					if ("clientconfig".equalsIgnoreCase(updateItemBO.getName()))
					{
						LoginActivity.initAssets();
					}
	
					//删除下载完成的文件
					new File(localPath).delete();
					if (updateItemBO.getUrl().endsWith(".zip"))
					{
						String sqlFile=Directory.DIR_UPDATE_SQL.toString()+ File.separator+localPath.substring(localPath.lastIndexOf(File.separator)+1).replace(".zip", ".sql");
						Logger.debug(TAG,"delete sql="+sqlFile);
						new File(sqlFile).delete();
					}
				    
					intent.putExtra("size", FLAG_UPDATED);
					context.sendBroadcast(intent);
					result = true;
				}
				else
				{
			        LawActivity.setLawUpdateState(LawActivity.LawUpdateState.STATE_NORMAL);
					String broadCastFailedName = UpdateDAO.getBroadCastName(fileName,true,false);
					Intent intentFailed = new Intent(broadCastFailedName);
					context.sendBroadcast(intentFailed);
					intent.putExtra("size", FLAG_UPDATE_ERROR);
					context.sendBroadcast(intent);
				}
			}
    	}
		catch(Exception ex)
		{
			Logger.error(TAG, "下载sql文件出错,ex="+ex.getMessage());
		}
		return result;	
    	
    }
    
	/**
	 * Tells whether a download already exists at the path that updateSql would use for this URL
	 * and version. A zip uses DIR_UPDATE + version + "_" + name, and anything else uses
	 * DIR_UPDATE_SQL + name. For example, URL ".../law.sql" with version "7" checks DIR_UPDATE_SQL
	 * + "law.sql", and the version is ignored. A null or empty url or version gives false.
	 */
	public static boolean isLawUpdateFileExist(String url,String version) {
		boolean fileExist = false;
		
		if(url != null && !url.equals("") && version != null && !version.equals("")) {
			String localPath = "";
			if (url.endsWith(".zip")) {
				localPath = Directory.DIR_UPDATE.toString() + version + "_" + new File(url).getName();
			} else {
				localPath = Directory.DIR_UPDATE_SQL.toString() + new File(url).getName();
			}
			
			File file = new File(localPath);
			fileExist = file.exists();
		}

		return fileExist;
	}


    /**
     * 下载apk更新包，并刷新本地数据版本信息。
     */
    private boolean updateApk()
    {
    	// The APK done and undone broadcasts report only the download. Install failures are
    	// reported separately through the progress intent.
    	boolean result = false;
		String localPath = Directory.DIR_UPDATE.toString()	+ updateItemBO.getVersion() + "_" + new File(updateItemBO.getUrl()).getName();
		if (!downloadApk(localPath))
		{
				
			Intent intentApkUNDone = new Intent("cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM_UNDONE");
			context.sendBroadcast(intentApkUNDone);
			
            intent.putExtra("size", FLAG_UPDATE_ERROR);
            context.sendBroadcast(intent);
            Log.e(TAG,"下载不成功,返回失败");
		}
		else
		{
			Intent intentApkDone = new Intent("cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM_DONE");
			context.sendBroadcast(intentApkDone);
			if (updateItemBO.getUrl().endsWith(".zip"))
			{
				// A zipped APK is unpacked with the ".apk" suffix and a per-city folder under
				// DIR_UPDATE (DIR_UPDATE + city code + "/"). Installation then uses the path from
				// Directory.getApkLocalPath().
				if (Zip.unZip(localPath, Directory.DIR_UPDATE.toString(), true, ".apk", Directory.DIR_UPDATE.toString()+SysConfig.getNowcitycode()+"/"))
				{
					new File(localPath).delete();
					localPath = Directory.getApkLocalPath();
				}
				else
				{
					intent.putExtra("size", FLAG_UPDATE_ERROR);
					context.sendBroadcast(intent);
					Logger.debug(TAG,"fail to unzip apk zip file.");
					return result;
				}
			}
			else//非zip的apk包直接移动到apk安装路径
			{
				File file =new File(localPath);
				// A plain APK is moved to getApkLocalPath(), creating the parent directories
				// first. The delete after renameTo removes the download only if it is still at its
				// original path.
				new File(Directory.getApkLocalPath()).getParentFile().mkdirs();
				file.renameTo(new File(Directory.getApkLocalPath()));
				file.delete();
				localPath=Directory.getApkLocalPath();
			}
			
			try
			{
				File file=new File(localPath);
	     		if (file.exists())
	    		{
	     			// The version is saved before the installer opens. startActivity does not wait
	     			// for the install, so the item is recorded as updated whatever the user then
	     			// does.
	     			UpdateLocalDAO.saveVersion(updateItemBO);
	     			installApk(context,file);
	     			result = true;
	    		}
	     		else
	     		{
	     			intent.putExtra("size", FLAG_UPDATE_ERROR);
                    context.sendBroadcast(intent);
	     		}
			}
			catch(Exception ex)
			{
				Logger.error(TAG,"安装apk文件",ex);
				intent.putExtra("size", FLAG_UPDATE_ERROR);
                context.sendBroadcast(intent);
				result = false;
			}
    	}
    	return result;
    }
    /**
     * 安装apk软件包。
     */
    public static void installApk(Context context,File file)
    {
        // The MIME type comes from the file extension, so "x.apk" maps to the Android package
        // archive type. FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity.
        // Afterwards "APK_FIRST_TIME" in the "SP_APK" group is set to "0".
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getPath()))); 
        context.startActivity(intent);
        
        SharedPrefTool.setValue("SP_APK", "APK_FIRST_TIME", "0");
        Logger.info(TAG,"开始安装apk");
    }    
    /**
     * 安装apk软件包。
     */
    public static void installApk(File file)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getPath()))); 
        // Starts the installer from the app's main activity with request code 1, so that activity
        // receives the result. Unlike the other overload, it writes no shared preferences.
        PublicInspectApp.getInstance().getMainActivity().startActivityForResult(intent, 1);    
    }   
    private boolean download(String localPath)
    {
    	// Uses a new transfer object on each call. Every progress callback broadcasts the local
    	// length cast to int.
    	HttpTransByBreakPoint download=new HttpTransByBreakPoint();
    	download.setOnOperating(new HttpTransByBreakPoint.OnOperating()
        {
            public void doWhenOperating(long localLength, long remoteLength)
            {
                intent.putExtra("size", (int)localLength);
                context.sendBroadcast(intent);
            }
        });

		return download.download(localPath, updateItemBO.getUrl());
    }
    
    private boolean download(String localPath,final String fileName)
    {
    	Logger.error(TAG,"filename"+fileName);
    	// For "apk" and "Law", the shared transfer object is created on first use, and its start
    	// state is reset before each download. The listener is replaced on every call.
    	if(UpdateDAO.getUpdateObject(fileName)==null)
    	{
    		 UpdateDAO.setUpdateObject(fileName);
    	}
    	UpdateDAO.getUpdateObject(fileName).setStartState();
    	UpdateDAO.getUpdateObject(fileName).setOnOperating(new HttpTransByBreakPoint.OnOperating()
        {
            public void doWhenOperating(long localLength, long remoteLength)
            {
            	// The size is persisted under "SP_APK" for "apk" and under "SP_NEW_RULE" plus the
            	// city code for "Law".
            	String spKey = "";

            	if ("apk".equals(fileName))
            	{
            		spKey = "SP_APK";
            	}
            	else if ("Law".equals(fileName))
            	{
            		spKey = "SP_NEW_RULE" + SysConfig.getNowcitycode();
            	}
            	Logger.info(TAG, spKey);
            	SharedPrefTool.setValue(spKey, "APK_VERSION_DOWNLOAD_SIZE", ""+(int)localLength);
            	Logger.info(TAG, "download_localLength"+(int)localLength);
                intent.putExtra("size", (int)localLength);
                context.sendBroadcast(intent);
            }
        });   
        return UpdateDAO.getUpdateObject(fileName).download(localPath, updateItemBO.getUrl());
    }
    
    private boolean downloadApk(String localPath)
    {
    	// The shared APK transfer is created if it is absent and reset before each use. Each
    	// progress value is stored under SP_APK / APK_VERSION_DOWNLOAD_SIZE and broadcast. The
    	// download call also passes SysConfig.pelraraURL.
    	if (UpdateService.apkDownLoad == null)
		{
    		UpdateService.apkDownLoad = new HttpTransByBreakPoint();
		}
		UpdateService.apkDownLoad.setStartState();
		UpdateService.apkDownLoad.setOnOperating(new HttpTransByBreakPoint.OnOperating()
        {
            public void doWhenOperating(long localLength, long remoteLength)
            {
            	SharedPrefTool.setValue("SP_APK", "APK_VERSION_DOWNLOAD_SIZE", ""+(int)localLength);
            	Logger.info(TAG, "downloadApk_localLength_"+(int)localLength);
                intent.putExtra("size", (int)localLength);
                context.sendBroadcast(intent);
            }
        });

		return UpdateService.apkDownLoad.download(localPath, updateItemBO.getUrl(),SysConfig.pelraraURL);
    }
    
    /**
     * Returns the installed app's versionName, or "" if the package manager cannot find this
     * package.
     */
    public  static String getVersionName(Context context)
	{
		String versionName="";
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger.error(TAG, "getVersionName",e);
		}
		
		return versionName;
	}
 
	/**
	 * Reads versionName from an APK file on disk without installing it. Returns "" when the
	 * archive cannot be parsed and no package info comes back.
	 */
	public static String getApkVersionName(Context context,String  apkFilePath) 
	{ 
	    String apkVersionName = "";
	    PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
	    if(info != null)
	    {
	    	apkVersionName = info.versionName;
	    }
	    return apkVersionName; 
	}
}
