/*
 * Keeps per-user, per-day usage statistics in the local MonitorStatInfo table, then uploads and
 * deletes them. Each write is a read-modify-write on today's row: isInitStatItem checks whether
 * the row exists, initStatItem inserts it, getStatValue reads one column and setStatValue writes
 * it back. Foreground sessions are tracked through DBSessionHelper keys: saveActiveBeginTime sets
 * a flag and a start time, and saveActiveEndTime or saveActiveExitTime clears the flag and appends
 * the period and its seconds. reportMonitorStatData merges all of the user's rows, sends them, and
 * on success stamps the report time and clears the rows. Most writers do nothing when
 * SysConfig.isReportMonitorStatData() is false.
 */
package cn.com.pelrara.publicinspectcd.util.monitor;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;

import cn.com.pelrara.publicinspectcd.util.DateUtil;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.config.UserConfig;
import cn.com.pelrara.publicinspectcd.util.dbaccess.DBHelper;
import cn.com.pelrara.publicinspectcd.util.dbaccess.DBSessionHelper;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;
import cn.com.pelrara.publicinspectcd.util.netaccess.RequestParam;
import cn.com.pelrara.publicinspectcd.util.netaccess.WebServiceClient;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
* 移动智能终端监控统计数据处理器工具类
*/
public class MonitorStatUtil{
   public static final String TAG = "MonitorStatUtil";//日志标签
   public static final String TABLE_NAME = "MonitorStatInfo";//监控统计日志表名
   /**
    * SPLIT_CHAR joins several values inside one column of a day's row, ITEM_SPLIT_CHAR joins one
    * column across rows when reporting, and INER_SPLIT_CHAR joins the two halves of one entry, for
    * example "b1/e1,b2/e2#b3/e3".
    */
   public static final String SPLIT_CHAR = ",";//逗号
   public static final String ITEM_SPLIT_CHAR = "#";//分项分割符
   public static final String INER_SPLIT_CHAR = "/";//内部分割符
   /**
    * These three keys live in DBSessionHelper rather than in the stats table; the flag is stored
    * as the string "true" or "false", and the times are formatted with DateUtil.FORMAT_YMDHMS.
    */
   public static final String IS_APP_RUNNING_FOREGROUND = "isAppRunningForeground";//app是否处于前台活跃标识
   public static final String APP_ACTIVE_BEGIN_TIME = "appActiveBeginTime";//app活跃开始时间
   public static final String LAST_REPORT_MONITOR_STAT_TIME = "lastReportMonitorStatTime";//上一次上报监控统计数据的时间
   
   /**
    * queryMonitorStatData selects exactly these columns, so a new stat column is only reported if
    * it is added here; "id" is not listed and is therefore never sent.
    */
   public static final String [] COLS = {
       "humanID", //操作人员ID
       "humanName", //操作人员名称
       "createTime", //记录数据创建时间，格式：2012-12-03
       "activeTime", //活动时长（秒）
       "activePeriod", //活动时段
       "reportNum", //上报个案数量
       "complainNum", //投诉个案数量
       "consultNum", //咨询个案数量
       "radarNum", //雷达接收数量
       "sortNum", //自助推单数量
       "myCaseNum", //我的个案访问数量
       "myselfNum", //个人中心访问数量
       "scannerNum", //扫一扫访问数量
       "codeNum", //问题永久码访问数量
       "configNum",//系统配置访问数量
       "shareNum", //分享访问数量
       "extend", //扩展字段
       "reportCase", //上报个案编号
       "transitCase", //转交个案编号
       "checkCase", //核实个案编号
       "pluginClick" //微插件点击
   };
   
