/*
 * Adapter for the news list. It keeps its own shallow copy of the HomeNewsBO list and builds one
 * row per item showing a thumbnail, title, time and a pinned marker. The thumbnail is either a
 * fixed placeholder or an image fetched through ImageLoader with a local cache path. Each row is
 * tagged with its HomeNewsBO and given the listener set through setOnClickListener, which is how
 * NewsListActivity learns which item was tapped.
 */
package cn.com.pelrara.publicinspectcd.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.cache.ImageLoader;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;

import java.util.ArrayList;

/**
 * 新闻适配类
 * 
 **/
public class NewsListAdapter extends BaseAdapter
{
    private static String TAG = "[NewsListAdapter]";

    private Context context;

    /**
     * Always non-null: it starts empty, and the constructor and setListData only replace it with a
     * copy when given data.
     */
    private ArrayList<HomeNewsBO> newsList = new ArrayList<HomeNewsBO>(); // 新闻列表

    private View.OnClickListener clickNews;

    public NewsListAdapter(Context context, ArrayList<HomeNewsBO> data)
    {
        this.context = context;
        if (null != data)
        {
            // The clone decouples the adapter's list from the caller's, so later changes to either
            // list are not seen by the other.
            newsList = (ArrayList<HomeNewsBO>) data.clone();
        }
    }

    public void setListData(ArrayList<HomeNewsBO> data)
    {
        // Clearing only affects the adapter's own copy. If data is null, the list stays empty.
        newsList.clear();
        if (null != data)
        {
            newsList = (ArrayList<HomeNewsBO>) data.clone();
        }
    }

    public void setOnClickListener(View.OnClickListener clickListener)
    {
        this.clickNews = clickListener;
    }

    @Override
    public int getCount()
    {
        return newsList.size();
    }

    @Override
    public HomeNewsBO getItem(int position)
    {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row id is the news id, with 0 for positions past the end.
        return newsList.size() > position ? newsList.get(position).getViewsId() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on every call, so convertView is never reused.
        RelativeLayout lv = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.news_list_item, null);

        ImageView newsImage = (ImageView) lv.findViewById(R.id.info_news_list_imageview);
        TextView newsTitle = (TextView) lv.findViewById(R.id.info_news_list_title);
        TextView newsTime = (TextView) lv.findViewById(R.id.info_news_list_time);
        ImageView newsTopImage = (ImageView) lv.findViewById(R.id.info_news_list_item_top);

        HomeNewsBO needNews = newsList.get(position);
        int with = PublicInspectApp.px2dip(PublicInspectApp.getScreenWidth())
                - PublicInspectApp.px2dip(newsImage.getLayoutParams().width) - 16 - 6;
        int i = (int) (with * 1.3) / 13;
        if (null != needNews)
        {
            newsTitle.setText(needNews.getTitle());
            
            needNews.getContent().trim().replaceAll("\n", "");

            // A newsDing value of 0 hides the pinned marker; any other value shows it.
            if (needNews.getNewsDing() == 0)
            {
                newsTopImage.setVisibility(View.GONE);
            }
            else
            {
                newsTopImage.setVisibility(View.VISIBLE);
            }
            newsTime.setText(needNews.getCreateTime());

            // An empty image path shows the "no picture" drawable. Otherwise ImageLoader shows the
            // loading drawable, fetches the URL and caches the file under the view-image cache
            // directory, named by the path with the fixed upload prefix stripped.
            if ("".equals(needNews.getImagePath()))
            {
                newsImage.setImageResource(R.drawable.pic_no_mini);
            }
            else
            {
                ImageLoader.getInstance().load(newsImage, R.drawable.pic_loading_mini,
                        needNews.getImagePath(), Directory.CACHE_VIEWSIMAGE.toString()
                        + needNews.getImagePath().replace("http://news.example/uploadfiles/", ""),
                        R.drawable.pic_load_fail_mini);
            }

            // The tag is read back in the click listener to find the tapped item.
            lv.setTag(needNews);
            if (null != clickNews)
            {
                lv.setOnClickListener(clickNews);
            }
        }

        return lv;
    }
}
