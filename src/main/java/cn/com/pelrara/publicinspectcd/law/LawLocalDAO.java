/*
 * Reads and writes a local SQLite store of law categories (LawDicType) and law text rows
 * (LawDicItem), fetches the same data from a server or a JSON list endpoint, and turns it into
 * LawItemBO lists for a tree view and for keyword search. Category lists come from the local
 * table, with leaf flags set by setLeaf, or from the server, whose result is also copied into the
 * local table on the app's executor. Law text rows, sorted by article, clause and item codes, are
 * folded by buildContent into one LawItemBO per article whose name carries numbered labels built
 * by getItemName. Keyword searches filter items in memory, in parallel server tasks or through SQL
 * LIKE, and keep ancestor categories ahead of their matches. Cursors are closed in finally blocks;
 * most failures are logged through Logger and yield empty, partial or null results.
 */
package cn.com.pelrara.publicinspectcd.law;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.home.HomeNewsJsonBO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;
import cn.com.pelrara.publicinspectcd.util.netaccess.HttpClient;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 法律法规数据库访问
 */
public class LawLocalDAO{
    /**
     * Indexes 0 to 9 are looked up by digit value in getItemName; index 10 is placed between a
     * tens digit and a ones digit, and index 11 follows a hundreds digit.
     */
    private final static char NUMBER[] = {'\u96f6', '\u4e00', '\u4e8c', '\u4e09', '\u56db', '\u4e94', '\u516d', '\u4e03', '\u516b', '\u4e5d', '\u5341', '\u767e'};
    /**
     * Index 0 is the prefix every label starts with; buildContent uses index 1 as the suffix for
     * article labels, 2 for clause labels and 3 for item labels.
     */
    private final static String HEAD_TAIL[] = { "\u7b2c", "\u6761", "\u6b3e", "\u9879" };
    private static final String TABLE_LAWDICTYPE = "LawDicType";
    private static final String TABLE_LAWDICITEM = "LawDicItem";
    private static final String TAG = "[LawLocalDAO]";


    /**
     * 函数功能说明
     *
     * @param  whereStr 执行的查询字符串 查询法律法规类别
     *         【默认：" lawLevelID <= 4 and lawTypeCode is not null and
     * lawTypeName is not null】
     * @return ArrayList<LawItem> 法律法规种类的集合
     */
    public ArrayList<LawItemBO> getLawDicTypeList(String whereStr){
        SQLiteDatabase database = null;
        Cursor cursor = null;
        ArrayList<LawItemBO> lawItemList = new ArrayList<>();
        // Default filter: categories at level 4 or above in the tree (LawLevelID up to 4) that
        // have both a code and a name.
        String selection = "LawLevelID <= 4" +" and LawTypeCode is not null" + " and LawTypeName is not null ";
        // A non-empty whereStr replaces the default filter entirely rather than being ANDed with
        // it, so callers must repeat any level or null checks they still need.
        if(null != whereStr && !"".equals(whereStr)){
            selection = whereStr;
        }
        try{
            database = DBOpenHelper.getWritableDatabase();
            // Rows come back ordered by LawTypeCode, which is the order the list keeps.
            cursor = database.query(TABLE_LAWDICTYPE, new String[] {"LawTypeID",  // 法律、法规类别标识
                    "LawTypeCode",                                                        // 法律、法规类别编码
                    "LawTypeName",                                                        // 法律、法规类别名称
                    "SeniorID",                                                        // 上级标识
                    "LawLevelID"                                               // 类别等级
            }, selection, null, null,  null, "LawTypeCode");

            LawItemBO tempLawItem;
            while (cursor.moveToNext()){
                // The constructor receives LawTypeID, SeniorID, name and code in that order, then
                // true and the level column.
                tempLawItem = new LawItemBO(cursor.getString(0), cursor.getString(3),
                        cursor.getString(2), cursor.getString(1),true, cursor.getInt(4));
                lawItemList.add(tempLawItem);
            }

            // Leaf flags are set only after every row is loaded, using one pair of queries for the
            // whole list instead of one query per item.
            setLeaf(lawItemList);
        }catch (Exception ex){
            Logger.error(TAG, "[getEventTypeList]", ex);
        }finally{
            if(null != cursor)
                cursor.close();
        }
        // If an exception stops the loop, the rows read before it are still returned.
        return lawItemList;
    }

    /**
     * 函数功能说明 查询法律法规类别:
     *
     * @param  whereStr 执行的查询字符串
     *         【默认：" lawLevelID <= 4 and lawTypeCode is not null and
     * lawTypeName is not null】
     * @return ArrayList<LawItem> 法律法规种类的集合
     */
    public static ArrayList<LawItemBO> getLawDicTypeListFromServer(String whereStr){
        ArrayList<LawItemBO> boList = null;
        CommonResult commonRes;
        // A null whereStr is sent as an empty whereClause element; the text goes into the XML as
        // is.
        String whereClaue = (whereStr == null ? "" : whereStr);           // whereClaue :查询处理
        String lawLeverID = "4";                                            // lawLeverID : 来源标记
        StringBuilder requestXML = new StringBuilder();
        requestXML.append("<?xml version='1.0' encoding='gb2312'?><request><function name='getLawDicTypeList'/><params>");
        requestXML.append("<lawLevelID>").append(lawLeverID).append("</lawLevelID>");
        requestXML.append("<whereClause>").append(whereClaue).append("</whereClause>");
        requestXML.append("</params></request>");

        // An errorCode of 0 means success; any other code or a null result takes the logging
        // branch.
        commonRes = DataAccessFacade.getInstance().requestServer(requestXML.toString());
        if(null != commonRes && commonRes.getErrorCode() == 0){
            boList = (ArrayList<LawItemBO>)commonRes.getBoList("lawDicTypeListData");
            // The write runs on a background executor, so this method returns before the local
            // table is updated.
            writeLawTypeInDB(boList);
        }else{
            Logger.error(TAG, " 获取法律法规Type失败:" + commonRes);
        }
        // Null on failure; callers must check before iterating.
        return boList;
    }

