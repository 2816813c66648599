/*
 * Builds the home screen: a carousel of news images with an optional survey slot at the front, and
 * eight shortcut tiles that open the reporting, case, personal info, law and map screens. onCreate
 * inflates the layout once, wires the views and tiles, then starts a background task that loads
 * the survey list and up to TOP_NUM news items, from the local database or from the server
 * depending on SysConfig.isDBdata(). When the task finishes, onPostExecute fills three lists
 * (views, captions, top flags) and hands them to the carousel control. The view ids set there
 * decide what a tap opens: a positive id is a news item, -1 is the survey and 0 is a placeholder.
 * The task is cancelled on stop or destroy and started again on resume if it was cancelled.
 */
package cn.com.pelrara.publicinspectcd.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.BaseFragment;
import cn.com.pelrara.publicinspectcd.ContentBO;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.StringConfigDAO;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspectcd.infopersonal.PersonInfoActivity;
import cn.com.pelrara.publicinspectcd.law.LawActivity;
import cn.com.pelrara.publicinspectcd.mycase.MyCaseActivity;
import cn.com.pelrara.publicinspectcd.mycase.MyCaseHistroyActivity;
import cn.com.pelrara.publicinspectcd.radar.MapRadarActivity;
import cn.com.pelrara.publicinspectcd.report.ReportActivity;
import cn.com.pelrara.publicinspectcd.survey.SurveyBO;
import cn.com.pelrara.publicinspectcd.survey.SurveyDAO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.cache.ImageLoader;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;
import cn.com.pelrara.publicinspectcd.vote.VoteActivity;
import cn.com.pelrara.publicinspectcd.widget.AdvertControl;
import cn.com.pelrara.publicinspectcd.widget.ProgressBarWithText;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class HomeNewFragment extends BaseFragment implements AdvertControl.OnUserClickListener, View.OnClickListener {
    /**
     * Number of news items asked for in doInBackground, whether they come from the local database
     * or from the server.
     */
    public static final int TOP_NUM = 5;
    public static final int CASE_NUM = 4;
    public static final int CASE_TEXTVIEW_LENTH = 18;
    public static final int CASE_REPLY_TEXTVIEW_LENTH = 10;
    /**
     * Home content settings read from MainActivity.ContentConfig under key "0" in onCreate. The
     * tile and tab handlers read entries 0, 1 and 2 as page types, so the list must hold at least
     * three entries before one of those is tapped.
     */
    private static ArrayList<ContentBO> SHOUYE_CONTENT;
    /**
     * Log tag, used when the news task is cancelled.
     */
    private static String TAG = "[" + HomeNewFragment.class.getSimpleName() + "]";//标签
    public static int totalNum = 0;
    public static int totalBackNum = 0;
    /**
     * Root view, inflated in onCreate rather than onCreateView so that initViews and getViewsData
     * can look up children before the fragment has a container.
     */
    private ViewGroup view = null;
    private AdvertControl advertControl;
    private TextView newsDataFailText;
    /**
     * In the data branch of onPostExecute, entry k of advertViews, advertViewText and
     * advertViewTop all describe carousel slot k, so every slot adds one entry to each list at the
     * same position.
     */
    private ArrayList<Boolean> advertViewTop = new ArrayList<Boolean>();
    private ArrayList<String> advertViewText = new ArrayList<String>();
    /**
     * advertViews and advertViewText are handed to the control in initViews while they are still
     * empty, and handed over again once onPostExecute has filled them.
     */
    private ArrayList<View> advertViews = new ArrayList<View>();
    private ProgressBarWithText newsImageProgressView;
    private DownNewsAsyTask downLoadNews;
    private FrameLayout newsFramelayout;
    /**
     * Replaced by the task's list when the load passes. OnUserClick searches it by view id, so
     * each item's getViewsId must equal the id set on its carousel image view.
     */
    private ArrayList<HomeNewsBO> nearNews = new ArrayList<HomeNewsBO>();
    /**
     * sourceImage, sourceName, idNames and idImages are parallel arrays of eight: entry i of each
     * belongs to tile i, and getViewsData maps tile i to switch case i+1. Reordering one means
     * reordering all four and the switch.
     */
    private final int[] sourceImage = {R.drawable.home_btn_shangbao, R.drawable.home_btn_tousu,
            R.drawable.home_btn_zixun, R.drawable.home_btn_reply, R.drawable.home_btn_anjian,
            R.drawable.home_btn_jifen, R.drawable.home_btn_law, R.drawable.home_btn_leida};
    private final String[] sourceName = {"问题上报", "我要投诉",
            "我要咨询", "最新回复", "我的案件", "积分使用", "法律法规", "便民服务"};
    private final int idNames[] = {R.id.home_text1, R.id.home_text2, R.id.home_text3, R.id.home_text4
            , R.id.home_text5, R.id.home_text6, R.id.home_text7, R.id.home_text8};
    private final int idImages[] = {R.id.home_icon1, R.id.home_icon2, R.id.home_icon3, R.id.home_icon4
            , R.id.home_icon5, R.id.home_icon6, R.id.home_icon7, R.id.home_icon8};
    private ImageView[] ivImages;
    private TextView[] tvNames;
    /**
     * Filled in doInBackground. When it is not empty, its first survey takes carousel slot 0 with
     * view id -1, and that survey's id is passed to the vote screen.
     */
    private List<SurveyBO> mSurveyList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent and returned unchanged by onCreateView. The two calls below need
        // it to exist already.
        view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.homenew_fragment, null);
        getMainActivity().addBackButton(new MainActivity.BackButtonBO("首页", null));
        // The field is static, so it is overwritten each time an instance runs onCreate.
        SHOUYE_CONTENT = MainActivity.ContentConfig.get("0");
        // initViews must run before getViewsData, which writes into the tvNames and ivImages
        // arrays filled here without null checks.
        initViews();
        getViewsData();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Always returns the view built in onCreate; nothing is inflated here.
        return view;
    }


    /**
     * 点击新闻规则，如果是投票的话，跳转到投票界面，如果是新闻的话，跳转到新闻的详情页面
     */
    public void OnUserClick(View v) {
        // Dispatches on the id set in onPostExecute. Positive ids are news and -1 is the survey
        // slot. The placeholders use 0 and match neither branch, so tapping one does nothing.
        int newsId = v.getId();
        if (newsId > 0) {
            Intent intent = new Intent(getMainActivity(), NewsDetailActivity.class);
            // Each news item whose view id matches overwrites the "newsid" extra, so with
            // duplicate ids the last one wins. With no match, the detail screen starts without the
            // extra.
            for (int i = 0; i < nearNews.size(); i++) {
                if (newsId == nearNews.get(i).getViewsId()) {
                    intent.putExtra("newsid", nearNews.get(i));
                }
            }
            getMainActivity().startActivity(intent);
        } else if (newsId == -1) {
            Intent intent = new Intent(getMainActivity(), VoteActivity.class);
            // Without a survey, VoteActivity starts with no "surveyID" extra.
            if (mSurveyList != null && mSurveyList.size() > 0)
                intent.putExtra("surveyID", mSurveyList.get(0).getSurveyID());
            getMainActivity().startActivity(intent);
        }
    }

    /**
     * 初始化轮播新闻区以及快捷导航
     */
    private void initViews() {
        try {
            advertControl = (AdvertControl) view.findViewById(R.id.home_advert);
            newsImageProgressView = (ProgressBarWithText) view.findViewById(R.id.news_data_overtimepross);
            newsDataFailText = (TextView) view.findViewById(R.id.news_load_data_fail);
            newsFramelayout = (FrameLayout) view.findViewById(R.id.home_head_newsandweather);
            // The frame height follows the image aspect ratio: screen width divided by
            // getNewsImageScale. For example, a width of 1080 and a scale of 2 give 540. Every
            // carousel image view in onPostExecute uses the same formula.
            newsFramelayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) ((PublicInspectApp.getScreenWidth() / PublicInspectApp.getNewsImageScale()))));
            advertControl.setFootViewHeight(35);//动态给数字分页标识赋值px
            // Unlike the frame above, which uses raw pixels, the control's height converts the
            // width with px2dip before the same division.
            advertControl.setViewHeight((int) ((PublicInspectApp.px2dip(PublicInspectApp.getScreenWidth()) / PublicInspectApp.getNewsImageScale())));
            advertControl.setPointSize(5);
            advertControl.setTopSource(PublicInspectApp.getInstance().getResources().getDrawable(R.drawable.headtopic));
            advertControl.setInterTime(4000);
            advertControl.setOnUserClickListener(this);
            // Passes the same list objects that onPostExecute fills later, while they are still
            // empty.
            advertControl.setViewTexts(advertViewText);
            advertControl.setHeadViews(advertViews);

            tvNames = new TextView[idNames.length];
            ivImages = new ImageView[idImages.length];
            for (int i = 0; i < idNames.length; i++) {
                tvNames[i] = (TextView) view.findViewById(idNames[i]);
                ivImages[i] = (ImageView) view.findViewById(idImages[i]);
            }
        } catch (Exception e) {
            // Any lookup exception is only logged, so onCreate goes on to getViewsData regardless.
            Logger.error("[initViews]", e.getMessage(), e);
        }
    }

    /**
     * 加载新闻数据并设置快捷导航图标
     */
    private void getViewsData() {
        // The task starts before the tiles are wired. Its onPostExecute is posted to the main
        // thread, which is busy running this method, so the loop below always finishes first.
        downLoadNews = new DownNewsAsyTask();
        downLoadNews.execute();

        for (int i = 0; i < idNames.length; i++) {
            tvNames[i].setText(sourceName[i]);
            ivImages[i].setBackgroundResource(sourceImage[i]);

            // 1-based to match the switch cases, and copied into a final local so the listener can
            // capture it. The listener goes on the icon's parent, so the whole container responds
            // to a tap, not only the icon.
            final int index = i + 1;
            ((View) ivImages[i].getParent()).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (index) {
                        case 1: {//问题上报
                            Intent intent = new Intent();
                            intent.setClass(getMainActivity(), ReportActivity.class);
                            // pageType is the content value of entry 0, parsed as an int with 0
                            // when it cannot be parsed. "item" 1, 2 or 3 tells the three report
                            // tiles apart.
                            String id = SHOUYE_CONTENT.get(0).getContentvalue();
                            intent.putExtra("item", 1);
                            intent.putExtra("pageType", TypeConvert.parseInt(id, 0));
                            intent.putExtra("title", StringConfigDAO.ShouYeCanstant.reportHomeType1);
                            startActivity(intent);
                        }
                        break;
                        case 2: {//我要投诉
                            Intent intent2 = new Intent();
                            intent2.setClass(getMainActivity(), ReportActivity.class);
                            // Same pattern as case 1, using entry 1 and item 2.
                            String cid1 = SHOUYE_CONTENT.get(1).getContentvalue();
                            intent2.putExtra("item", 2);
                            intent2.putExtra("pageType", TypeConvert.parseInt(cid1, 0));
                            intent2.putExtra("title", StringConfigDAO.ShouYeCanstant.reportHomeType2);
                            startActivity(intent2);
                        }
                        break;
                        case 3: {//我要咨询
                            Intent intent3 = new Intent();
                            intent3.setClass(getMainActivity(), ReportActivity.class);
                            // Same pattern again, using entry 2 and item 3.
                            String cid2 = SHOUYE_CONTENT.get(2).getContentvalue();
                            intent3.putExtra("item", 3);
                            intent3.putExtra("pageType", TypeConvert.parseInt(cid2, 0));
                            intent3.putExtra("title", StringConfigDAO.ShouYeCanstant.reportHomeType3);
                            startActivity(intent3);
                        }
                        break;
                        case 4: {//最新回复
                            Intent intent4 = new Intent();
                            intent4.setClass(getMainActivity(), MyCaseActivity.class);
                            startActivity(intent4);
                        }
                        break;
                        case 5: {//我的案件
                            Intent intent5 = new Intent();
                            intent5.setClass(getMainActivity(), MyCaseHistroyActivity.class);
                            startActivity(intent5);
                        }
                        break;
                        case 6: {//个人积分
                            Intent intent6 = new Intent();
                            intent6.setClass(getMainActivity(), PersonInfoActivity.class);
                            startActivity(intent6);
                        }
                        break;
                        case 7: {//法律法规
                            Intent intent7 = new Intent();
                            intent7.setClass(getMainActivity(), LawActivity.class);
                            startActivity(intent7);
                        }
                        break;
                        case 8: {//便民服务
                            // Launched through the host activity rather than the fragment, unlike
                            // the other tiles.
                            Intent intent8 = new Intent(getMainActivity(), MapRadarActivity.class);
                            getMainActivity().startActivity(intent8);
                        }
                        break;

                        default:
                            break;
                    }
                }
            });

        }
    }

    /**
     *  点击首页分类标签
     */
    @Override
    public void onClick(View v) {
        // Prepared up front for the three report cases. The other cases build their own intents
        // and leave this one unused.
        Intent intent = new Intent();
        intent.setClass(getMainActivity(), ReportActivity.class);
        switch (v.getId()) {
            case R.id.home_content_bottom: {
                Intent i = new Intent(getMainActivity(), MyCaseActivity.class);
                // report_type 0 goes to the case list, which the tile version of this screen
                // starts without.
                i.putExtra("report_type", 0);
                getMainActivity().startActivity(i);
            }
            break;

            case R.id.home_contents_shangbao: {//问题上报
                // Same page type lookup as tile 1, so SHOUYE_CONTENT must have been loaded in
                // onCreate.
                String id = SHOUYE_CONTENT.get(0).getContentvalue();
                intent.putExtra("item", 1);
                intent.putExtra("pageType", TypeConvert.parseInt(id, 0));
                intent.putExtra("title", StringConfigDAO.ShouYeCanstant.reportHomeType1);
                startActivity(intent);
            }
            break;

            case R.id.home_contents_toushu: {
                intent.putExtra("pageType", TypeConvert.parseInt(SHOUYE_CONTENT.get(1).getContentvalue(), 0));
                intent.putExtra("item", 2);
                intent.putExtra("title", StringConfigDAO.ShouYeCanstant.reportHomeType2);
                startActivity(intent);
            }
            break;

            case R.id.home_contents_zixun: {
                intent.putExtra("pageType", TypeConvert.parseInt(SHOUYE_CONTENT.get(2).getContentvalue(), 0));
                intent.putExtra("item", 3);
                intent.putExtra("title", StringConfigDAO.ShouYeCanstant.reportHomeType3);
                startActivity(intent);
            }
            break;

            case R.id.home_contents_statistics: {
                Intent i = new Intent(getMainActivity(), MapRadarActivity.class);
                getMainActivity().startActivity(i);
            }
            break;
        }
    }

    @Override
    public void onStop() {
        // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so a stopped
        // fragment does not fill the carousel.
        clearAsytask();
        super.onStop();
    }

    /**
     * 只有在异步任务正在执行的时候才去取消异步任务
     */
    private void clearAsytask() {
        // Only a RUNNING task is cancelled; a PENDING or FINISHED task is left alone. As a result,
        // onResume restarts loading only after a cancel made here.
        if (downLoadNews != null
                && downLoadNews.getStatus() == AsyncTask.Status.RUNNING) {
            // true also interrupts the worker thread if doInBackground is still running.
            downLoadNews.cancel(true);
            Logger.info(TAG, "downLoadNews取消");
        }
    }

    @Override
    public void onDestroy() {
        // Runs the same check on destroy, in case the task is still running at that point.
        clearAsytask();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An AsyncTask instance can execute only once, so a cancelled load needs a fresh instance.
        // After a normal onCreate the task is running or finished, not cancelled, so nothing is
        // restarted.
        if (downLoadNews != null && downLoadNews.isCancelled()) {
            downLoadNews = new DownNewsAsyTask();
            downLoadNews.execute();
        }
    }

    /**
     * 首页图文展示区域
     */
    class DownNewsAsyTask extends AsyncTask<Void, Void, Hashtable<String, Object>> {
        @Override
        protected void onPreExecute() {
            // Stays visible until onPostExecute hides it, which it does before any of its
            // branches.
            HomeNewFragment.this.newsImageProgressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Hashtable<String, Object> result) {
            // Expects a Boolean under "bPass" and, when it is true, an ArrayList of HomeNewsBO
            // under "result". A null table or a missing "bPass" throws here.
            if ((Boolean) result.get("bPass")) {
                HomeNewFragment.this.nearNews = (ArrayList<HomeNewsBO>) result.get("result");
                // Only a passed load replaces nearNews. On failure, the list kept from before is
                // not used below.
                HomeNewsDAO.writeTimesCache(HomeNewFragment.this.nearNews);
            }
            HomeNewFragment.this.newsImageProgressView.setVisibility(View.GONE);
            // Three outcomes: a failed load shows the fail image, no news and no survey shows the
            // no-data image, and otherwise the carousel is filled. Both placeholder branches set
            // only views and captions, never top flags.
            if (!(Boolean) result.get("bPass")) {
                HomeNewFragment.this.newsDataFailText.setVisibility(View.GONE);
                ImageView tempImageView = new ImageView(getActivity());
                tempImageView.setLayoutParams(new LinearLayout.LayoutParams(PublicInspectApp.getScreenWidth(), (int) ((PublicInspectApp.getScreenWidth() / PublicInspectApp.getNewsImageScale()))));
                tempImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Id 0 keeps taps on the placeholder from reaching either branch of OnUserClick.
                tempImageView.setId(0);
                tempImageView.setBackgroundResource(R.drawable.img_load_fail);
                HomeNewFragment.this.advertViews.add(tempImageView);

                HomeNewFragment.this.advertViewText.add("图片加载失败，请稍后重试");
                HomeNewFragment.this.advertControl.setViewTexts(advertViewText);
                HomeNewFragment.this.advertControl.setHeadViews(advertViews);
                //新闻和调研都没有数据的时候
            } else if (((HomeNewFragment.this.nearNews == null) || (HomeNewFragment.this.nearNews.size() < 1)) && ((mSurveyList == null) || (mSurveyList.size() < 1))) {
                HomeNewFragment.this.newsDataFailText.setVisibility(View.GONE);
                ImageView tempImageView = new ImageView(getActivity());
                tempImageView.setLayoutParams(new LinearLayout.LayoutParams(PublicInspectApp.getScreenWidth(), (int) ((PublicInspectApp.getScreenWidth() / PublicInspectApp.getNewsImageScale()))));
                tempImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                tempImageView.setId(0);
                tempImageView.setBackgroundResource(R.drawable.pic_no_news);
                HomeNewFragment.this.advertViews.add(tempImageView);

                HomeNewFragment.this.advertViewText.add("当前还没有数据");
                HomeNewFragment.this.advertControl.setViewTexts(advertViewText);
                HomeNewFragment.this.advertControl.setHeadViews(advertViews);

            } else {
                // If the task reference is gone or was cancelled, this returns with the progress
                // hidden and the carousel lists left as they were.
                if ((HomeNewFragment.this.downLoadNews == null) || (HomeNewFragment.this.downLoadNews.isCancelled())) {
                    return;
                }
                HomeNewFragment.this.newsDataFailText.setVisibility(View.GONE);

                // In database mode, images come only from the cache directory and nothing is
                // downloaded. The server branch below fetches each image through ImageLoader.
                if (SysConfig.isDBdata()) {

                    if (mSurveyList != null && mSurveyList.size() > 0) {
                        ImageView tempImageView = new ImageView(getActivity());
                        tempImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        tempImageView.setLayoutParams(new LinearLayout.LayoutParams(PublicInspectApp.getScreenWidth(), (int) ((PublicInspectApp.getScreenWidth() / PublicInspectApp.getNewsImageScale()))));
                        // Id -1 routes taps to the vote screen. The caption is a single space and
                        // the top flag is false.
                        tempImageView.setId(-1);
                        tempImageView.setBackgroundResource(R.drawable.publicresearch);
                        HomeNewFragment.this.advertViews.add(tempImageView);
                        HomeNewFragment.this.advertViewText.add(" ");
                        HomeNewFragment.this.advertViewTop.add(false);
                    }
                    // Appended after the survey slot. For example, a survey plus two news items
                    // gives slots survey, news 0, news 1.
                    for (int i = 0; i < HomeNewFragment.this.nearNews.size(); i++) {
                        String tempString = Directory.CACHE_VIEWSIMAGE.toString() + HomeNewFragment.this.nearNews.get(i).getImagePath();
                        File tempFile = new File(tempString);
                        ImageView tempImageView = new ImageView(getActivity());
                        tempImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        tempImageView.setLayoutParams(new LinearLayout.LayoutParams(PublicInspectApp.getScreenWidth(), (int) ((PublicInspectApp.getScreenWidth() / PublicInspectApp.getNewsImageScale()))));
                        tempImageView.setId(HomeNewFragment.this.nearNews.get(i).getViewsId());

                        // If the cached file exists, the image is decoded at carousel size.
                        // Otherwise the no-news picture is shown, and the title is still added as
                        // the caption.
                        if (tempFile.exists()) {
                            Bitmap tempBitmap = ImageLoader.getInstance().getLoacalBitmap(tempString, PublicInspectApp.getScreenWidth(), (int) ((PublicInspectApp.getScreenWidth() / PublicInspectApp.getNewsImageScale())));
                            tempImageView.setImageBitmap(tempBitmap);

                        } else {
                            tempImageView.setBackgroundResource(R.drawable.pic_no_news);
                        }
                        HomeNewFragment.this.advertViews.add(tempImageView);
                        HomeNewFragment.this.advertViewText.add(HomeNewFragment.this.nearNews.get(i).getTitle());
                        // Any non-zero getNewsDing marks the slot as a top item.
                        boolean tempBoolean = HomeNewFragment.this.nearNews.get(i).getNewsDing() != 0 ? true : false;
                        HomeNewFragment.this.advertViewTop.add(tempBoolean);
                    }
                } else {
                    if (mSurveyList != null && mSurveyList.size() > 0) {
                        ImageView tempImageView = new ImageView(getActivity());
                        tempImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        tempImageView.setLayoutParams(new LinearLayout.LayoutParams(PublicInspectApp.getScreenWidth(), (int) ((PublicInspectApp.getScreenWidth() / PublicInspectApp.getNewsImageScale()))));
                        tempImageView.setId(-1);
                        tempImageView.setBackgroundResource(R.drawable.publicresearch);
                        HomeNewFragment.this.advertViews.add(tempImageView);
                        HomeNewFragment.this.advertViewText.add(" ");
                        HomeNewFragment.this.advertViewTop.add(false);
                    }
                    for (int i = 0; i < HomeNewFragment.this.nearNews.size(); i++) {
                        //有调研时调研占第一个位置，新闻的显示位置后移一位

                        final int newsIndex = i;
                        // With a survey, news 0 goes to slot 1 and news 1 to slot 2; without one,
                        // they go to slots 0 and 1. add(pos, ...) inserts, so this matches
                        // appending only while each list starts empty and gains one entry per news
                        // item.
                        final int pos = (mSurveyList != null && mSurveyList.size() > 0) ? i + 1 : i;
                        // A news item with no image path gets the no-news picture and is stored
                        // through HomeNewsDAO.saveNews. Items with an image are not saved here.
                        if ((HomeNewFragment.this.nearNews.get(i).getImagePath() == null) || "".equals(HomeNewFragment.this.nearNews.get(i).getImagePath())) {
                            int viewId = HomeNewFragment.this.nearNews.get(i).getViewsId();
                            final ImageView tempImageView = new ImageView(getActivity());
                            tempImageView.setId(viewId);
                            tempImageView.setLayoutParams(new LinearLayout.LayoutParams(PublicInspectApp.getScreenWidth(), (int) ((PublicInspectApp.getScreenWidth() / PublicInspectApp.getNewsImageScale()))));
                            tempImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            tempImageView.setBackgroundResource(R.drawable.pic_no_news);
                            HomeNewFragment.this.advertViews.add(pos, tempImageView);
                            HomeNewFragment.this.advertViewText.add(pos, HomeNewFragment.this.nearNews.get(i).getTitle());
                            boolean tempBoolean = HomeNewFragment.this.nearNews.get(i).getNewsDing() != 0 ? true : false;
                            HomeNewFragment.this.advertViewTop.add(pos, tempBoolean);
                            HomeNewsDAO.saveNews(HomeNewFragment.this.nearNews.get(i));
                        } else {
                            // The local path sits under the same cache directory that the database
                            // branch reads. The server address comes from getNewsImageChuang for
                            // the same image path.
                            final String tempLocalString = Directory.CACHE_VIEWSIMAGE.toString() + HomeNewFragment.this.nearNews.get(i).getImagePath();
                            final String tempServerString = HomeNewsDAO.getNewsImageChuang(HomeNewFragment.this.nearNews.get(i).getImagePath());
                            int viewId = HomeNewFragment.this.nearNews.get(i).getViewsId();
                            final ImageView tempImageView = new ImageView(getActivity());
                            tempImageView.setId(viewId);
                            tempImageView.setLayoutParams(new LinearLayout.LayoutParams(PublicInspectApp.getScreenWidth(), (int) ((PublicInspectApp.getScreenWidth() / PublicInspectApp.getNewsImageScale()))));
                            tempImageView.setScaleType(ImageView.ScaleType.FIT_XY);

                            // Capturing the slot and the news index lets the finish callback
                            // update the right carousel entry even though it runs after this loop.
                            // When onFinish runs, it pushes this slot's title, top flag and image
                            // view back into the control.
                            tempImageView.setTag(new ImageLoader.OnFinishListener() {
                                @Override
                                public void onFinish() {
                                    advertControl.setViewText(pos, nearNews.get(newsIndex).getTitle());
                                    advertControl.setViewTop(pos, nearNews.get(newsIndex).getNewsDing() != 0);
                                    advertControl.setHeadView(pos,tempImageView);
                                }
                            });
                            // The view is added to the lists right after load is called, so its
                            // slot already exists with the loading picture before the image
                            // arrives.
                            ImageLoader.getInstance().load(tempImageView, R.drawable.img_loading, tempServerString, tempLocalString, R.drawable.img_load_fail);
                            HomeNewFragment.this.advertViews.add(pos, tempImageView);
                            HomeNewFragment.this.advertViewText.add(pos, HomeNewFragment.this.nearNews.get(i).getTitle());
                            boolean tempBoolean = HomeNewFragment.this.nearNews.get(i).getNewsDing() != 0 ? true : false;
                            HomeNewFragment.this.advertViewTop.add(pos, tempBoolean);
                        }
                    }
                }
                // Pushes all three lists at once; the top flags go only in this branch.
                HomeNewFragment.this.advertControl.setViewTexts(advertViewText);
                HomeNewFragment.this.advertControl.setViewTops(advertViewTop);
                HomeNewFragment.this.advertControl.setHeadViews(advertViews);
            }
        }

        @Override
        protected Hashtable<String, Object> doInBackground(Void... params) {

            // The current user's phone number is passed to the survey query. queryCurinfoPersonal
            // must return a record, or this line throws.
            String human = new InfoPersonalDAO().queryCurinfoPersonal().getTelPhone();

            // The city code is parsed with -1 when it is not a number. mSurveyList is written on
            // the worker thread and read in onPostExecute, which AsyncTask runs after this method
            // returns.
            mSurveyList = SurveyDAO.getPublicSurveyList(human, "", TypeConvert.parseInt(SysConfig.getNowcitycode(), -1), "", "", 0, " createTime desc", 1, 100, "");
            Hashtable<String, Object> tempHashtable = null;
            // Uses the same switch as onPostExecute. Either path must return a table holding
            // "bPass" and "result".
            if (SysConfig.isDBdata()) {
                tempHashtable = HomeNewsDAO.getLearNews(TOP_NUM);
            } else {
                tempHashtable = new HomeNewsDAO().getNewsFromServivce(0, 1, TOP_NUM);
            }
            return tempHashtable;
        }
    }
}