   /**
    * 检查指定时间和人员的统计项是否已初始化
    * @return 是否已初始化
    */
   public static boolean isInitStatItem(){
       // Stays false when reporting is disabled or the query throws, which makes callers go on to
       // insert a row.
       boolean result = false;
       if (SysConfig.isReportMonitorStatData()){
           try
           {
               String nowDay = DateUtil.format(new Date(), DateUtil.FORMAT_YMD);
               // The day is matched as the FORMAT_YMD string of the device clock, so a new
               // calendar day starts a new row.
               String sql = "select count(*) as COUNT from " + TABLE_NAME + " where createTime = '" + nowDay +"' "
                   + " and humanID = " + UserConfig.getUserID();
               int count = 0;
               List<Map<String, String>> list = DBHelper.query(sql);
               if (list != null && list.size() > 0){
                   Map<String, String> map = list.get(0);
                   if (map != null){
                       // A missing or non-numeric COUNT is treated as 0.
                       count = TypeConvert.parseInt(map.get("COUNT"), 0);
                   }
               }
               result = count > 0;
           }
           catch (Exception e) {
               e.printStackTrace();
               Logger.error(TAG, "isInitStatItem查询异常。");
           }
       }
       return result;
   }
   
   
   /**
    * 初始化指定登录人员指定时间的统计项
    * @return 是否初始化成功
    */
   public static boolean initStatItem(){
       boolean result = false;
       if (SysConfig.isReportMonitorStatData()){
           try
           {
               String nowDay = DateUtil.format(new Date(), DateUtil.FORMAT_YMD);
               // The row key is the current time in milliseconds.
               long id = new Date().getTime();//用时间作为主键
               ContentValues values = new ContentValues();
               values.put("id", id);
               values.put("humanID", UserConfig.getUserID());
               values.put("humanName", UserConfig.getUserName());
               values.put("createTime", nowDay);
               
               // Only these four columns are set; readers treat the other, still-null columns as 0
               // or as an empty list. No existence check is done here, so callers must check
               // isInitStatItem first, or the day gets a second row that setStatValue would also
               // update.
               DBHelper.insert(TABLE_NAME, values);
               result = true;
           }
           catch (Exception e) {
               e.printStackTrace();
               Logger.error(TAG, "initStatItem插入统计记录异常。");
           }
       }
       return result;
   }
   
   /**
    * 获取指定统计项对应的当前登录人员指定日期的统计值
    * @param key　统计项
    * @return 统计值
    */
   public static String getStatValue(String key){
       try
       {
           String nowDay = DateUtil.format(new Date(), DateUtil.FORMAT_YMD);
           // The local array hides the class COLS. The key is upper-cased both in the requested
           // column and in the map lookup, so the two names agree; SQLite column names are
           // case-insensitive.
           String [] COLS = new String[] {key.toUpperCase()};
           String sqlWhere = "createTime = ? and humanID = ?";
           String [] sqlWhereArgs = new String[] {nowDay, UserConfig.getUserID()};
           List<Map<String, String>> list = DBHelper.query(TABLE_NAME, COLS, sqlWhere, sqlWhereArgs);
           
           if (list != null && list.size() > 0){
               // Only the first matching row is read; null comes back when today has no row, the
               // column is null, or the query throws. This method does not check whether reporting
               // is enabled.
               return list.get(0).get(key.toUpperCase());
           }
       }
       catch (Exception e) {
           e.printStackTrace();
           Logger.error(TAG, "getStatValue获取统计值异常。");
       }
       return null;
   }
   
   /**
    * 设置指定统计项的的当前登录人员指定日期的统计值
    * @param key　统计项
    * @param value 统计值
    * @return true:设置成功；false:设置失败
    */
   public static boolean setStatValue(String key, String value)
   {
       try
       {
           ContentValues values = new ContentValues();
           values.put(key, value);
           
           String nowDay = DateUtil.format(new Date(), DateUtil.FORMAT_YMD);
           String sqlWhere = "createTime = ? and humanID = ?";
           String [] sqlWhereArgs = new String[] {nowDay, UserConfig.getUserID()};
           
           // Updates every row for today and the user. The method returns true even when no row
           // matched, because the update result is not checked.
           DBHelper.update(TABLE_NAME, values, sqlWhere, sqlWhereArgs);
           return true;
       }
       catch (Exception e)
       {
           e.printStackTrace();
           Logger.error(TAG, "setStatValue设置统计值异常。");
       }
       return false;
   }
   
   /**
    * 将指定统计项的值加一
    * @param key 统计项
    * @return true:设置成功；false:设置失败
    */
   public static boolean updateActiveNum(String key){
       boolean result = false;
       if (SysConfig.isReportMonitorStatData()){
           try
           {
               // The insert result is ignored; if it fails, setStatValue updates nothing but still
               // reports true.
               if (!isInitStatItem()){
                   initStatItem();
               }
               // Example: a stored "4" writes "5", and a null or missing value counts as 0 and
               // writes "1".
               long value = TypeConvert.parseInt(getStatValue(key), 0);
               result = setStatValue(key, String.valueOf(value + 1));
           }
           catch (Exception e) {
               e.printStackTrace();
               Logger.error(TAG, "appendActiveTime添加活跃时长异常。");
           }
       }
       return result;
   }
   
