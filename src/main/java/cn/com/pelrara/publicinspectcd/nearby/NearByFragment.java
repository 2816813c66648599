/*
 * Builds a static screen of nearby categories from hard-coded arrays. The layout is inflated once
 * in onCreate and filled there, and onCreateView returns that same tree. The grid gets one tile
 * per name, icon and URL triple. The list below it gets one row per main type, each carrying its
 * subtype names. The rows are drawn by calling NearByListAdapter.getView directly and adding the
 * results to a LinearLayout, so no scrolling list view recycles them.
 */
package cn.com.pelrara.publicinspectcd.nearby;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.pelrara.publicinspectcd.BaseFragment;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.widget.XGridView;

import java.util.ArrayList;
import java.util.List;

public class NearByFragment extends BaseFragment {
    private static final String TAG="[NearByFragment]";
    private ViewGroup view=null;
    private XGridView gridView;
    private LinearLayout gridPanel,llList;
    private NearByGridAdapter gridAdapter;
    private NearByListAdapter lstAdapter;
    private List<NearByGridBO> gridDataList;
    private List<MainTypeBO> lstTypes;
    /**
     * gridImages, gridNames and gridUrls are parallel arrays: index i of each describes the same
     * grid tile.
     */
    private int[] gridImages={
            R.drawable.nearby_group,
            R.drawable.nearby_food,
            R.drawable.nearby_hotel,
            R.drawable.nearby_beauty,
            R.drawable.nearby_bank,
            R.drawable.nearby_cafe,
            R.drawable.nearby_scenic,
            R.drawable.nearby_takeout
            };
    private String[] gridNames={"团购", "美食", "订酒店","丽人","银行","咖啡","景点","购物"};
    private String[] gridUrls={
            "http://m.dianping.com/tuan/nanchang/c/0_11326_10_-1_",
            "http://m.dianping.com/shoplist/134/r/11326/c/10/s/s_-1",
            "http://m.dianping.com/shoplist/134/r/11326/c/60/s/s_-1",
            "http://m.dianping.com/shoplist/134/r/11326/c/50/s/s_-1",
            "http://m.dianping.com/shoplist/134/r/11326/c/237/s/s_-1",
            "http://m.dianping.com/shoplist/134/r/11326/c/132/s/s_-1",
            "http://m.dianping.com/shoplist/134/r/11326/c/139/s/s_-1",
            "http://m.dianping.com/shoplist/134/r/11326/c/20/s/s_-1"
            };
    /**
     * mainNames, mainImages and subNames are parallel by row. Each subNames row lists one main
     * type's subcategories and can hold at most six, the number of label slots NearByListAdapter
     * provides.
     */
    private String[] mainNames={"美食", "酒店"};
    private int[] mainImages={
            R.drawable.nearby_type_meishi,
            R.drawable.nearby_type_jiudian
            };
    private String[][]subNames={
            new String[]{"中餐","小吃快餐","川菜","西餐","火锅","肯德基"},
            new String[]{"快捷酒店","星级酒店","青年旅社","旅馆","招待所","特价酒店"}
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated once without a parent, so the same tree is handed back from onCreateView each
        // time instead of being inflated again.
        view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.near_by_fragment, null);
        initViews();
        initData();
    }

    private void initViews(){
        gridPanel=(LinearLayout)view.findViewById(R.id.near_by_gridpanel);
        gridView=(XGridView)view.findViewById(R.id.near_by_gridview);
        llList=(LinearLayout)view.findViewById(R.id.near_by_list);
    }

    private void initData(){
        gridDataList=new ArrayList<NearByFragment.NearByGridBO>();
        // The loop builds at most eight tiles, also capped by the shorter of gridImages and
        // gridNames. gridUrls is indexed without its own bound, so it must be at least as long as
        // the tiles built. With the current arrays all three hold 8, giving 8 tiles.
        for(int i=0;i<8&&i<gridImages.length&&i<gridNames.length;i++){
            NearByGridBO gridBO=new NearByGridBO();
            gridBO.setItemName(gridNames[i]);
            gridBO.setItemDrawable(gridImages[i]);
            gridBO.setItemUrl(gridUrls[i]);
            gridDataList.add(gridBO);
        }
        gridAdapter=new NearByGridAdapter(this,gridDataList);
        gridView.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();
        lstTypes=new ArrayList<MainTypeBO>();
        
        // The loop runs to the shorter of mainNames and mainImages, and subNames[j] is read
        // without a bound, so subNames needs a row for each j. Here j runs 0 to 1, building two
        // main types with six subtypes each.
        for(int j=0;j<mainNames.length&&j<mainImages.length;j++){
            MainTypeBO mainType=new MainTypeBO();
            mainType.setTypeName(mainNames[j]);
            mainType.setTypeDrawable(mainImages[j]);
            List<SubTypeBO> lstSubTypes=new ArrayList<SubTypeBO>();
            for(int k=0;k<subNames[j].length;k++){
                SubTypeBO subType=new SubTypeBO();
                // Each subtype keeps a reference back to its own main type, the one whose list it
                // is added to below.
                subType.setMainType(mainType);
                subType.setTypeName(subNames[j][k]);
                lstSubTypes.add(subType);
            }
            mainType.setSubTypes(lstSubTypes);
            lstTypes.add(mainType);
        }
        lstAdapter=new NearByListAdapter(this,lstTypes);
        // Cleared first so that running this again does not stack duplicate rows.
        llList.removeAllViews();
        for(int l=0;l<lstAdapter.getCount();l++){
            // Rows come from calling the adapter's getView directly with no convertView, and every
            // row stays in the LinearLayout at once. The bottom margin of 30 is in pixels, because
            // LayoutParams fields take pixel values.
            View viewType=lstAdapter.getView(l, null, llList);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin=30;
            llList.addView(viewType,params);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }
    /**
     * 主类
     */
    public class MainTypeBO{
        /**
         * This is an inner (non-static) class, so each instance is tied to the fragment that
         * creates it. subTypes holds the list built in initData, which NearByListAdapter shows in
         * fixed label slots.
         */
        private String typeName;
        private int typeDrawable;
        private List<SubTypeBO> subTypes;
        /**
         * @return the typeName
         */
        public String getTypeName() {
            return typeName;
        }
        /**
         * @param typeName the typeName to set
         */
        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }
        /**
         * @return the typeDrawable
         */
        public int getTypeDrawable() {
            return typeDrawable;
        }
        /**
         * @param typeDrawable the typeDrawable to set
         */
        public void setTypeDrawable(int typeDrawable) {
            this.typeDrawable = typeDrawable;
        }
        /**
         * @return the subTypes
         */
        public List<SubTypeBO> getSubTypes() {
            return subTypes;
        }
        /**
         * @param subTypes the subTypes to set
         */
        public void setSubTypes(List<SubTypeBO> subTypes) {
            this.subTypes = subTypes;
        }
    }
    /**
     * 子类
     */
    public class SubTypeBO{
        private MainTypeBO mainType;
        private String typeName;
        /**
         * @return the typeName
         */
        public String getTypeName() {
            return typeName;
        }
        /**
         * @param typeName the typeName to set
         */
        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }
        /**
         * @return the mainType
         */
        public MainTypeBO getMainType() {
            return mainType;
        }
        /**
         * @param mainType the mainType to set
         */
        public void setMainType(MainTypeBO mainType) {
            this.mainType = mainType;
        }
    }
    /**
     * 九宫格绑定对象
     */
    public class NearByGridBO {
        private String itemName;
        private int itemDrawable;
        /**
         * itemUrl is sent as the webUrl extra when NearByGridAdapter's tile is tapped.
         */
        private String itemUrl;
        /**
         * @return the itemName
         */
        public String getItemName() {
            return itemName;
        }
        /**
         * @param itemName the itemName to set
         */
        public void setItemName(String itemName) {
            this.itemName = itemName;
        }
        /**
         * @return the itemDrawable
         */
        public int getItemDrawable() {
            return itemDrawable;
        }
        /**
         * @param itemDrawable the itemDrawable to set
         */
        public void setItemDrawable(int itemDrawable) {
            this.itemDrawable = itemDrawable;
        }
        /**
         * @return the itemUrl
         */
        public String getItemUrl() {
            return itemUrl;
        }
        /**
         * @param itemUrl the itemUrl to set
         */
        public void setItemUrl(String itemUrl) {
            this.itemUrl = itemUrl;
        }
        
    }
}