    /**
     * 按分类查询法律法规列表
     * @return
     */
    public static ArrayList<LawItemBO> getChengduLawDicTypeListFromServer(){
        // Categories are appended in this fixed order; each call adds a level-1 header node
        // followed by that category's level-2 entries, so headers and their children stay
        // adjacent.
        ArrayList<LawItemBO> list = new ArrayList<>();

//        获取法律
        list.addAll(getChengduLawDicTypeListByClassID("02022601", "法律"));

//        获取行政法规
        list.addAll(getChengduLawDicTypeListByClassID("02022602", "行政法规"));

//        获取地方性行政法规
        list.addAll(getChengduLawDicTypeListByClassID("02022603", "地方性行政法规"));

//        获取部门规章
        list.addAll(getChengduLawDicTypeListByClassID("02022604", "部门规章"));

//        获取地方政府规章
        list.addAll(getChengduLawDicTypeListByClassID("02022605", "地方政府规章"));

//        获取规范性文件
        list.addAll(getChengduLawDicTypeListByClassID("02022606", "规范性文件"));

//        获取司法解释
        list.addAll(getChengduLawDicTypeListByClassID("02022607", "司法解释"));

//        获取文件解读
        list.addAll(getChengduLawDicTypeListByClassID("02022608", "文件解读"));

        // Nothing here catches exceptions, so a failed fetch or parse in any category stops the
        // whole list and propagates to the caller.
        return list;
    }


    /**
     * 查询某一分类下的法律法规列表
     */
    private static ArrayList<LawItemBO> getChengduLawDicTypeListByClassID(String classID, String name) {
        ArrayList<LawItemBO> list = new ArrayList<>();
        String url = "http://law-portal.example/data/json/news-list.jsp?classId="+classID;
        HttpClient httpClient = new HttpClient();
        // The classId query parameter selects which category's list the endpoint returns.
        String json = httpClient.get(SysConfig.getURL(url));

        HomeNewsJsonBO homeNewsJsonBO = new Gson().fromJson(json, HomeNewsJsonBO.class);

        // Header node: its ID is the class ID, so the level-2 entries below point back to it
        // through their parent ID.
        LawItemBO lawItemBO = new LawItemBO();
        lawItemBO.setId(classID);
        lawItemBO.setName(name);
        lawItemBO.setLevel(1);
        list.add(lawItemBO);

        // Each list entry becomes a leaf at level 2 whose parent ID is the class ID.
        for (HomeNewsJsonBO.DataListBean bean : homeNewsJsonBO.getDataList()) {
            LawItemBO lawItem = new LawItemBO();
            lawItem.setId(bean.getId());
            lawItem.setParentId(classID);
            // Titles can contain "&nbsp;" entities, which are removed from the display name.
            lawItem.setName(bean.getTitle().replaceAll("&nbsp;",""));
            lawItem.setLevel(2);
            lawItem.setLeaf(true);
            list.add(lawItem);
        }
        return list;
    }


    /**
     * 函数功能说明 将大类数据插入本地库:
     *
     * @param  boList void
     */
    private static synchronized void writeLawTypeInDB(ArrayList<LawItemBO> boList){
        final String sql = " insert into LawDicType(LawTypeID, LawTypeCode, LawTypeName, SeniorID, LawLevelID) values (?, ?, ?, ?, ?)";
        final String sqlDel = " delete from LawDicType where lawTypeid = ?";
        // The shared LawActivity.isSave flag is set on the first call, so later calls write
        // nothing while it stays true.
        if(!LawActivity.isSave){
            LawActivity.isSave = true;
            if(null != boList){
                final ArrayList<LawItemBO> mRes = new ArrayList<>();
                mRes.addAll(boList);
                Thread thr_updateLaw = new Thread(" update law"){
                    public void run(){
                        int count = boList.size();
                        LawItemBO temp;
                        ArrayList<Object[]> delArgsList = new ArrayList<>();
                        ArrayList<Object[]> insertArgsList = new ArrayList<>();

                        // Argument arrays are built before the database is opened; the i-th delete
                        // and the i-th insert refer to the same category ID.
                        for(int i = 0; i<count; i++){
                            temp = boList.get(i);
                            delArgsList.add(new Object[] { temp.getId() });
                            insertArgsList.add(new Object[] { temp.getId(), temp.getCode(), temp.getName(),
                                    temp.getParentId(), temp.getLevel() });
                        }

                        // 获取数据库
                        SQLiteDatabase  database = DBOpenHelper.getWritableDatabase();
                        try{
                            // All deletes run before all inserts inside one transaction, so each
                            // category row is replaced rather than duplicated.
                            database.beginTransaction();
                            for(int i=0; i<delArgsList.size(); i++){
                                database.execSQL(sqlDel, delArgsList.get(i));
                            }
                            for(int i=0; i<insertArgsList.size(); i++){
                                database.execSQL(sql, insertArgsList.get(i));
                            }
                            // Reached only if every statement succeeded; otherwise endTransaction
                            // below rolls the whole batch back.
                            database.setTransactionSuccessful();
                        }catch (Exception e){
                            Logger.error(TAG,"保存在线法规数据到本地失败",e);
                        }finally{
                            // inTransaction guards against calling endTransaction when
                            // beginTransaction itself threw.
                            if(database.inTransaction()){
                                database.endTransaction();
                            }
                            if(null != database && database.isOpen()){
                                database.close();
                            }
                        }
                    }
                };
                // The executor calls the Thread object's run method on one of its pool threads;
                // the name given to the Thread is not applied to that pool thread.
                PublicInspectApp.getInstance().getExcutorService().execute(thr_updateLaw);
            }
        }
    }