   /**
    * 添加活跃时长
    * @param aTime  添加的时长（秒）
    * @return true:设置成功；false:设置失败
    */
   public static boolean appendActiveTime(long aTime){
       boolean result = false;
       if (SysConfig.isReportMonitorStatData()){
           try
           {
               if (!isInitStatItem()){
                   initStatItem();
               }
            
               // Zero or negative durations change nothing and return false; for example, a stored
               // "120" plus 30 becomes "150".
               if (aTime > 0){
                   long value = TypeConvert.parseInt(getStatValue("activeTime"), 0);
                   result = setStatValue("activeTime", String.valueOf(value + aTime));
               }
           }
           catch (Exception e) {
               e.printStackTrace();
               Logger.error(TAG, "appendActiveTime添加活跃时长异常。");
           }
       }
       return result;
   }
   
   /**
    * 添加上报个案
    * @param cases 个案编号，多个用逗号拼接
    * @return true:设置成功；false:设置失败
    */
   public static boolean appendReportCase(String cases){
       boolean result = false;
       if (SysConfig.isReportMonitorStatData()){
           result = appendStatValue("reportCase", cases);
       }
       return result;
   }
   
   /**
    * 添加活跃时段
    * @param beginTime 开始时间
    * @param endTime 结束时间
    * @return true:设置成功；false:设置失败
    */
   public static boolean appendActivePeriod(String beginTime, String endTime){
       boolean result = false;
       if (SysConfig.isReportMonitorStatData()){
           // Stored as "begin/end", with both times formatted as given by the caller.
           String value = beginTime + INER_SPLIT_CHAR + endTime;
           result = appendStatValue("activePeriod", value);
       }
       return result;
   }
   
   /**
    * 添加转交个案
    * @param cases 个案编号，多个用逗号拼接
    * @return true:设置成功；false:设置失败
    */
   public static boolean appendTransitCase(String cases){
       boolean result = false;
       if (SysConfig.isReportMonitorStatData()){
           result = appendStatValue("transitCase", cases);
       }
       return result;
   }
   
   /**
    * 添加核实个案
    * @param cases 个案编号，多个用逗号拼接
    * @return true:设置成功；false:设置失败
    */
   public static boolean appendCheckCase(String cases){
       boolean result = false;
       if (SysConfig.isReportMonitorStatData()){
           result = appendStatValue("checkCase", cases);
       }
       return result;
   }
   
   /**
    * 添加微插件点击
    * @param pluginID 插件ID
    * @param pluginName 插件名称
    * @return true:设置成功；false:设置失败
    */
   public static boolean appendPluginClick(String pluginID, String pluginName){
       boolean result = false;
       if (SysConfig.isReportMonitorStatData()){
           // Stored as "id/name"; appendStatValue checks the reporting switch again.
           String value = pluginID + INER_SPLIT_CHAR + pluginName;
           result = appendStatValue("pluginClick", value);
       }
       return result;
   }
   
   /**
    * 向指定统计项追加统计值，多个值用逗号拼接
    * @param key　统计项
    * @param value 统计值
    * @return true：设置成功；false：设置失败
    */
   private static boolean appendStatValue(String key, String value){
       boolean result = false;
       if (SysConfig.isReportMonitorStatData()){
           try
           {
               // The row is created even when the value then turns out to be empty.
               if (!isInitStatItem()){
                   initStatItem();
               }
            
               // A null or empty value returns false, so no stray separators are added.
               if (value == null || "".equals(value)){
                   return false;
               }
               String oldValue = getStatValue(key);
               // Example: old "A1" plus "B2" becomes "A1,B2"; an empty old value just becomes
               // "B2".
               if (oldValue == null || "".equals(oldValue)){
                   result = setStatValue(key, value);
               }
               else{
                   result = setStatValue(key, oldValue + SPLIT_CHAR + value);
               }
           }
           catch (Exception e) {
               e.printStackTrace();
               Logger.error(TAG, "appendStatValue追加统计数据值异常。");
           }
       }
       return result;
   }
   
   
   /**
    * 记录app活跃开始时间
    */
   public static void saveActiveBeginTime(){
       if (SysConfig.isReportMonitorStatData()){
           //如果当前app不是在前台活跃状态，则激活，并记录开始时间
           String value = DBSessionHelper.getSessionData(IS_APP_RUNNING_FOREGROUND);
           // Only the first call while the flag is not "true" stores a start time, so repeated
           // calls keep the earliest start of the session.
           if (!"true".equals(value)){
               DBSessionHelper.saveSession(IS_APP_RUNNING_FOREGROUND, "true");
               String activeBeginTime = DateUtil.format(new Date(), DateUtil.FORMAT_YMDHMS);
               DBSessionHelper.saveSession(APP_ACTIVE_BEGIN_TIME, activeBeginTime);
           }
       }
   }
   
