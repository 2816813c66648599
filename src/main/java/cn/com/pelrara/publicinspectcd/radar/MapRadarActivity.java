/*
 * Shows a radar screen that counts and plots nearby public points of interest, grouped by type.
 * onCreate starts a background task that loads type ids and names from a database table, falling
 * back to a shared-preferences cache, and then calls initMapRadar. initMapRadar builds one
 * MapRadarItem per type, binds the items to the list and starts a scan. Each item's helper hands
 * its count and point list to a callback, which is posted to the panel's UI thread, and the points
 * are drawn as offsets from myLocation. Once every item has finished, the scan stops and a Timer
 * cycles through the non-empty point lists. The timer is cancelled on back, pause and stop, and
 * restarted on resume once the first scan has finished.
 */
package cn.com.pelrara.publicinspectcd.radar;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.data.NameValueBO;
import cn.com.pelrara.publicinspectcd.tasks.ExecSqlDAO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.monitor.MonitorStatUtil;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.publicinspectcd.widget.MapRadarPanel;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MapRadarActivity extends BaseActivity {

    private final String TAG = "[MapRadar]";
    private MapRadarPanel mapRadarPanel;
    private Button btnBack;
    private TextView radarTitle;

    // scan radius in metres (the app's nearby radius, SwitchActivity.SEARCH_RADIUS)
    private int mapRadarScanLimit = 5000;
    /**
     * Centre of the scan and origin of every drawn offset; set in initMapRadar or setMyLocation,
     * and also passed to gotoItemPage.
     */
    private GeoPoint myLocation = null;

    /**
     * Radar items in display order; currentIndex and gotoMapRadarItem both index into this list.
     */
    private ArrayList<MapRadarItem> itemList = null;
    /**
     * Point lists keyed by item name. Only non-empty lists are stored, and items with equal names
     * share one entry.
     */
    private Hashtable<String, List<GeoPoint>> radarMappoint;
    /**
     * Position in itemList of the item the echo timer draws next; it can run past the end and is
     * wrapped to 0 in getCurentList.
     */
    private int currentIndex = 0;
    /**
     * Passed to each helper's getItemDataCount together with the radius.
     */
    private static final int numLimit = 20;
    /**
     * Becomes false when the first scan completes, so onResume restarts the echo timer only after
     * a scan has finished.
     */
    private boolean isFirstin = true;

    private MapRadarItemListAdapter itemAdapter;
    private ListView lvItems;

    /**
     * Cancelled on back, in onPause, in onStop and before each reschedule. A cancelled Timer
     * cannot be scheduled again, so startScanResEcho always creates a new one.
     */
    public Timer mapRadarTimer;

    /**
     * Parallel lists: the name at index i belongs to the id at index i. The loaders append to them
     * and never clear them.
     */
    ArrayList<Integer> typeIDList = new ArrayList<Integer>();
    ArrayList<String> typeNameList = new ArrayList<String>();

    /**
     * Ids 1 to 3 give the three fixed items that initMapRadar adds when no type was loaded.
     */
    public static final int publicPOITypeShiJian = 1;//城管事件
    public static final int publicPOITypeBuJian = 2;//城管部件
    public static final int publicPOITypeJiGuan = 3;//城管机关

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_radar);

        // Runs the type query off the UI thread. initMapRadar is only called from onPostExecute,
        // so there are no items, list binding or scan until the query returns.
        new MapRadarItemTypeTask().execute();

    }

    /**
     * Runs the same type load as MapRadarItemTypeTask on the calling thread. A non-empty result
     * fills the id and name lists and caches each row as a NameValueBO (id string as name,
     * typename as value). A null or empty result reads that cache back instead. Example: row
     * typeid "7", typename "X" adds 7 and "X" and caches ("7","X").
     */
    public void initMapRadarItemID() {
        String sql = "select typeid,typename from  dlsys.tcDicPublicPOIType order by typeid";
        List<Map<String, String>> list = ExecSqlDAO.instance().execSql(sql);
        List<NameValueBO> typeList = new ArrayList<NameValueBO>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // The second argument 0 is the parse fallback, and the id is parsed the same way
                // again for the cached pair.
                typeIDList.add(TypeConvert.parseInt(list.get(i).get("typeid"), 0));
                typeNameList.add(list.get(i).get("typename"));
                NameValueBO name = new NameValueBO(TypeConvert.parseInt(list.get(i).get("typeid"), 0) + "", list.get(i).get("typename"));
                typeList.add(name);
            }
            if (typeList != null && typeList.size() > 0) {
                SharedPrefTool.setValueList("SP_PUBLIC_POI_TYPE", "SP_PUBLIC_POI_TYPE", typeList);
            }
        } else {
            typeList = SharedPrefTool.getValueList("SP_PUBLIC_POI_TYPE", "SP_PUBLIC_POI_TYPE");
            if (typeList != null && typeList.size() > 0) {
                for (int i = 0; i < typeList.size(); i++) {
                    int typeID = TypeConvert.parseInt(typeList.get(i).getName(), 0);
                    String typeName = typeList.get(i).getValue();
                    typeIDList.add(typeID);
                    typeNameList.add(typeName);
                }
            }
        }

    }

    public void initMapRadar() {
        // Uses the configured map centre when SysConfig.isDBdata() is true or when the locate
        // service has no last point yet; otherwise uses the last located point.
        if (SysConfig.isDBdata() || MainActivity.locateService.getLastGeoPoint() == null) {
            myLocation = SysConfig.getMapCenter();
        } else {
            myLocation = MainActivity.locateService.getLastGeoPoint();
        }

        mapRadarPanel = ((MapRadarPanel) findViewById(R.id.map_radar_panel));
        itemList = new ArrayList<MapRadarItem>();
        // mapRadarScanLimit is also the value formatted into the success tip.
        mapRadarPanel.setSearchRadius(mapRadarScanLimit);

        radarTitle = (TextView) findViewById(R.id.radar_title_txt);
        radarTitle.setText(R.string.map_radar_title);
        btnBack = (Button) findViewById(R.id.radar_title_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the echo timer before finishing so its task stops posting redraws to the
                // panel.
                if (mapRadarTimer != null) {
                    mapRadarTimer.cancel();
                }
                finish();
            }
        });

        // When neither the query nor the cache produced any type, three fixed items are added,
        // with ids 1, 2 and 3.
        if (typeIDList == null || typeIDList.size() == 0) {
            MapRadarItem myCase = new MapRadarItem("城管事件", R.drawable.icon_anjian, publicPOITypeShiJian, new RadarItem.RadarItemCase(publicPOITypeShiJian, this));
            itemList.add(myCase);
            MapRadarItem myCase2 = new MapRadarItem("城管部件", R.drawable.icon_anjian, publicPOITypeBuJian, new RadarItem.RadarItemCase(publicPOITypeBuJian, this));
            itemList.add(myCase2);
            MapRadarItem myJiGuan = new MapRadarItem("城管机关", R.drawable.icon_inspect, publicPOITypeJiGuan, new RadarItem.RadarItemCase(publicPOITypeJiGuan, this));
            itemList.add(myJiGuan);
        } else {
            for (int i = 0; i < typeIDList.size(); i++) {
                // Looks up the icon by name, e.g. type 4 gives "icon_publicpoi4". getIdentifier
                // returns 0 when no such drawable exists.
                MapRadarItem myCase = new MapRadarItem(typeNameList.get(i), getResources().getIdentifier("icon_publicpoi" + String.valueOf(typeIDList.get(i)), "drawable", "cn.com.pelrara.publicinspectcd"), typeIDList.get(i), new RadarItem.RadarItemCase(typeIDList.get(i), this));
                itemList.add(myCase);
            }
        }

        lvItems = ((ListView) mapRadarPanel.findViewById(R.id.map_radar_item_list));
        itemAdapter = new MapRadarItemListAdapter(this, itemList, this);
        lvItems.setAdapter(itemAdapter);

        // Marks every item unfinished with count 0, so the all-finished check turns true only
        // after every item's callback has run.
        resetMapRadarItems();
        if (radarMappoint == null) {
            radarMappoint = new Hashtable<String, List<GeoPoint>>();
        } else {
            radarMappoint.clear();
        }
        startMapRadarScan();

    }

    /**
     * Asks each item's helper for its count and points within mapRadarScanLimit. Each finished
     * callback updates that item, stores and draws its points, and checks whether all items are
     * done. The last one to finish sets the success tip and stops the radar. It then either starts
     * the echo and opens item 0, or shows the no-data tip.
     */
    private void startMapRadarScan() {
        setRadarStatus(MapRadarStatus.MAP_RADAR_STATU_SCANNING);
        mapRadarPanel.startRadarAnim();
        radarMappoint.clear();
        try {
            for (final MapRadarItem item : itemList) {
                // Stays -1 unless setBindItemIndex was called; it is only logged.
                final int index = item.getMapRadarItemBindIndex();

                Logger.info(TAG,   index + " :start");
                item.getItemHelper().getItemDataCount(item.getItemID(), myLocation, mapRadarScanLimit, numLimit, new IMapRadarItem.CallBackOnGetData() {

                    @Override
                    public void onFinish(final int count, final List<GeoPoint> itemList) {
                        // Posting to the panel moves the update onto the UI thread. Item fields,
                        // radarMappoint, the adapter and the added point views are therefore
                        // changed from one thread, and the completion checks run one after
                        // another.
                        mapRadarPanel.post(new Runnable() {

                            @Override
                            public void run() {

                                item.setItemNum(count);
                                item.setIsFinish(true);
                                itemAdapter.notifyDataSetChanged();
                                // Null or empty lists are left out, which is what lets
                                // getCurentList skip items without points.
                                if (itemList != null && itemList.size() > 0) {
                                    radarMappoint.put(item.getItemName(), itemList);
                                }
                                Logger.info(TAG, item.getItemName() + " :Finished");

                                long tt = System.currentTimeMillis();

                                drawScanResOnRadar(itemList, myLocation);

                                Logger.debug(TAG, item.getItemName() + "画点耗时：" + (System.currentTimeMillis() - tt));

                                if (isAllMapRadarItemsAllFinshed()) {
                                    Logger.info(TAG, "MapRadarItemsAllFinshed");
                                    setRadarStatus(MapRadarStatus.MAP_RADAR_STATU_SUCCESS);
                                    stopRadar();
                                    // The echo starts only when at least one item returned points.
                                    // gotoMapRadarItem(0) opens the first item's page whether or
                                    // not that item had points.
                                    if (radarMappoint != null && radarMappoint.size() > 0) {
                                        startScanResEcho(myLocation);
                                        gotoMapRadarItem(0);
                                    } else {
                                        setRadarStatus(MapRadarStatus.MAP_RADAR_STATU_NO_DATA);
                                    }
                                    isFirstin = false;
                                }

                            }
                        });


                    }

                });
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
        }

    }

    /**
     * Replaces any running echo with a new timer. The first run comes after 1500 ms and then one
     * every 2500 ms. Each run clears the drawn points, draws the current item's list, highlights
     * its row and advances currentIndex.
     */
    private void startScanResEcho(final GeoPoint location) {
        if (mapRadarTimer != null) {
            mapRadarTimer.cancel();
        }
        mapRadarTimer = new Timer();
        mapRadarTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer thread. List, index and view work are all posted to the
                // panel's UI thread.
                mapRadarPanel.post(new Runnable() {
                    @Override
                    public void run() {
                        // Must run before setCurrentItemSelect: it wraps currentIndex and moves it
                        // onto a non-empty item, and setCurrentItemSelect then highlights that
                        // same index.
                        final List<GeoPoint> temp = getCurentList();
                        setCurrentItemSelect();
                        mapRadarPanel.removeMapRadaroint();
                        try {
                            // The sleep runs inside the posted runnable, so it blocks the UI
                            // thread for 200 ms between removing and redrawing the points.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        drawScanResOnRadar(temp, location);
                        // May reach itemList.size(); the next getCurentList call wraps it back to
                        // 0.
                        currentIndex++;
                        itemAdapter.notifyDataSetChanged();
                    }

                });

            }

        }, 1500, 2500);
    }

    /**
     * Clears every highlight and then sets the one at currentIndex, which getCurentList has
     * already put in range.
     */
    private void setCurrentItemSelect() {
        for (MapRadarItem item : itemList) {
            item.setImgSelect(false);
        }
        itemList.get(currentIndex).setImgSelect(true);
    }

    /**
     * Wraps currentIndex and walks forward cyclically until an item's name maps to a non-empty
     * list. Example: three items, only index 2 has points, currentIndex 3 gives 0, then 1, then 2,
     * and item 2's list is returned. The loop ends only if radarMappoint holds a list for one of
     * the item names; the echo is started only when radarMappoint is non-empty.
     */
    private List<GeoPoint> getCurentList() {
        List<GeoPoint> temp;
        int size = itemList.size();
        if (currentIndex >= size) {
            currentIndex = 0;
        }
        do {
            temp = radarMappoint.get(itemList.get(currentIndex).getItemName());
            if (temp == null || temp.size() == 0) {
                currentIndex++;
                if (currentIndex >= size) {
                    currentIndex = 0;
                }
            }
        } while (temp == null || temp.size() == 0);

        return temp;
    }

    /**
     * Turns each point into a panel offset and adds a MapRadarPoint view with the shared
     * in-animation to the panel background. A null list draws nothing. Views are added, not
     * replaced, so the echo removes the old points first.
     */
    private void drawScanResOnRadar(List<GeoPoint> randomListAfterGetCount,
                                    GeoPoint myLocation) {
        if (randomListAfterGetCount != null) {
            for (GeoPoint mapPoint : randomListAfterGetCount) {
                int[] offset = getRardarCordfromMapPoint(myLocation, mapPoint);
                if (this != null) {
                    MapRadarPoint p = new MapRadarPoint(this, offset[0], offset[1]);
                    ViewGroup.LayoutParams pLayout = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    p.setLayoutParams(pLayout);
                    mapRadarPanel.map_radar_layout_bg.addView(p);
                    p.setVisibility(View.VISIBLE);
                    p.startAnimation(MapRadarPoint.inAnimation);
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Statuses that setRadarStatus maps either to a panel tip or to a toast.
     */
    private enum MapRadarStatus {
        MAP_RADAR_STATU_WAITING, MAP_RADAR_STATU_LOCATING, MAP_RADAR_STATU_SCANNING, MAP_RADAR_STATU_SUCCESS, MAP_RADAR_STATU_LOCATE_ERROR, MAP_RADAR_STATU_NET_FAIL, MAP_RADAR_STATU_SEARCH_FAIL, MAP_RADAR_STATU_FAST_CLICK, MAP_RADAR_STATU_OPENING_MAP, MAP_RADAR_STATU_NO_DATA
    }

    /**
     * Shows the tip or toast for the given status. Any exception is logged and not rethrown, so
     * callers carry on.
     */
    private void setRadarStatus(MapRadarStatus radarStatus) {
        String strTip;
        try {
            switch (radarStatus) {
                case MAP_RADAR_STATU_WAITING:
                    mapRadarPanel.setRadarTip("");
                    break;
                case MAP_RADAR_STATU_LOCATING:
                    mapRadarPanel.setRadarTip(getString(R.string.map_radar_tips_locating));
                    break;
                case MAP_RADAR_STATU_SCANNING:
                    mapRadarPanel.setRadarTip(getString(R.string.map_radar_tips_scanning));
                    break;
                case MAP_RADAR_STATU_SUCCESS:
                    strTip = getString(R.string.map_radar_tips_success);
                    // Formats mapRadarScanLimit (5000) into the success string resource.
                    strTip = String.format(strTip, mapRadarScanLimit);
                    mapRadarPanel.setRadarTip(strTip);
                    break;
                case MAP_RADAR_STATU_LOCATE_ERROR:
                    mapRadarPanel.setRadarTip(getString(R.string.map_radar_tips_locate_fail));
                    break;
                case MAP_RADAR_STATU_SEARCH_FAIL:
                    mapRadarPanel.setRadarTip(getString(R.string.map_radar_tips_search_fail));
                    break;
                case MAP_RADAR_STATU_NET_FAIL:
                    mapRadarPanel.setRadarTip(getString(R.string.map_radar_tips_net_fail));
                    break;
                case MAP_RADAR_STATU_FAST_CLICK:
                    Toast.makeText(this, getString(R.string.map_radar_tips_fask_click), Toast.LENGTH_LONG).show();
                    break;
                case MAP_RADAR_STATU_OPENING_MAP:
                    Toast.makeText(this, getString(R.string.map_radar_tips_fask_click), Toast.LENGTH_LONG).show();
                    break;
                case MAP_RADAR_STATU_NO_DATA:
                    // Falls through into default, which only breaks.
                    mapRadarPanel.setRadarTip(getString(R.string.map_radar_tips_nodata));
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.error(TAG, "setRadarStatus异常！" + e.getMessage(), e);
        }
    }

    /**
     * Asks each helper to stop counting for its item id, then stops the animation. Because
     * exceptions from the helpers are caught first, the animation is stopped even if a helper
     * throws.
     */
    private void stopRadar() {
        try {
            for (MapRadarItem item : itemList) {
                item.getItemHelper().stopGetItemDataCount(item.getItemID());
            }
        } catch (Exception e) {
            Logger.error(TAG, "停止获取雷达搜索项数据个数异常!" + e.getMessage(), e);
        }
        if (mapRadarPanel != null) {
            mapRadarPanel.stopRadarAnim();
        }
    }

    /**
     * Splits the distance into two legs: north-south, to a point at the centre's longitude, and
     * east-west, to a point at the centre's latitude. Each leg is signed and multiplied by the
     * panel scale. Y is negative for points north of the centre and x is negative for points west
     * of it. Example: 300 north and 400 east at scale 0.1 gives (40, -30).
     */
    private int[] getRardarCordfromMapPoint(GeoPoint originalCenter, GeoPoint original) {
        double AcY = DistanceUtil.getDistance(originalCenter, new GeoPoint(original.getLatitudeE6(), originalCenter.getLongitudeE6()));
        double AdX = DistanceUtil.getDistance(originalCenter, new GeoPoint(originalCenter.getLatitudeE6(), original.getLongitudeE6()));
        // 点的纬度大于中心点:y方向取反
        if (originalCenter.getLatitudeE6() - original.getLatitudeE6() < 0) {
            AcY = -AcY;
        }
        // 点的经度小于中心点:x方向取反
        if (originalCenter.getLongitudeE6() - original.getLongitudeE6() > 0) {
            AdX = -AdX;
        }

        int[] offSet = new int[2];
        // The int casts truncate toward zero, so legs that scale to less than one unit collapse
        // onto the centre line.
        double scale = mapRadarPanel.getScale();
        offSet[0] = (int) (AdX * scale);
        offSet[1] = (int) (AcY * scale);
        return offSet;
    }

    /**
     * doInBackground runs the type query off the UI thread. onPostExecute, on the UI thread, fills
     * the lists the same way as initMapRadarItemID, including the cache fallback. It then builds
     * the radar and records a "radarNum" activity count.
     */
    private class MapRadarItemTypeTask extends AsyncTask<Void, Void, List<Map<String, String>>> {

        @Override
        protected List<Map<String, String>> doInBackground(Void... voids) {
            String sql = "select typeid,typename from  dlsys.tcDicPublicPOIType order by typeid";
            return ExecSqlDAO.instance().execSql(sql);
        }

        @Override
        protected void onPostExecute(List<Map<String, String>> list) {
            super.onPostExecute(list);
            List<NameValueBO> typeList = new ArrayList<NameValueBO>();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    typeIDList.add(TypeConvert.parseInt(list.get(i).get("typeid"), 0));
                    typeNameList.add(list.get(i).get("typename"));
                    NameValueBO name = new NameValueBO(TypeConvert.parseInt(list.get(i).get("typeid"), 0) + "", list.get(i).get("typename"));
                    typeList.add(name);
                }
                if (typeList != null && typeList.size() > 0) {
                    SharedPrefTool.setValueList("SP_PUBLIC_POI_TYPE", "SP_PUBLIC_POI_TYPE", typeList);
                }
            } else {
                typeList = SharedPrefTool.getValueList("SP_PUBLIC_POI_TYPE", "SP_PUBLIC_POI_TYPE");
                if (typeList != null && typeList.size() > 0) {
                    for (int i = 0; i < typeList.size(); i++) {
                        int typeID = TypeConvert.parseInt(typeList.get(i).getName(), 0);
                        String typeName = typeList.get(i).getValue();
                        typeIDList.add(typeID);
                        typeNameList.add(typeName);
                    }
                }
            }
            initMapRadar();
            MonitorStatUtil.updateActiveNum("radarNum");
        }
    }

    /**
     * mapRadarPanel is only assigned in initMapRadar, so this must not be called before the type
     * task finishes.
     */
    public boolean getRadarIsShow() {
        return mapRadarPanel.isShown();
    }

    @Override
    protected void onPause() {
        // Stops the echo while the screen is not in the foreground; onResume schedules a new
        // timer.
        if (mapRadarTimer != null) {
            mapRadarTimer.cancel();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (mapRadarTimer != null) {
            mapRadarTimer.cancel();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the echo only after the first scan has finished and found points. An earlier
        // resume leaves it to the scan completion callback.
        if (!isFirstin && radarMappoint != null && radarMappoint.size() > 0) {
            startScanResEcho(myLocation);
        }
    }

    public void setMyLocation(GeoPoint myLocation) {
        this.myLocation = myLocation;
    }

    /**
     * Ignores an item whose id is already in the list. itemList exists only after initMapRadar,
     * and an added item is scanned only by a later startMapRadarScan.
     */
    public void addMapRadarItem(MapRadarItem mapRadarItem) {
        for (MapRadarItem item : itemList) {
            if (item.getItemID() == mapRadarItem.getItemID()) {
                return;
            }
        }
        itemList.add(mapRadarItem);
    }

    /**
     * Out-of-range indexes are ignored. Otherwise the item's helper opens its page using the
     * current location and radius.
     */
    public void gotoMapRadarItem(int index) {
        if (index >= itemList.size() || index < 0) {
            return;
        }
        MapRadarItem item = itemList.get(index);
        Logger.info(TAG, "gotoMapRadarItem:" + item.name);
        item.getItemHelper().gotoItemPage(item.getItemID(), myLocation, mapRadarScanLimit);
    }

    /**
     * Returns 0 before initMapRadar has created the list.
     */
    public int getMapRadarItemCount() {
        return itemList == null ? 0 : itemList.size();
    }

    private void resetMapRadarItems() {
        setRadarStatus(MapRadarStatus.MAP_RADAR_STATU_WAITING);
        for (MapRadarItem item : itemList) {
            item.setIsFinish(false);
            item.setItemNum(0);
        }
    }

    /**
     * Also returns true for an empty list.
     */
    private boolean isAllMapRadarItemsAllFinshed() {
        for (MapRadarItem item : itemList) {
            if (!item.getIsFinsih()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Row state for one point-of-interest type: display name, icon, type id and the helper that
     * fetches its data. It also holds the count and finished flag set by the scan, and the
     * highlight flag set by the echo timer.
     */
    public class MapRadarItem {
        /**
         * -1 until setBindItemIndex is called.
         */
        private int bindItemIndex = -1;
        private String name;
        private int drawableID;
        private int itemID;
        private IMapRadarItem itemHelper;
        private int itemNum;
        private boolean isFinished = false;
        private boolean imgSelect = false;

        public MapRadarItem(String itemName, int itemDrawableID, int itemID, IMapRadarItem itemHelper) {
            this.name = itemName;
            this.drawableID = itemDrawableID;
            this.itemID = itemID;
            this.itemHelper = itemHelper;
        }

        public int getItemID() {
            return itemID;
        }

        public IMapRadarItem getItemHelper() {
            return itemHelper;
        }

        public void setItemNum(int itemNum) {
            this.itemNum = itemNum;
        }

        public String getItemName() {
            return name;
        }

        public int getItemDrawableID() {
            return drawableID;
        }

        public void setBindItemIndex(int bindItemIndex) {
            this.bindItemIndex = bindItemIndex;
        }

        public int getMapRadarItemBindIndex() {
            return bindItemIndex;
        }

        public int getItemNum() {
            return itemNum;
        }

        public boolean isImgSelect() {
            return imgSelect;
        }

        public void setImgSelect(boolean imgSelect) {
            this.imgSelect = imgSelect;
        }

        public void setIsFinish(boolean isFinished) {
            this.isFinished = isFinished;
        }

        public boolean getIsFinsih() {
            return isFinished;
        }
    }

    public enum MapRadarItemID {
        JIGOU, ANJIAN, CANYIN, JIUDIAN, YINHANG, JINGDIAN, DIANYING, GONGJIAO
    }

}