    /**
     * 函数功能说明 查询父节点
     *
     * @param bo
     * @return LawItem
     */
    public LawItemBO getParent(LawItemBO bo){
        LawItemBO parentBo = null;
        // Parsing happens outside the try block, so a null or non-numeric parent ID throws
        // NumberFormatException to the caller instead of returning null.
        int parentId = Integer.parseInt(bo.getParentId());
        String selection = " LawTypeID = " + parentId;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try{
            database = DBOpenHelper.getWritableDatabase();
            cursor = database.query(TABLE_LAWDICTYPE, new String[] {"LawTypeID",                     // 法律、法规类别标识
                    "LawTypeCode",                                                    // 法律、法规类别编码
                    "LawTypeName",                                                    // 法律、法规类别名称
                    "SeniorID",                                                // 上级标识
                    "LawLevelID"                                               // 类别等级
            }, selection, null, null,  null, "LawTypeCode");

            // Only the first matching row is used; LawTypeID is expected to identify one category.
            if(cursor.moveToNext()){
                parentBo = new LawItemBO(cursor.getString(0), cursor.getString(3), cursor.getString(2), cursor
                        .getString(1), true, cursor.getInt(4));
            }
        }catch (Exception ex){
            Logger.error(TAG, "[getParent]", ex);
        }finally{
            if(null != cursor)
                cursor.close();
        }
        // Null when no category has that ID or when the query fails.
        return parentBo;
    }

    /**
     * 函数功能说明 获取孩子节点：法律法规大类接口：
     *
     * @param  bo
     * @param  childList void
     */
    public void getChildListFromDicType(LawItemBO bo, ArrayList<LawItemBO> childList){
        // The result is delivered by refilling the caller's list, so any previous contents are
        // discarded first.
        childList.clear();
        SQLiteDatabase database = null;
        int id = -1;
        try{
            // A non-numeric ID leaves id at -1, which only matches rows whose SeniorID is -1.
            id = Integer.parseInt(bo.getId());
        }catch (Exception ex){
            // 非数字ID时按 -1 查询
        }

        // The selection is built from an int, so only a number is placed into the SQL text.
        String selection = " SeniorID = " + id;
        Cursor cursor = null;
        try{
            database = DBOpenHelper.getWritableDatabase();
            cursor = database.query(TABLE_LAWDICTYPE, new String[] {"LawTypeID",                     // 法律、法规类别标识
                    "LawTypeCode",                                                    // 法律、法规类别编码
                    "LawTypeName",                                                    // 法律、法规类别名称
                    "SeniorID",                                                // 上级标识
                    "LawLevelID"                                               // 类别等级
            }, selection, null, null,  null, "LawTypeCode");

            LawItemBO tempLawItem;
            // Children are added in LawTypeCode order with the same column mapping as
            // getLawDicTypeList.
            while (cursor.moveToNext()){
                tempLawItem = new LawItemBO(cursor.getString(0), cursor.getString(3),
                        cursor.getString(2), cursor.getString(1),true, cursor.getInt(4));
                childList.add(tempLawItem);
            }

        }catch (Exception ex){
            Logger.error(TAG, "[getChildList]", ex);
        }finally{
            if(null != cursor)
                cursor.close();
        }

    }

    /**
     * 函数功能说明 获取孩子节点：法律法规详细接口：
     *
     * @param bo
     * @param childList void
     */
    public void getChildListFromDicItem(LawItemBO bo, ArrayList<LawItemBO> childList){
        // Same flow as getChildListFromDicType, but reads the LawDicItem table.
        childList.clear();
        SQLiteDatabase database = null;
        int id = -1;
        try{
            id = Integer.parseInt(bo.getId());
        }catch (Exception ex){
            // 非数字ID时按 -1 查询
        }

        // A non-numeric ID falls back to -1, as in getChildListFromDicType.
        String selection = " SeniorID = " + id;
        Cursor cursor = null;
        try{
            database = DBOpenHelper.getWritableDatabase();
            cursor = database.query(TABLE_LAWDICITEM, new String[] {"LawTypeID",                     // 法律、法规ID
                    "LawTypeCode",                                                    // 法律、法规类别编码
                    "LawTypeName",                                                    // 法律、法规类别名称
                    "SeniorID",                                                // 上级标识
                    "LawLevelID"                                               // 类别等级
            }, selection, null, null,  null, "LawTypeCode");

            LawItemBO tempLawItem;
            while (cursor.moveToNext()){
                tempLawItem = new LawItemBO(cursor.getString(0), cursor.getString(3),
                        cursor.getString(2), cursor.getString(1),true, cursor.getInt(4));
                childList.add(tempLawItem);
            }

        }catch (Exception ex){
            Logger.error(TAG, "[getChildList]", ex);
        }finally{
            if(null != cursor)
                cursor.close();
        }

    }

    /**
     * 函数功能说明 根据是否存在下级数据设置叶子节点标记
     *
     * @param  lawItems void
     */
    public void setLeaf(ArrayList<LawItemBO> lawItems){
        int size = lawItems.size();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        LawItemBO temp;
        // First query: IDs of level-4 categories that have at least one row in LawDicItem.
        String sld = "select distinct a.LawTypeID from LawDicType a,LawDicItem b where a.LawTypeID = b.LawTypeID and a.LawLevelID = 4";
        // Second query: IDs of categories above level 4 that are the SeniorID of some other
        // category.
        String str = "select distinct a.LawTypeID from LawDicType a,LawDicType b where a.LawTypeID = b.SeniorID and a.LawLevelID < 4";
        Set<String> set = new HashSet<>();
        String sqls[] = { sld, str };
        boolean flag = true;
        try{
            if(flag || !database.isOpen()){
                database = DBOpenHelper.getWritableDatabase();
            }
            for(int j = 0; j < sqls.length; j++){
                // IDs from both queries are merged into one set before any item is examined.
                cursor = database.rawQuery(sqls[ j ], null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    set.add(cursor.getString(0));
                    cursor.moveToNext();
                }
                cursor.close();
                flag =false;
            }
            cursor = null;

            for(int i = 0; i < size; i++){
                temp = lawItems.get(i);
                // An item becomes a non-leaf only if its ID is in the set and its level is below
                // 4; for example an ID found by the first query at level 4 still takes the else
                // branch and stays a leaf.
                if(set.contains(temp.getId()) && temp.getLevel() < 4){
                    temp.setLeaf(false);
                }else{
                    temp.setLeaf(true);
                }
            }
        }catch (Exception ex){
            Logger.error(TAG, "[getEventTypeList]", ex);
        }finally{
            if(null != cursor){
                cursor.close();
            }
        }
    }