   /**
    * 记录app活跃结束时间
    * @param context 上下文
    */
   public static void saveActiveEndTime(Context context){
       if (SysConfig.isReportMonitorStatData()){
           //如果当前app不是在前台活跃状态，则关闭激活，并记录结束时间
           if (!isAppRunningForeground(context)){
               // The flag must still be "true", so calling twice for one session records it once.
               if (!"true".equals(DBSessionHelper.getSessionData(IS_APP_RUNNING_FOREGROUND))) return;
               DBSessionHelper.saveSession(IS_APP_RUNNING_FOREGROUND, "false");
               
               String activeBeginTime = DBSessionHelper.getSessionData(APP_ACTIVE_BEGIN_TIME);
               // Without a start time or a logged-in user, the flag is cleared but nothing is
               // recorded.
               if (activeBeginTime != null && !"".equals(activeBeginTime) && UserConfig.getUserID() != null){
                   
                   String activeEndTime = DateUtil.format(new Date(), DateUtil.FORMAT_YMDHMS);
                   
                   //记录活跃开始时间和结束时间
                   appendActivePeriod(activeBeginTime, activeEndTime);
                   //记录活动时长（秒）
                   long activeBegin = DateUtil.parse(activeBeginTime, DateUtil.FORMAT_YMDHMS).getTime();
                   if (new Date().getTime() - activeBegin > 0){
                       appendActiveTime((new Date().getTime() - activeBegin)/1000);
                   }
               }
           }
       }
   }
   
