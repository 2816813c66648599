/*
 * Keeps the home page news list: it reads cached news rows from a local SQLite table with pinned
 * rows first, updates single columns, fetches news pages from a server as JSON through Gson, and
 * posts news actions as XML. Two pieces of static state are shared between methods. totalnum holds
 * the count from whichever list read or server fetch ran last, and getTotalNews reads it back.
 * HomeNewsBO.SERVER_DATE is stamped after a successful fetch and is the reference clock for
 * getNeedTime. Likes are stored twice: as a per-id flag in SharedPreferences and as a goodCount
 * column that is read, incremented and written back. A separate in-memory map of read and like
 * counts per news id is filled on a pool thread by writeTimesCache and adjusted by updateTimes.
 */
package cn.com.pelrara.publicinspectcd.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;
import cn.com.pelrara.publicinspectcd.util.netaccess.HttpClient;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class HomeNewsDAO {

    private static String TAG = "[HomeNewsDAO]";
    /**
     * Reassigned from DBOpenHelper at the start of every database method; no method here closes
     * it.
     */
    private static SQLiteDatabase database;
    /**
     * Shared by every caller: both getLearNews overloads set it to the pinned plus unpinned row
     * count, getNewsFromServivce sets it to the server's page count, and getTotalNews returns the
     * last value written.
     */
    private static int totalnum = 0;

	//新闻的key,如果更改字段，这里要同步更新
    public static final String[] COLS_NEWS = new String[] {
            "newsid",
            "title",
            "content",
            "createtime",
            "picpath",
            "goodCount",
            "readCount",
            "setTop"
    };

    private static String TABLE_NAME = "toPublicNews";

    /**
     * Keys of the Hashtable results: KEY_PASS holds a Boolean, KEY_CODE holds 0 on success or -999
     * on failure, and KEY_RESULT holds an ArrayList of HomeNewsBO that is never null.
     */
    public static final String KEY_PASS = "bPass";
    public static final String KEY_CODE = "errorcode";
    public static final String KEY_RESULT = "result";

    //获取指定数量的新闻，置顶的在前
    public static Hashtable<String, Object> getLearNews(int count){
        Cursor cursor = null;
        ArrayList<HomeNewsBO> result = new ArrayList<HomeNewsBO>();
        Hashtable<String, Object> htResult = new Hashtable<String, Object>();
        boolean pass = true;
        try
        {
            database = DBOpenHelper.getWritableDatabase();
            // Pinned rows come first, newest first, and totalnum counts every pinned row even when
            // count stops the loop early. Example: count 5 with 3 pinned and 10 unpinned rows
            // returns the 3 pinned rows and then the 2 newest unpinned ones, and totalnum becomes
            // 13.
            cursor = database.query(TABLE_NAME, COLS_NEWS,"setTop=?", new String[]{"1"},null, null, "createtime desc");
            totalnum = cursor.getCount();
            // count drops by one per item added, so the second loop only gets what the first left
            // over; a count of 0 or less returns an empty list.
            while (cursor.moveToNext() && count > 0)
            {
                HomeNewsBO tempNews = new HomeNewsBO();
                //设置id
                tempNews.setNewsId(cursor.getInt(0));
                //设置title
                tempNews.setTitle(cursor.getString(1));
                tempNews.setContent(cursor.getString(2));
                tempNews.setCreateTime(cursor.getString(3));
                tempNews.setImagePath(cursor.getString(4));
                tempNews.setGoodCount(cursor.getInt(5));
                tempNews.setReadCount(cursor.getInt(6));
                tempNews.setNewsDing(cursor.getInt(7));

                result.add(tempNews);
                count--;
            }
            // Closed before the variable is reused, so the finally block only has to close the
            // second cursor.
            cursor.close();
            //置顶的取完之后，再取普通的
            cursor = database.query(TABLE_NAME, COLS_NEWS,"setTop=?", new String[]{"0"},null, null, "createtime desc");
            totalnum += cursor.getCount();
            while (cursor.moveToNext() && count > 0)
            {
                HomeNewsBO tempNews = new HomeNewsBO();
                //设置id
                tempNews.setNewsId(cursor.getInt(0));
                //设置title
                tempNews.setTitle(cursor.getString(1));
                tempNews.setContent(cursor.getString(2));
                tempNews.setCreateTime(cursor.getString(3));
                tempNews.setImagePath(cursor.getString(4));
                tempNews.setGoodCount(cursor.getInt(5));
                tempNews.setReadCount(cursor.getInt(6));
                tempNews.setNewsDing(cursor.getInt(7));

                result.add(tempNews);
                count--;
            }
        }
        catch (Exception ex)
        {
            pass = false;
            Logger.error(TAG, "[getLearViews]", ex);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        // On failure the list may already hold the rows read before the exception.
        htResult.put(KEY_PASS, pass);
        htResult.put(KEY_CODE, pass ? 0 : -999);
        if(result == null){
            result = new ArrayList<HomeNewsBO>();
        }
        htResult.put(KEY_RESULT, result);
        return htResult;
    }

    //从startnum开始获取指定数量的新闻，置顶的在前
    public static Hashtable<String, Object> getLearNews(int startnum, int count){
        Cursor cursor = null;
        ArrayList<HomeNewsBO> result = new ArrayList<HomeNewsBO>();
        Hashtable<String, Object> htResult = new Hashtable<String, Object>();
        boolean pass = true;
        try
        {
            database = DBOpenHelper.getWritableDatabase();
            int tempstart = 0;
            // tempstart counts skipped rows across both queries, so the offset can run from the
            // pinned rows into the unpinned ones. Example: startnum 3 and count 2 with 2 pinned
            // rows skips both pinned rows (tempstart 2), skips the first unpinned row (tempstart
            // 3), and returns the next 2 unpinned rows.
            cursor = database.query(TABLE_NAME, COLS_NEWS,"setTop=?", new String[]{"1"},null, null, "createtime desc");
            totalnum = cursor.getCount();
            while (cursor.moveToNext() && count > 0)
            {
                // Once tempstart reaches startnum it stops growing, so every later row is taken
                // until count runs out.
                if(tempstart >= startnum){
                    HomeNewsBO tempNews = new HomeNewsBO();
                    //设置id
                    tempNews.setNewsId(cursor.getInt(0));
                    //设置title
                    tempNews.setTitle(cursor.getString(1));
                    tempNews.setContent(cursor.getString(2));
                    tempNews.setCreateTime(cursor.getString(3));
                    tempNews.setImagePath(cursor.getString(4));
                    tempNews.setGoodCount(cursor.getInt(5));
                    tempNews.setReadCount(cursor.getInt(6));
                    tempNews.setNewsDing(cursor.getInt(7));

                    result.add(tempNews);
                    count--;
                }
                else{
                    tempstart++;
                }
            }
            cursor.close();
            //置顶的取完之后，再取普通的
            cursor = database.query(TABLE_NAME, COLS_NEWS,"setTop=?", new String[]{"0"},null, null, "createtime desc");
            totalnum += cursor.getCount();
            while (cursor.moveToNext() && count > 0)
            {
                if(tempstart >= startnum){
                    HomeNewsBO tempNews = new HomeNewsBO();
                    //设置id
                    tempNews.setNewsId(cursor.getInt(0));
                    //设置title
                    tempNews.setTitle(cursor.getString(1));
                    tempNews.setContent(cursor.getString(2));
                    tempNews.setCreateTime(cursor.getString(3));
                    tempNews.setImagePath(cursor.getString(4));
                    tempNews.setGoodCount(cursor.getInt(5));
                    tempNews.setReadCount(cursor.getInt(6));
                    tempNews.setNewsDing(cursor.getInt(7));

                    result.add(tempNews);
                    count--;
                }
                else{
                    tempstart++;
                }
            }
        }
        catch (Exception ex)
        {
            pass = false;
            Logger.error(TAG, "[getLearViews]", ex);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        htResult.put(KEY_PASS, pass);
        htResult.put(KEY_CODE, pass ? 0 : -999);
        if(result == null){
            result = new ArrayList<>();
        }
        htResult.put(KEY_RESULT, result);

        return htResult;
    }


    //根据Id获取新闻实体对象
    public static HomeNewsBO getNewsById(int newsId)
    {
        Cursor cursor = null;
        HomeNewsBO result = new HomeNewsBO();
        try
        {
            database = DBOpenHelper.getWritableDatabase();

            cursor = database.query(TABLE_NAME, COLS_NEWS,"newsid=?", new String[]{""+newsId},null, null, "newsid"); //所有满足

            // If several rows match, the last one's values win; with no match, a fresh HomeNewsBO
            // holding its default values is returned.
            while (cursor.moveToNext() )
            {
                //设置id
                result.setNewsId(cursor.getInt(0));
                //设置title
                result.setTitle(cursor.getString(1));
                result.setContent(cursor.getString(2));
                result.setCreateTime(cursor.getString(3));
                result.setImagePath(cursor.getString(4));
                result.setGoodCount(cursor.getInt(5));
                result.setReadCount(cursor.getInt(6));
                result.setNewsDing(cursor.getInt(7));

            }
            return result;
        }
        catch (Exception ex)
        {
            Logger.error(TAG, "[getViewsById]", ex);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        // Reached only after an exception, returning whatever fields were set before it.
        return result;
    }

    //保存单条新闻信息,现在不需要
    public static boolean saveNews(HomeNewsBO data)
    {
        // Stores nothing and returns true for any input.
        return true;
    }


    //更新新闻信息
    public static boolean updateNews(int newsId, String updateZiDuan, String updateContent)
    {

        Cursor cursor = null;
        boolean result = false;
        try
        {
            database = DBOpenHelper.getWritableDatabase();
            // The row must exist first; for an unknown id nothing is written and false is
            // returned.
            cursor = database.query(TABLE_NAME, COLS_NEWS,"newsid=?", new String[]{""+newsId},null, null, "newsid"); //所有满足
            if (cursor != null && cursor.moveToNext() )
            {
                String tempCmd; //数值字段直接写入，其他字段作为参数绑定
                Object[] bindArgs = new Object[0];
                // goodCount, readCount and setTop are written as integer literals from
                // TypeConvert.parseInt, while any other column gets updateContent through a bound
                // argument. updateZiDuan itself goes into the SQL text, so it must be an exact
                // column name of the table.
                if(updateZiDuan.equals(COLS_NEWS[5]) || updateZiDuan.equals(COLS_NEWS[6]) || updateZiDuan.equals(COLS_NEWS[7])){
                    tempCmd = String.format("update %s set %s=%d where newsid=%d", TABLE_NAME, updateZiDuan, TypeConvert.parseInt(updateContent, 0),  newsId);
                }else{
                    tempCmd = String.format("update %s set %s=? where newsid=%d", TABLE_NAME, updateZiDuan, newsId);
                    bindArgs = new Object[]{updateContent};
                }

                // result becomes true only after execSQL returns without throwing.
                database.execSQL(tempCmd, bindArgs);
                result = true;
            }
        }
        catch (Exception ex)
        {
            Logger.error(TAG, "[updateNews]", ex);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }



    /**
     * 从服务器获取数据
     *
     * @return 将新闻数据转化为Map对象返回
     */
    public Hashtable<String, Object> getNewsFromServivce(int typeid, int curPage, int PageCount)
    {
        SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String resultJson = null;
        Hashtable<String, Object> htResult = null;
        ArrayList<HomeNewsBO> result = new ArrayList<HomeNewsBO>();
        String url = "http://news.example/data/json/news-list.jsp?classId=020108&ps="+PageCount+"&p="+curPage;
        String cgwt_url = "http://203.0.113.10/pub/cdapp/qtzdlm/cgwtpxw/index.json";
        String cgwz_url ="http://203.0.113.10/pub/cdapp/qtzdlm/cgwzcfg/index.json";
        String realUrl = "";

        // typeid 0 chooses the first endpoint, and every other value, negative ones included,
        // chooses the second; the chosen address is passed through SysConfig.getURL before the
        // GET.
        if(typeid == 0){
            realUrl = cgwt_url;
        }else{
            realUrl = cgwz_url;
        }

        resultJson = (new HttpClient()).get(SysConfig.getURL(realUrl));
        htResult = new Hashtable<String, Object>();
        // A missing body and an empty body are both reported as code -999 with an empty list.
        if (resultJson == null || "".equals(resultJson))
        {
            htResult.put(KEY_PASS, false);
            htResult.put(KEY_CODE, -999);
            htResult.put(KEY_RESULT, result);
            return htResult;
        }
        //转成对象
        Gson gson = new Gson();


        //转成实体
        HomeNewsJsonBO2 jsonData = null;
        try
        {
            jsonData = gson.fromJson(resultJson, HomeNewsJsonBO2.class);
            // totalnum takes the page_count string from the response, parsed to int; a response
            // without response or page_info throws here and is reported as a failure.
            totalnum = TypeConvert.parseInt(jsonData.getResponse().getPage_info().getPage_count(), 0);
        }
        catch (Exception ex)
        {
            Logger.error(TAG, "[getNewsFromServivce]", ex);
            htResult.put(KEY_PASS, false);
            htResult.put(KEY_CODE, -999);
            htResult.put(KEY_RESULT, result);
            return htResult;
        }

        // Stamped from the device clock only after parsing succeeds; getNeedTime measures elapsed
        // time against this stamp.
        HomeNewsBO.SERVER_DATE = formate.format(new java.util.Date());
        // parseJson2 runs outside the try, so an exception from it reaches the caller instead of
        // producing a failure map.
        result = parseJson2(jsonData);

        htResult.put(KEY_PASS, true);
        htResult.put(KEY_CODE, 0);
        htResult.put(KEY_RESULT, result==null ? new ArrayList<HomeNewsBO>() : result);
        return htResult;

    }

    private ArrayList<HomeNewsBO> parseJson(HomeNewsJsonBO jsonBO){
        ArrayList<HomeNewsBO> list = new ArrayList<HomeNewsBO>();

        List<HomeNewsJsonBO.DataListBean> dataList = jsonBO.getDataList();

        HomeNewsBO homeNewsBO = null;
        for(HomeNewsJsonBO.DataListBean bean: dataList){
            homeNewsBO = new HomeNewsBO();
            homeNewsBO.setNewsId(Integer.valueOf(bean.getId()));
            homeNewsBO.setTitle(bean.getTitle());
            homeNewsBO.setImagePath(bean.getPicpath());
            homeNewsBO.setCreateTime(bean.getCreatetime());
            list.add(homeNewsBO);
        }
            return list;
    }

    /**
     * Maps each server item. The channel id, parsed with Integer.valueOf, becomes the news id, and
     * the first image, or an empty string when the list is empty, becomes the image path; the like
     * and read counts are not set here.
     */
    private ArrayList<HomeNewsBO> parseJson2(HomeNewsJsonBO2 jsonBO){
        ArrayList<HomeNewsBO> list = new ArrayList<HomeNewsBO>();

        List<HomeNewsJsonBO2.DataListBean> dataList = jsonBO.getResponse().getDatas();

        HomeNewsBO homeNewsBO = null;
        for(HomeNewsJsonBO2.DataListBean bean: dataList){
            homeNewsBO = new HomeNewsBO();
            homeNewsBO.setNewsId(Integer.valueOf(bean.getChannelId()));
            homeNewsBO.setTitle(bean.getTitle());
            if(bean.getImages().size()>0){
                homeNewsBO.setImagePath(bean.getImages().get(0));
            }else{
                homeNewsBO.setImagePath("");
            }
            homeNewsBO.setUrl(bean.getUrl());
            homeNewsBO.setCreateTime(bean.getDate());
            list.add(homeNewsBO);
        }
        return list;
    }

    //向服务器提交新闻操作
    public static String setNewsInfoByService(int newsId, int actionType, String human)
    {
        String commonResult = "";
        CommonResult result = null;
        StringBuilder requestXML = new StringBuilder();
        // Builds the request as XML text; newsId, actionType and human are appended as they are,
        // with no escaping.
        requestXML.append("<?xml version='1.0' encoding='gb2312'?><request><product name='11'/><function name='newsAction'/><params>");
        requestXML.append("<newsID>").append(newsId).append("</newsID>");
        requestXML.append("<actionType>").append(actionType).append("</actionType>");
        requestXML.append("<human>").append(human).append("</human>");
        requestXML.append("</params></request>");

        result = DataAccessFacade.getInstance().requestServer(requestXML.toString());
        // Error code 0 returns the server's result string, -3 returns already and -10 returns
        // empty; any other code, or no result at all, is logged and returns null.
        if(result != null && result.getErrorCode() == 0){
            commonResult = result.getResultStr();
        }
        else if(result != null &&  result.getErrorCode() == -3){
            commonResult = "already";
        }
        else if(result != null && result.getErrorCode() == -10){
            commonResult = "empty";
        }
        else{
            Logger.error(TAG, "setNewsInfoByService失败:"+String.valueOf(result));
            commonResult = null;
        }

        return commonResult;
    }

    //拼接下载新闻图片的请求参数
    private static String conString = "product=11&reqType=downloadMedia&mediaName=";
    /**
     * Example: image path a.jpg gives product=11&reqType=downloadMedia&mediaName=a.jpg.
     */
    public static String getNewsImageChuang(String imagePath){
        return conString + imagePath;
    }

    //获取新闻总数
    public static int getTotalNews(){
        // Returns the count written last by a list read or a server fetch.
        return totalnum;
    }

    //通过ID获取新闻点赞数
    public static int getNewsGoodCount(int newsId){
        Cursor cursor = null;
        int result = 0;
        try
        {
            database = DBOpenHelper.getWritableDatabase();

            cursor = database.query(TABLE_NAME, COLS_NEWS,"newsid=?", new String[]{""+newsId},null, null, "newsid"); //所有满足

            // Column 5 is goodCount; 0 is returned both for an unknown id and after a failed
            // query.
            if (cursor.moveToNext() )
            {
                result = cursor.getInt(5);
            }
        }
        catch (Exception ex)
        {
            Logger.error(TAG, "[getNewsGoodCount]", ex);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }

    //通过ID获取新闻读次数
    public static int getNewsReadCount(int newsId){
        Cursor cursor = null;
        int result = 0;
        try
        {
            database = DBOpenHelper.getWritableDatabase();

            cursor = database.query(TABLE_NAME, COLS_NEWS,"newsid=?", new String[]{""+newsId},null, null, "newsid"); //所有满足

            // Column 6 is readCount, with the same 0 fallback as getNewsGoodCount.
            if (cursor.moveToNext() )
            {
                result = cursor.getInt(6);
            }
        }
        catch (Exception ex)
        {
            Logger.error(TAG, "[getNewsReadCount]", ex);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }

    //设置点赞
    public static void setNewsGood(int newsId){
        SharedPreferences newsGoodSp = PublicInspectApp.getInstance().getSharedPreferences("newsSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor newsEditor = newsGoodSp.edit();
        // The key is the decimal id, the same text isSetNewsGood builds by concatenation; commit
        // writes synchronously before the count is touched.
        String key = String.format("%d", newsId);
        newsEditor.putBoolean(key, true);
        newsEditor.commit();

        //添加点赞之后，去数据库增加点赞数量
        //先获取当前点赞数
        int goodCountOld = getNewsGoodCount(newsId);
        //+1之后存入数据库
        goodCountOld++;
        //存入数据库
        updateNews(newsId, "goodCount", ""+goodCountOld);

    }

    //判断点赞
    public static boolean isSetNewsGood(int newsId){
        SharedPreferences newsGoodSp = PublicInspectApp.getInstance().getSharedPreferences("newsSP", Context.MODE_PRIVATE);
        // False for any id that setNewsGood has not marked.
        return newsGoodSp.getBoolean(""+newsId, false);
    }

    //根据服务器返回的time获取几分钟等
    public static String getNeedTime(String needTime){
        String result = needTime;

        SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try{

            //获取年月日时分秒
            int pos = needTime.indexOf("-");
            int needYear = TypeConvert.parseInt(needTime.substring(0, pos), 0);

            String temp = needTime.substring(pos+1);

            pos = temp.indexOf("-");
            int needMonth = TypeConvert.parseInt(temp.substring(0, pos), 0);

            temp = temp.substring(pos+1);
            pos = temp.indexOf(" ");
            int needDay = TypeConvert.parseInt(temp.substring(0, pos), 0);

            temp = temp.substring(pos+1);
            pos = temp.indexOf(":");
            int needHour = TypeConvert.parseInt(temp.substring(0, pos), 0);

            temp = temp.substring(pos+1);
            pos = temp.indexOf(":");
            int needMinute = TypeConvert.parseInt(temp.substring(0, pos), 0);
            //最后的秒没有后缀一起转
            int needSecond = TypeConvert.parseInt(temp.substring(pos+1), 0);

            //获取当前的时间
            Calendar c = Calendar.getInstance();
            // Fields are read in GMT+8 from the instant stored in SERVER_DATE; if SERVER_DATE is
            // null or cannot be parsed, parse throws and the input string is returned.
            c.setTimeZone(TimeZone.getTimeZone("GMT+8:00")); //与服务器时间一致
            java.util.Date serverDate = formate.parse(HomeNewsBO.SERVER_DATE);
            if(serverDate != null){
                c.setTime(serverDate);
            }


            int year = c.get(c.YEAR);
            int month = c.get(c.MONTH) + 1;
            int day = c.get(c.DAY_OF_MONTH);
            int hour = c.get(c.HOUR_OF_DAY);
            int minute = c.get(c.MINUTE);
            int second = c.get(c.SECOND);

            //年月日一样的时候，计算时间，这里假设需要时间都是今天的，如果不是，显示服务器时间什么什么
            if(needYear == year && needMonth == month && needDay == day){
                //计算小时
                if(needHour != hour){
                    // Only same-day times are rewritten, and other days keep the input text. The
                    // first field that differs decides the unit: a server time of 11:05:00 against
                    // 09:15:30 gives 2 hours, and against 11:03:50 it gives 2 minutes.
                    result = ""+(hour-needHour)+"个小时前";
                }else if(needMinute != minute){ //计算分钟
                    result = ""+(minute-needMinute)+"分钟前";
                }else if(needSecond == second || (second-needSecond) <= 10){ //计算秒 秒数上下10秒内算刚刚
                    // Within the same minute, a gap of at most 10 seconds counts as just now, for
                    // example a server time of 11:05:08 against 11:05:00.
                    result = "刚刚";
                }else{
                    // Example: a server time of 11:05:40 against 11:05:00 shows 40 seconds.
                    result = ""+(second-needSecond)+"秒前";
                }
            }

        }catch(Exception e){
            Logger.error(TAG, "getNeedTime", e);
            e.printStackTrace();
        }

        return result;
    }

    /**
     * In-memory read and like counts keyed by news id. Every get, create and put is done inside
     * synchronized (times), so writeTimesCache and updateTimes cannot drop each other's new
     * entries.
     */
    private static ConcurrentHashMap<Integer, NewsTimesPair> times = new ConcurrentHashMap<Integer, NewsTimesPair>();
    /**
     * 将列表中新闻的浏览和点赞次数写入缓存
     */
    public static void writeTimesCache(final List<HomeNewsBO> list){
        // The Thread object is passed to the app executor as a Runnable, so run() executes on a
        // pool thread and this Thread is never started itself.
        Thread updateTimes = new Thread(" update news scan and zan times"){
            @Override
            public void run() {
                if(list != null){
                    try {
                        for(HomeNewsBO homeNewsBO: list){
                            if(homeNewsBO != null){
                                // Entries are keyed by getViewsId, and both counts are overwritten
                                // with the item's values.
                                int id = homeNewsBO.getViewsId();
                                synchronized (times) {
                                    NewsTimesPair pair = times.get(id);
                                    if(pair == null){
                                        pair = new NewsTimesPair();
                                    }

                                    pair.scanTimes = homeNewsBO.getReadCount();
                                    pair.zanTimes = homeNewsBO.getGoodCount();

                                    times.put(id, pair);
                                }
                            }
                        }
                    }catch (Exception e){
                        // An exception ends the loop, so items after it are not cached.
                        Logger.error(TAG, "缓存新闻次数失败");
                    }

                }
            }
        };

        PublicInspectApp.getInstance().getExcutorService().execute(updateTimes);
    }

    public  static void updateTimes(int id, int type, int newsTimes){
        // Ids of 0 or below are ignored. type 0 sets the like count and type 1 sets the read
        // count; any other type still stores the pair, creating one with zero counts if none
        // exists.
        if(id > 0){
            synchronized (times) {
                NewsTimesPair temp = times.get(id);
                if(temp == null){
                    temp = new NewsTimesPair();
                }
                if(type == 0){
                    temp.zanTimes = newsTimes;
                }else if(type == 1){
                    temp.scanTimes = newsTimes;
                }
                times.put(id, temp);
            }
        }
    }

    public static ConcurrentHashMap<Integer, NewsTimesPair> getNewsTimes(){
        // Returns the live map rather than a copy, so readers see later updates.
        return times;
    }


    /**
     * 新闻浏览和点赞次数
     */
    public static class NewsTimesPair{
        /**
         * volatile so that counts written under the lock are visible to readers of getNewsTimes
         * that do not take the lock.
         */
        private volatile int scanTimes;
        private volatile int zanTimes;

        public int getScanTimes() {
            return scanTimes;
        }

        public void setScanTimes(int scanTimes) {
            this.scanTimes = scanTimes;
        }

        public int getZanTimes() {
            return zanTimes;
        }

        public void setZanTimes(int zanTimes) {
            this.zanTimes = zanTimes;
        }
    }

}