    public ArrayList<LawItemBO> searchByKeyWord(String keyWord, String lawName){
        ArrayList<LawItemBO> result = new ArrayList<>();
        // Only level-4 categories are searched, each loaded from the local item table.
        ArrayList<LawItemBO> lawList = getLawDicTypeList("LawLevelID = 4");
        for(LawItemBO lawBo : lawList){
            // With a non-empty lawName, every category whose name differs is skipped.
            if(lawName != null && !"".equals(lawName) && !lawName.equals(lawBo.getName()))
                continue;
            ArrayList<LawItemBO> list = getLawDicItemList(lawBo);
            Boolean isAdd = false;
            int childCount = 0;
            // Example: items "a X", "b" and "c X" with keyword "X" add the category once, then
            // items a and c, giving a child count of 2.
            for(LawItemBO itemBO : list){
                String content = itemBO.getName();
                if(content.contains(keyWord)){
                    if(!isAdd){
                        result.add(lawBo);
                        isAdd = true;
                    }

                    result.add(itemBO);
                    childCount++;
                }
            }
            // The count is stored even when it is 0, resetting any earlier search count on the
            // category.
            lawBo.setSearchChildCount(childCount);
            // Once the named law has been processed no further category can match, so the loop
            // stops.
            if(lawName != null && lawName.equals(lawBo.getName()))
                break;
        }
        return result;
    }

    /**
     * 搜索外网
     *
     * @param keyWord
     * @param lawName
     * @return
     */
    public List<LawItemBO> searchByKeyWordFromServer(final String keyWord, final String lawName){
        // Tasks add to this list concurrently; each add is synchronized on its own, so entries
        // from different laws can interleave in completion order.
        final List<LawItemBO> result = Collections.synchronizedList(new ArrayList<LawItemBO>());
        ArrayList<LawItemBO> lawList = getLawDicTypeList("LawLevelID = 4");
        List<Callable<String>> list = new ArrayList<>();
        ExecutorService temp = PublicInspectApp.getInstance().getExcutorService();
        for(final LawItemBO lawBo : lawList){
            if(lawName != null && !"".equals(lawName) && !lawName.equals(lawBo.getName()))
                continue;
            // One task per category; each fetches that category's text from the server and filters
            // it by keyword.
            list.add(new Callable<String>() {

                @Override
                public String call() throws Exception {
                    ArrayList<LawItemBO> list = getLawDicItemListFromServer(lawBo);
                    Boolean isAdd = false;
                    int childCount = 0;
                    for(LawItemBO itemBO : list){
                        String content = itemBO.getName();
                        if(content.contains(keyWord)){
                            if(!isAdd){
                                result.add(lawBo);
                                isAdd = true;
                            }

                            result.add(itemBO);
                            childCount++;
                        }
                    }
                    // The count is written on the shared category object from the task's thread.
                    lawBo.setSearchChildCount(childCount);
                    return "";
                }
            });
            // Stops creating tasks after the named law, mirroring searchByKeyWord.
            if(lawName != null && lawName.equals(lawBo.getName()))
                break;
        }
        try{
            // invokeAll waits up to 50 seconds and cancels tasks still running at the timeout;
            // exceptions thrown inside tasks stay in the returned futures, which are not examined.
            temp.invokeAll(list, 50, TimeUnit.SECONDS);
        }catch (InterruptedException e){
            e.printStackTrace();
            // On interruption any partial matches are discarded and an empty list is returned.
            result.clear();
        }
        return result;
    }