   /**
    * 保存在app活跃期间退出
    * @param context 上下文
    */
   public static void saveActiveExitTime(Context context){
       // Same steps as saveActiveEndTime but without the foreground check, for exits that happen
       // while the app is still in front.
       if (SysConfig.isReportMonitorStatData()){
           //不检查前台状态，直接关闭激活，并记录结束时间
               if (!"true".equals(DBSessionHelper.getSessionData(IS_APP_RUNNING_FOREGROUND))) return;
               DBSessionHelper.saveSession(IS_APP_RUNNING_FOREGROUND, "false");
               
               String activeBeginTime = DBSessionHelper.getSessionData(APP_ACTIVE_BEGIN_TIME);
               if (activeBeginTime != null && !"".equals(activeBeginTime) && UserConfig.getUserID() != null){
                   
                   String activeEndTime = DateUtil.format(new Date(), DateUtil.FORMAT_YMDHMS);
                   
                   //记录活跃开始时间和结束时间
                   appendActivePeriod(activeBeginTime, activeEndTime);
                   //记录活动时长（秒）
                   long activeBegin = DateUtil.parse(activeBeginTime, DateUtil.FORMAT_YMDHMS).getTime();
                   if (new Date().getTime() - activeBegin > 0){
                       appendActiveTime((new Date().getTime() - activeBegin)/1000);
                   }
               }
       }
   }
   
   
   /**
    * 判断程序是否处于app活跃状态（唤醒到前台）
    * @param context 上下文
    * @return true:处于前台活跃状态；false:程序处于后台
    */
   public static boolean isAppRunningForeground(Context context) {
       // Uses the application context so that an activity context passed in is not what gets
       // queried.
       ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
       String packageName = context.getApplicationContext().getPackageName();
     
       //检查进程的importance是否为IMPORTANCE_FOREGROUND
       List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
       // A null process list means "not foreground".
       if (appProcesses != null)
       {
           for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
           {
               // Matches only the process whose name equals the package name, i.e. the default
               // main process; processes named with a suffix are not checked.
               if (appProcess.processName.equals(packageName))
               {
                   if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                       return true;
                   }
               }
           }
       }
       return false;
   }
   
   /**
    * 清空所有的已上报的监控统计数据
    * @return true：清空成功；false:清空失败
    */
   public static boolean clearMonitorStatData(){
       boolean result = false;
       try
       {
           // Deletes every row of the current user, including today's; the next stat write creates
           // a fresh row for today. This is not checked against the reporting switch.
           DBHelper.delete(TABLE_NAME, "humanID = " + UserConfig.getUserID());
           result = true;
       }
       catch (Exception e)
       {
           e.printStackTrace();
           Logger.error(TAG, "清空所有的监控统计数据异常");
       }
       return result;
   }
   
   /**
    * 查询当前登录人员的所有历史监控统计数据
    * @return 监控统计数据结果集，查询失败时返回null
    */
   public static List<Map<String, String>> queryMonitorStatData(){
       List<Map<String, String>> list = null;
       try
       {
           // Returns null on failure and may return an empty list; the map keys are the names in
           // COLS.
           list = DBHelper.query(TABLE_NAME, COLS, "humanID = ?", new String []{UserConfig.getUserID()});
       }
       catch (Exception e)
       {
           e.printStackTrace();
           Logger.error(TAG, "查询登录人员的监控统计数据异常");
       }
       return list;
   }
   
   /**
    * 处理null返回空串
    * @param value 值
    * @return 如果值是null，则返回空串
    */
   public static String stringValue(String value){
       return value == null ? "" : value;
   }
   
   
   /**
    * 是否需要上报监控统计数据
    */
   public static boolean isReportMonitorStatDataTime(){
       // True when no report has ever been recorded.
       boolean result = true;
       String lastReportTime = DBSessionHelper.getSessionData(LAST_REPORT_MONITOR_STAT_TIME);
       if (lastReportTime != null && !"".equals(lastReportTime))
       {
           long now = new Date().getTime();
           long last = DateUtil.parse(lastReportTime, DateUtil.FORMAT_YMDHMS).getTime();
           // The difference is in milliseconds, so the configured interval is compared as
           // milliseconds.
           result = (now - last) > SysConfig.getReportMonitorStatInterval();
       }
       return result;
   }
   
   /**
    * 上报已存在的监控统计数据
    * @return true:上报成功；false:上报失败
    */
   public static boolean reportMonitorStatData(){
       if (SysConfig.isReportMonitorStatData()){
           try
           {
               List<Map<String, String>> list = queryMonitorStatData();
               
               if (list != null && list.size() > 0){
                   // The first row is the accumulator and is changed in place; the loop below
                   // merges rows 1..n-1 into it.
                   Map<String, String> map = list.get(0);//第一个用于返回数据集
                   for (int i = 0; i < list.size(); i++){
                       //以#分割的用于记录多条值
                     if (i > 0){
                         Map<String, String> tMap = list.get(i);
                         for (String key : map.keySet()){
                             // Keys come from the first row only; a key missing from a later row
                             // adds an empty part. Example: reportNum values "2", null and "5"
                             // become "2##5".
                             map.put(key, stringValue(map.get(key)) + ITEM_SPLIT_CHAR + stringValue(tMap.get(key)));
                         }
                     }
                   }
                   
                   RequestParam rp = new RequestParam();
                   rp.functionName = "reportMonitorStatData";
     
                   for (String key : map.keySet()){
                       // Each merged column becomes one request parameter named after its column.
                       rp.paramMap.put(key, stringValue(map.get(key)));
                   }
     
                   String strRequest = WebServiceClient.getRequestXml(rp);
                   CommonResult commonResult = DataAccessFacade.getInstance().requestServer(strRequest, SysConfig.getServerURL());
                   // Only error code 0 counts as success; an exception anywhere, including a null
                   // result here, is caught and returns false.
                   if (commonResult.getErrorCode() == 0)
                   {
                       // Moving the begin time to now means a session still in progress is
                       // measured from this report onward when it ends.
                       String activeBeginTime = DateUtil.format(new Date(), DateUtil.FORMAT_YMDHMS);
                       DBSessionHelper.saveSession(APP_ACTIVE_BEGIN_TIME, activeBeginTime);
                       DBSessionHelper.saveSession(LAST_REPORT_MONITOR_STAT_TIME, activeBeginTime);
                       
                       //清除已上报的数据
                       return clearMonitorStatData();
                   }
               }
           }
           catch (Exception e)
           {
               e.printStackTrace();
               Logger.error(TAG, "上报监控统计数据异常");
           }
       }
       // Reached when reporting is disabled, no rows exist, the server returns a non-zero code, or
       // an exception occurs; a failed clear after a successful send also returns false above.
       return false;
   }
}
