/*
 * Shows a list of keywords inside a LinearLayout and turns a tap on one into a call to the
 * abstract doSearch, which the creating code must supply. The constructor inflates the keyword
 * layout, adds it as its child and attaches a KeyWordListAdapter over the given list. The adapter
 * tags each row's text view with its keyword and makes the widget its click listener, so onClick
 * reads the tag back and passes it on.
 */
package cn.com.pelrara.publicinspectcd.law;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;

import java.util.ArrayList;

/**
 * <p>Title: 法律法规搜索关键字控件</p>
 */
public abstract class LawSearchKeyWordWidget extends LinearLayout implements android.view.View.OnClickListener {

    private LinearLayout mMainLayout = null;

    private Context mContext = null;

    private ListView mKeyWordListView = null;

    private KeyWordListAdapter mKeyWordListAdapter = null;

    public LawSearchKeyWordWidget(Context context, ArrayList<String> itemList) {
        super(context);
        this.mContext = context;
        mMainLayout = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.law_search_keyword, null);
        this.addView(mMainLayout);

        mKeyWordListView = (ListView) mMainLayout
                .findViewById(R.id.law_search_keyword_list);
        mKeyWordListAdapter = new KeyWordListAdapter(mContext, itemList);
        mKeyWordListView.setAdapter(mKeyWordListAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.law_search_keyword_item:
                String keyword = (String) v.getTag();
                this.doSearch(keyword);
                break;
            default:
                break;
        }
    }

    public abstract void doSearch(String keyword);

    /**
     * <p>Title: 关键字列表ADAPTER</p>
     */
    public class KeyWordListAdapter extends BaseAdapter {
        public Context context = null;

        /**
         * Holds the list passed to the widget itself, not a copy.
         */
        public ArrayList<String> itemList = null;

        public KeyWordListAdapter(Context context, ArrayList<String> itemList) {
            this.context = context;
            this.itemList = itemList;
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);

        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since keywords carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.law_search_keyword_list_item, null);
                holder = new ViewHolder();
                holder.keyWord = (TextView) convertView
                        .findViewById(R.id.law_search_keyword_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Tag and listener are set on every bind because recycled row views may now show a
            // different keyword; without this a tap would search the keyword the view showed
            // before.
            holder.keyWord.setTag(itemList.get(position));
            holder.keyWord.setOnClickListener(LawSearchKeyWordWidget.this);
            holder.keyWord.setText(itemList.get(position));

            return convertView;

        }

        public class ViewHolder {
            TextView keyWord;
        }
    }
}