    public ArrayList<LawItemBO> getLawDicItemList(LawItemBO lawItem){

        SQLiteDatabase database = null;
        Cursor cursor = null;
        ArrayList<LawContentBO> lawContentList = new ArrayList<>();
        ArrayList<LawItemBO> lawItemBOList = null;
        try{
            database = DBOpenHelper.getWritableDatabase();
            if(null != lawItem){
                // Items at level 4 or above use their own ID as the LawTypeID; deeper items use
                // their parent ID, so opening an article lists its law's whole text.
                if(lawItem.getLevel() <= 4){
                    // Rows lacking an article, clause or item code are excluded, every row gets
                    // the constant level 5, and the sort order groups rows by article and clause
                    // as buildContent requires.
                    cursor = database.query(TABLE_LAWDICITEM, new String[] {"LawItemID",              // 法律、法规内容ID
                            "LawTypeID",                                                   // 法律、法规类别入外键
                            "ArticleCode",                                                 // 条编码
                            "ArticleContent",                                              // 条名称
                            "ClauseCode",                                                  // 款编码
                            "ClauseContent",                                               // 款名称
                            "ItemCode",                                                    // 项编码
                            "ItemContent",                                                 // 项名称
                            "5 as LawLevelID"                                              // 类别级别
                    }, "LawTypeID = ? and ArticleCode is not null and ClauseCode is not null and ItemCode is not null",
                            new String[] { lawItem.getId() },  null, null, "LawTypeID, ArticleCode, ClauseCode, ItemCode");

                }else{
                    cursor = database.query(TABLE_LAWDICITEM, new String[] {"LawItemID",              // 法律、法规内容ID
                            "LawTypeID",                                                   // 法律、法规类别入外键
                            "ArticleCode",                                                 // 条编码
                            "ArticleContent",                                              // 条名称
                            "ClauseCode",                                                  // 款编码
                            "ClauseContent",                                               // 款名称
                            "ItemCode",                                                    // 项编码
                            "ItemContent",                                                 // 项名称
                            "5 as LawLevelID"
                    }, "LawTypeID = ? and ArticleCode is not null and ClauseCode is not null and ItemCode is not null",
                            new String[] { lawItem.getParentId() },  null, null, "LawTypeID, ArticleCode, ClauseCode, ItemCode");
                }
                LawContentBO tempLawContentBO;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    tempLawContentBO = new LawContentBO(cursor.getInt(0), cursor.getInt(1),
                            cursor.getString(2), cursor.getString(3), cursor.getString(4),
                            cursor.getString(5), cursor.getString(6), cursor.getString(7),
                            cursor.getInt(8));
                    lawContentList.add(tempLawContentBO);
                    cursor.moveToNext();
                }
                Log.i(TAG, "getLawDicItemList:cursor:" + cursor.getCount());
                cursor.close();
                // Folds the rows into one item per article.
                lawItemBOList = buildContent(lawContentList);
            }
        }catch (Exception ex){
            Logger.error(TAG, "[getEventTypeList]", ex);
        }finally{
            if(null != cursor){
                cursor.close();
            }
        }
        // Null when lawItem is null or the query fails; an empty table yields an empty list.
        return lawItemBOList;
    }

    public ArrayList<LawItemBO> getLawDicItemListFromServer(LawItemBO lawItem){
        ArrayList<LawItemBO> boList = null;

        CommonResult commonRes;
        StringBuilder requestXML = new StringBuilder();
        String lawLevelID;
        // Same ID choice as getLawDicItemList: own ID at level 4 or above, parent ID below.
        if(lawItem.getLevel() <= 4){
            lawLevelID = lawItem.getId();
        }else{
            lawLevelID = lawItem.getParentId();
        }
        requestXML.append("<?xml version='1.0' encoding='gb2312'?><request><function name='getLawDicItemList'/><params>");
        // The item's level goes in lawLevelID and the chosen ID in itemID; the falgID and
        // defaultLevID values are fixed.
        requestXML.append("<lawLevelID>").append(lawItem.getLevel()).append("</lawLevelID>");
        requestXML.append("<itemID>").append(lawLevelID).append("</itemID>");
        requestXML.append("<falgID>").append(4).append("</falgID>");
        requestXML.append("<defaultLevID>").append(5).append("</defaultLevID>");
        requestXML.append("</params></request>");

        commonRes = DataAccessFacade.getInstance().requestServer(requestXML.toString());
        if(null != commonRes && commonRes.getErrorCode() == 0){
            ArrayList<LawContentBO> contentList = (ArrayList<LawContentBO>)commonRes.getBoList("lawDicItemListData");
            // buildContent returns an empty list when the server sends no content.
            boList = buildContent(contentList);
        }else{
            Logger.error(TAG, "获取法律法规内容 失败 ，id 为:" + lawItem.getId() + " " + commonRes);
        }
        // Null when the request fails or returns a non-zero error code.
        return boList;
    }

    /**
     * 保存法律内容到本地库
     *
     * @param
     * @return void
     */
    @SuppressWarnings("unused")
    private void writeLawItemInDB(ArrayList<LawContentBO> lawContent, LawItemBO lawItem, int defaultLevel){

        final String sql = " insert into LawDicItem(LawItemID,LawTypeID,ArticleCode," +
                "ArticleContent,ClauseCode,ClauseContent,ItemCode,ItemContent,LawLevelID)" +
                "values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
        final String sqlDel = " delete from LawDicItem where LawTypeID = ?";

        final ArrayList<LawContentBO> mRes = new ArrayList<LawContentBO>();
        // The rows are copied before the thread starts, so the caller's list can change afterwards
        // without affecting what is written.
        mRes.addAll(lawContent);
        Thread thr_updateLawItem = new Thread("update lawItem" + lawItem.getName() + " id" + lawItem.getId()){
            public void run(){
                int count = mRes.size();
                ArrayList<Object[]> insertArgsList = new ArrayList<Object[]>();

                for(int i = 0; i < count; i++){
                    LawContentBO temp = mRes.get(i);
                    // Every row is stored under lawItem's ID as LawTypeID and with defaultLevel,
                    // whatever values the content objects carry.
                    insertArgsList.add(new Object[] { temp.getLawItemID(), lawItem.getId(),
                            temp.getArticleCode(), temp.getArticleContent(),
                            temp.getClauseCode(), temp.getClauseContent(),
                            temp.getItemCode(), temp.getItemContent(), defaultLevel });
                }

                // 获取数据库
                SQLiteDatabase database = DBOpenHelper.getWritableDatabase();
                try{
                    database.beginTransaction();
                    // All rows of this law are deleted first, so the insert loop replaces the
                    // law's entire text.
                    database.execSQL(sqlDel, new Object[] { lawItem.getId() });
                    for(int i = 0; i < insertArgsList.size(); i++){
                        database.execSQL(sql, insertArgsList.get(i));
                    }
                    database.setTransactionSuccessful();
                    database.endTransaction();
                }catch (Exception e){
                    Logger.error(TAG, "保存在线法规数据到本地失败", e);
                }finally{
                    if(null != database && database.isOpen()){
                        database.close();
                    }
                }
            }

        };
        // 保存数据到本地库 开线程
        PublicInspectApp.getInstance().getExcutorService().execute(thr_updateLawItem);
    }

    /**
     * 创建法律法规内容List
     *
     * @param lawContentList
     * @return ArrayList<LawItem> void
     */
    private ArrayList<LawItemBO> buildContent(ArrayList<LawContentBO> lawContentList){
        // Expects rows sorted by article, then clause, then item code; each new article code
        // starts a new item and later rows of the same article are appended to it.
        ArrayList<LawItemBO> lawItemBOList = new ArrayList<LawItemBO>();

        // Null or empty input yields an empty list, never null.
        if(lawContentList == null || lawContentList.isEmpty()){
            return lawItemBOList;
        }

        int lawContentListSize = lawContentList.size();

        // Running counters that number articles, clauses within the current article and items
        // within the current clause; the temp codes hold the last code seen at each level.
        int articleNum = 0;
        int clauseNum = 0;
        int itemNum = 0;
        String tempArticleCode = null;
        String tempClauseCode = null;
        String tempItemCode = null;
        String temp;
        LawContentBO tempLawContentBO;
        // Example: rows (A1,C1,I1), (A1,C1,I2), (A1,C2,I1), (A2,C1,I1) give article 1 with clause
        // 1, items 1 and 2, then clause 2 with item 1, followed by a second entry for article 2
        // with clause 1 and item 1.
        for(int i = 0; i < lawContentListSize; i++){
            tempLawContentBO = lawContentList.get(i);
            // The first row always starts an entry; each part is labelled only when its content is
            // non-empty.
            if(lawItemBOList.isEmpty()){
                StringBuffer buffer = new StringBuffer();
                temp = tempLawContentBO.getArticleContent();
                if(temp != null && !temp.equals("")){
                    articleNum = 1;
                    buffer.append(getItemName(articleNum, HEAD_TAIL[ 0 ], HEAD_TAIL[ 1 ]));
                    buffer.append(' ');
                    buffer.append(temp);
                    tempArticleCode = tempLawContentBO.getArticleCode();
                }
                temp = tempLawContentBO.getClauseContent();
                if(temp != null && !temp.equals("")){
                    clauseNum = 1;
                    buffer.append(getItemName(clauseNum, HEAD_TAIL[ 0 ], HEAD_TAIL[ 2 ]));
                    buffer.append(' ');
                    buffer.append(temp);
                    tempClauseCode = tempLawContentBO.getClauseCode();
                }
                temp = tempLawContentBO.getItemContent();
                if(temp != null && !temp.equals("")){
                    itemNum = 1;
                    buffer.append(getItemName(itemNum, HEAD_TAIL[ 0 ], HEAD_TAIL[ 3 ]));
                    buffer.append(' ');
                    buffer.append(temp);
                    tempItemCode = tempLawContentBO.getItemCode();
                }
                buffer.append('\n');
                // The new entry uses the row's LawItemID and LawTypeID as strings and the article
                // code as its code.
                LawItemBO tempLawItemBO = new LawItemBO("" + tempLawContentBO.getLawItemID(),
                        "" + tempLawContentBO.getLawTypeID(), buffer.toString(),
                        tempLawContentBO.getArticleCode(), false, tempLawContentBO.getLawLevelID());

                tempLawItemBO.setLeaf(true);
                lawItemBOList.add(tempLawItemBO);

            }else{
                LawItemBO bo = lawItemBOList.get(lawItemBOList.size()-1);
                StringBuffer buffer = new StringBuffer();
                // Same article code as the previous row, so text is appended to the last entry
                // rather than starting a new one.
                if(tempLawContentBO.getArticleCode().equals(tempArticleCode)){

                    if(tempLawContentBO.getClauseCode().equals(tempClauseCode)){

                        // A row repeating the previous clause and item codes appends nothing, so
                        // duplicate rows do not repeat text.
                        if(!tempLawContentBO.getItemCode().equals(tempItemCode)){
                            itemNum = itemNum + 1;
                            buffer.append(getItemName(itemNum, HEAD_TAIL[ 0 ], HEAD_TAIL[ 3 ]));
                            buffer.append(' ');
                            buffer.append(tempLawContentBO.getItemContent());
                            buffer.append('\n');
                            tempItemCode = tempLawContentBO.getItemCode();
                        }

                    }else{

                        // New clause within the same article: clause number increments and the
                        // item number restarts at 1 when the row has item text.
                        clauseNum = clauseNum + 1;
                        buffer.append(getItemName(clauseNum, HEAD_TAIL[ 0 ], HEAD_TAIL[ 2 ]));
                        buffer.append(' ');
                        buffer.append(tempLawContentBO.getClauseContent());
                        tempClauseCode = tempLawContentBO.getClauseCode();
                        temp = tempLawContentBO.getItemContent();
                        if(temp != null && !temp.equals("")){
                            itemNum = 1;
                            buffer.append(getItemName(itemNum, HEAD_TAIL[ 0 ], HEAD_TAIL[ 3 ]));
                            buffer.append(' ');
                            buffer.append(tempLawContentBO.getItemContent());
                            buffer.append('\n');
                            tempItemCode = tempLawContentBO.getItemCode();
                        }
                    }
                    // The last entry is the current article's entry, since a new entry is only
                    // added on a change of article code.
                    LawItemBO tempLawItemBO = lawItemBOList.get(lawItemBOList.size() - 1);
                    tempLawItemBO.setName(tempLawItemBO.getName() + buffer.toString());
                }else{
                    // New article code: article number increments, and clause and item numbers
                    // restart at 1 for the parts that have text.
                    articleNum = articleNum + 1;
                    temp = tempLawContentBO.getArticleContent();
                    buffer.append(getItemName(articleNum, HEAD_TAIL[ 0 ], HEAD_TAIL[ 1 ]));
                    buffer.append(' ');
                    buffer.append(temp);
                    tempArticleCode = tempLawContentBO.getArticleCode();
                    temp = tempLawContentBO.getClauseContent();
                    if(temp != null && !temp.equals("")){
                        clauseNum = 1;
                        buffer.append(getItemName(clauseNum, HEAD_TAIL[ 0 ], HEAD_TAIL[ 2 ]));
                        buffer.append(' ');
                        buffer.append(temp);
                        tempClauseCode = tempLawContentBO.getClauseCode();
                    }
                    temp = tempLawContentBO.getItemContent();

                    if(temp != null && !temp.equals("")){
                        itemNum = 1;
                        buffer.append(getItemName(itemNum, HEAD_TAIL[ 0 ], HEAD_TAIL[ 3 ]));
                        buffer.append(' ');
                        buffer.append(temp);
                        buffer.append('\n');
                        tempItemCode =tempLawContentBO.getItemCode();
                    }
                    LawItemBO tempLawItemBO = new LawItemBO("" + tempLawContentBO.getLawItemID(),
                            "" + tempLawContentBO.getLawTypeID(), buffer.toString(),tempLawContentBO.getArticleCode(),
                            false, tempLawContentBO.getLawLevelID());
                    tempLawItemBO.setLeaf(true);
                    lawItemBOList.add(tempLawItemBO);
                }
            }
        }
        Log.i(TAG, "buildContent:lawItemBOList:" + lawItemBOList.size());
        return lawItemBOList;
    }

    private static String getItemName(int itemNum, String head, String tail){
        // Builds head + number + tail, with the number written from NUMBER entries.
        String num = "";
        // Values up to 10 use one entry, e.g. 7 gives NUMBER[7] and 10 gives NUMBER[10].
        if(itemNum <= 10){
            num = head + NUMBER[ itemNum ] + tail;
        }else if(itemNum > 10 && itemNum < 20){
            num = head + NUMBER[ 10 ] + NUMBER[ itemNum % 10 ] + tail;
        }else if(itemNum > 10 && itemNum < 100 && (itemNum % 10 == 0)){
            num = head + NUMBER[ itemNum / 10 ] + NUMBER[ 10 ] + tail;
        }else if(itemNum > 10 && itemNum < 100 && (itemNum % 10 != 0)){
            num = head + NUMBER[ itemNum / 10 ] + NUMBER[ 10 ] + NUMBER[ itemNum % 10 ] + tail;
        }else if(itemNum >= 100 && itemNum < 1000 && (itemNum % 100) < 10){
            num =
                    head + NUMBER[ itemNum / 100 ] + NUMBER[ 11 ]
                            + (itemNum % 100 == 0 ? "" : "" + NUMBER[ 0 ] + NUMBER[ itemNum % 10 ])
                            + tail;
        }else if(itemNum >= 100 && itemNum < 1000){
            num =
                    head + NUMBER[ itemNum / 100 ] + NUMBER[ 11 ] + NUMBER[ (itemNum % 100) / 10 ] + NUMBER[ 10 ]
                            + (itemNum % 10 == 0 ? "" : String.valueOf(NUMBER[ itemNum % 10 ])) + tail;
        }
        // Values of 1000 or more match no branch and return an empty string without head or tail.
        return num;
    }

    public ArrayList<LawItemBO> loadLawDicTypeByKeyword(ArrayList<LawItemBO> lawItemBOList, String keyword){
        ArrayList<LawItemBO> result = new ArrayList<LawItemBO>();
        // A null or empty keyword or list returns an empty list.
        if(keyword == null || keyword.equals("") || lawItemBOList == null
                || lawItemBOList.isEmpty()){
            return result;
        }

        int size = lawItemBOList.size();
        LawItemBO temp;
        Set<String> ids = new HashSet<String>();
        // Walks backwards, relying on parents preceding their children in the list, so a match is
        // seen before its ancestors and can record its parent ID for them to be picked up.
        label:
        for(int i = size - 1; i >= 0; i--){
            temp = lawItemBOList.get(i);
            // A match is added collapsed and its parent ID is remembered.
            if(temp.getName().contains(keyword) ){
                temp.setExpanded(false);
                result.add(temp);
                ids.add(temp.getParentId());
            }else{
                // A non-matching item is kept, expanded, only if a kept descendant recorded its
                // ID; its own parent ID is then recorded so the chain continues upward. Example:
                // A(1), B(2, parent 1), C(3, parent 2, matches) keeps C, then B, then A.
                Iterator<String> iterator = ids.iterator();
                String id;
                while (iterator.hasNext()){
                    id = iterator.next();
                    if(id.equals(temp.getId())){
                        temp.setExpanded(true);
                        result.add(temp);
                        ids.add(temp.getParentId());
                        continue label;
                    }
                }
            }
        }
        // The backward walk collected items in reverse, so reversing restores the original
        // top-down order.
        result = reverseLawItems(result);
        return result;
    }

    /**
     * 函数功能说明 反转list:
     *
     * @param  lawItems
     * @return ArrayList<LawItem>
     */
    private ArrayList<LawItemBO> reverseLawItems(ArrayList<LawItemBO> lawItems){
        // Builds a new list in reverse order; null input yields a new empty list, while an empty
        // input is returned as the same instance.
        ArrayList<LawItemBO> tempList = lawItems;
        if(lawItems == null){
            tempList = new ArrayList<LawItemBO>();
        }else{
            if(lawItems.isEmpty()){ return tempList; }
            int size = lawItems.size();
            tempList = new ArrayList<LawItemBO>();
            for(int i = size - 1; i > -1; i--){
                tempList.add(lawItems.get(i));
            }
        }
        return tempList;
    }

    public ArrayList<LawItemBO> loadLawDicItemByKeyword(ArrayList<LawItemBO> lawItemBOList, String keyword){

        SQLiteDatabase database = null;
        Cursor cursor = null;
        ArrayList<LawItemBO> result = null;
        // Unlike loadLawDicTypeByKeyword, empty input returns null rather than an empty list.
        if(keyword == null || keyword.equals("") || lawItemBOList == null
                || lawItemBOList.isEmpty()){
            return result;
        }
        result = new ArrayList<LawItemBO>();
        int size = lawItemBOList.size();
        LawItemBO temp;
        Set<String> ids = new HashSet<String>();
        ArrayList<LawItemBO> lawDicItemList = new ArrayList<LawItemBO>();
        try{
            database = DBOpenHelper.getWritableDatabase();
            // Finds each distinct (article code, law type) pair where the keyword appears in the
            // article, clause or item text; the keyword is bound three times as a parameter.
            String sql =
                    "select distinct ArticleCode, LawTypeID from LawDicItem  where ArticleContent like '%' || ? || '%' " +
                            "or ClauseContent like '%' || ? || '%' or ItemContent like '%' || ? || '%' order by LawTypeID, ArticleCode, ClauseCode, ItemCode";
            cursor = database.rawQuery(sql, new String[] { keyword, keyword, keyword });
            Log.i(TAG, "loadLawDicItemByKeyword:cursor:" + cursor.getCount());
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                // ids starts with the law type IDs that have matching text; each pair is also kept
                // to build its article text later.
                ids.add("" + cursor.getInt(1));
                temp = new LawItemBO();
                temp.setCode(cursor.getString(0));
                temp.setParentId("" + cursor.getInt(1));
                lawDicItemList.add(temp);
                cursor.moveToNext();
            }

            cursor.close();

            // Backward walk as in loadLawDicTypeByKeyword: an item whose ID is in ids is kept
            // collapsed, and adding its parent ID lets its ancestors met later in the walk be kept
            // too.
            label:
            for(int i = size - 1; i >= 0; i--){
                temp = lawItemBOList.get(i);
                if(!ids.contains(temp.getId())){
                    Iterator<String> iterator = ids.iterator();
                    String id;
                    while (iterator.hasNext()){
                        id = iterator.next();
                        if(id.equals(temp.getId())){
                            temp.setExpanded(true);
                            result.add(temp);
                            ids.add(temp.getParentId());
                            continue label;
                        }
                    }
                }else{
                    temp.setExpanded(false);
                    result.add(temp);
                    ids.add(temp.getParentId());
                }
            }
            // Restores top-down order before the article items are placed under their laws.
            result = reverseLawItems(result);
            LawItemBO lawDicItem;
            LawItemBO temp1;
            int resultSize;
            // For each matched article, the full article text is built and inserted right after
            // the result whose ID equals the article item's parent ID; articles with no such entry
            // are dropped.
            for(int k = 0; k < lawDicItemList.size(); k++){
                lawDicItem = lawDicItemList.get(k);
                temp1 = getLawDicItem(lawDicItem);
                if(temp1 == null){
                    continue;
                }
                resultSize = result.size();
                for(int i = 0; i < resultSize; i++){
                    if(!result.get(i).getId().equals(temp1.getParentId())){
                        continue;
                    }else{
                        // Inserting at i + 1 means a later article for the same law lands ahead of
                        // the ones inserted before it.
                        result.add(i + 1,temp1);
                        break;
                    }
                }
            }
        }catch (Exception ex){
            Logger.error(TAG, "[getEventTypeList]", ex);
        }finally{
            if(null != cursor){
                cursor.close();
            }
        }
        return result;
    }

    public LawItemBO getLawDicItem(LawItemBO lawItem){

        SQLiteDatabase database = null;
        Cursor cursor = null;
        ArrayList<LawContentBO> lawContentList = new ArrayList<LawContentBO>();
        LawItemBO lawItemBO = null;
        try{
            database = DBOpenHelper.getWritableDatabase();
            if(null != lawItem){
                // Loads every row of one article, matched by article code and law type ID, in
                // clause and item order.
                cursor = database.query(TABLE_LAWDICITEM, new String[] {"LawItemID", // 法律、法规内容ID
                        "LawTypeID",                                                   // 法律、法规类别入外键
                        "ArticleCode",                                                 // 条编码
                        "ArticleContent",                                              // 条名称
                        "ClauseCode",                                                  // 款编码
                        "ClauseContent",                                               // 款名称
                        "ItemCode",                                                    // 项编码
                        "ItemContent",                                                 // 项名称
                        "5 as LawLevelID"                                              // 类别级别
                }, "ArticleCode = ? and LawTypeID = ? and ArticleCode is not null and ClauseCode is not null and ItemCode is not null",
                        new String[] { lawItem.getCode(),lawItem.getParentId() },  null, null, "ArticleCode, ClauseCode, ItemCode");

                LawContentBO tempLawContentBO;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    tempLawContentBO = new LawContentBO(cursor.getInt(0), cursor.getInt(1),
                            cursor.getString(2), cursor.getString(3), cursor.getString(4),
                            cursor.getString(5), cursor.getString(6), cursor.getString(7),
                            cursor.getInt(8));
                    lawContentList.add(tempLawContentBO);
                    cursor.moveToNext();
                }

                cursor.close();
                // All rows share one article code, so buildContent returns a single entry; with no
                // rows get(0) throws, which is caught below and leaves the result null.
                lawItemBO = buildContent(lawContentList).get(0);
            }
        }catch (Exception ex){
            Logger.error(TAG, "[getEventTypeList]", ex);
        }finally{
            if(null != cursor){
                cursor.close();
            }
        }
        return lawItemBO;
    }

    public void queryCount(){
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try{
            database = DBOpenHelper.getWritableDatabase();
            // Runs a count(1) query on each table and reads the single value row.
            cursor = database.query(TABLE_LAWDICITEM, new String[] { "count(1)" }, null,
                    null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();

            database = DBOpenHelper.getWritableDatabase();
            cursor = database.query(TABLE_LAWDICTYPE, new String[] { "count(1)" }, null,
                    null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                cursor.getInt(0);
                cursor.moveToNext();
            }

            cursor.close();
        }catch (Exception ex){
            Logger.error(TAG, "[getEventTypeList]", ex);
        }finally{
            if(null != cursor){
                cursor.close();
            }
        }
    }
}
