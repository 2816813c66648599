/*
 * Share screen for one item passed as the serializable intent extra "ShareBO": it shows the item's
 * title and first picture, an authorized or not-authorized label for four share tools, and sends
 * the item when a tool's row is clicked. onCreate builds the tools before the layout and labels
 * because initShareState calls isAuth on them, and onResume repeats the label refresh so changes
 * made by an auth flow appear on return. ShareClickListener maps row clicks by view id to one
 * share method per tool. The Weixin label comes from a preference flag, while the other three ask
 * their tool.
 */
package cn.com.pelrara.publicinspectcd.share;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.multimedia.MediaDownloadTask;
import cn.com.pelrara.publicinspectcd.sharetools.IShareTools;
import cn.com.pelrara.publicinspectcd.sharetools.QQShareTool;
import cn.com.pelrara.publicinspectcd.sharetools.ShareToolsFactory;
import cn.com.pelrara.publicinspectcd.sharetools.WeixinShareTool;
import cn.com.pelrara.publicinspectcd.util.Logger;

import com.tencent.weibo.sdk.android.api.util.Util;

import java.io.File;
import java.util.Random;

/** 多媒体分享类*/
public class ShareActivity extends Activity
{
    private static final String TAG = "[ShareActivity]";

    private static final String SHARE_PRE_NAME = "weibo_share_preference";
    private static final String SOHU_USER_NAME = "sohu_user_name";
    private static final String SOHU_PASSWORD = "sohu_password";
    private static final String WEIXIN_ISAUTH = "weixin_isauth";
    private IShareTools mSohuShareTools = null;
    private QQShareTool mQQShareTools = null;
    private WeixinShareTool mWeixinShareTools = null;
    private IShareTools mSinaShareTools = null;
    private ShareClickListener mClickListener = new ShareClickListener();
    ShareBO mShareBO = null;
    private ImageView share_pic;
    private static final String AUTHED = "已授权";
    private static final String NOT_AUTH = "未授权";

    Boolean mIsFirstEnter = true;
    /**Activity onresume方法*/
    @Override
    public void onResume()
    {
        // Runs on each return to the screen, for example after an auth flow started by shareToQQ
        // or shareToSohu, so the labels match the current state.
        initShareState();
        super.onResume();
    }
    
    /**Activity onCreate方法*/
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mShareBO = (ShareBO) getIntent().getSerializableExtra("ShareBO");
        // Tools are built before setContentView and must exist before initShareState, which calls
        // isAuth on three of them.
        initShareTools();
        setContentView(R.layout.share);
        initItemListener();
        initWeiboInfo();
        initShareState();
    }

    private void initShareState()
    {
        TextView weixinStateTextView = (TextView) findViewById(R.id.share_weixin_state);
        TextView sinaStateTextView = (TextView) findViewById(R.id.share_sina_state);
        TextView qqStateTextView = (TextView) findViewById(R.id.share_qq_state);
        TextView sohuStateTextView = (TextView) findViewById(R.id.share_sohu_state);

        SharedPreferences sf = getSharedPreferences(SHARE_PRE_NAME, Context.MODE_PRIVATE);
        // Weixin is not asked through isAuth; the flag is written by shareToWeixin the first time
        // a share passes the install and version checks.
        Boolean isAuth = sf.getBoolean(WEIXIN_ISAUTH, false);
        if (isAuth)
        {
            weixinStateTextView.setText(AUTHED);
        }
        else
        {
            weixinStateTextView.setText(NOT_AUTH);
        }

        if (mSinaShareTools.isAuth())
        {
            sinaStateTextView.setText(AUTHED);
        }
        else
        {
            sinaStateTextView.setText(NOT_AUTH);
        }

        if (mQQShareTools.isAuth())
        {
            qqStateTextView.setText(AUTHED);
        }
        else
        {
            qqStateTextView.setText(NOT_AUTH);
        }

        if (mSohuShareTools.isAuth())
        {
            sohuStateTextView.setText(AUTHED);
        }
        else
        {
            sohuStateTextView.setText(NOT_AUTH);
        }
    }

    private void initShareTools()
    {
        // Each tool is created once per activity instance; the null checks turn a second call into
        // a no-op.
        if (mSohuShareTools == null)
        {
            mSohuShareTools = ShareToolsFactory.createShareTools(this, 4);
        }

        if (mQQShareTools == null)
        {
            // The casts depend on the factory returning these concrete types for these codes; any
            // other type fails with ClassCastException here.
            mQQShareTools = (QQShareTool) ShareToolsFactory.createShareTools(this, 3);
        }

        //注册微信分享工具
        if (mWeixinShareTools == null)
        {
            mWeixinShareTools = (WeixinShareTool) ShareToolsFactory.createShareTools(this, 1);
            mWeixinShareTools.register();
        }
        //注册新浪分享
        if (mSinaShareTools == null)
        {
            mSinaShareTools = ShareToolsFactory.createShareTools(this, 2);
        }
    }

    /** 该方法用来显示Toast*/
    void makeToast(String text)
    {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /** weixin share
     * 先注册，再判定是否已经安装微信及微信客户端版本，然后记录授权状态并分享
     * */
    private void shareToWeixin()
    {
        //先注册
        if (!mWeixinShareTools.register())
        {
            // Reached when register() returns false; nothing is sent and the stored auth flag is
            // left unchanged.
            makeToast("对不起，注册失败");
        }
        else
        {
            Logger.info(TAG, "微信注册成功");

            if (!mWeixinShareTools.getAPI().isWXAppInstalled())
            {
                makeToast("对不起,您没有安装微信客户端");
            }
            else if (!mWeixinShareTools.getAPI().isWXAppSupportAPI())
            {
                makeToast("对不起,您的微信客户端版本过低");
            }
            else
            {
                //用户点击分享即记为已授权
                SharedPreferences sf = getSharedPreferences(SHARE_PRE_NAME, Context.MODE_PRIVATE);
                // The flag is written before sending and stays set even if the send below fails.
                Boolean isAuth = sf.getBoolean(WEIXIN_ISAUTH, false);
                if (! isAuth)
                {
                    SharedPreferences.Editor editor = sf.edit();
                    editor.putBoolean(WEIXIN_ISAUTH, true);
                    editor.commit();
                }

                Boolean isShareSuc = false;
                // The sent text is whatever share_info shows, which initWeiboInfo set to the
                // item's title.
                String sendContent = ((TextView) findViewById(R.id.share_info)).getText().toString();

                //判定事件中的图片个数，如果大于0，分享，否则分享文本
                if (mShareBO != null && mShareBO.getPicList() != null && mShareBO.getPicList().size() > 0)
                {
                    // Only the first picture path is sent, and the same text fills both text
                    // arguments.
                    isShareSuc =
                        mWeixinShareTools.sendPic(mShareBO.getPicList().get(0),
                                                  sendContent,
                                                  sendContent);
                }
                else
                {
                    isShareSuc = mWeixinShareTools.sendText(sendContent, sendContent, sendContent);
                }

                // A failed Weixin send is only logged; unlike the QQ and Sohu paths, the user gets
                // no toast.
                if (!isShareSuc)
                {
                    Logger.info(TAG, "微信分享失败");
                }
            }
        }
    }

    /** sina share */
    private void shareToSina()
    {
        // The Sina row only shows a toast; no tool method is called, though its isAuth still
        // drives the label.
        makeToast("暂未开放");
    }

    /** qq share */
    private void shareToQQ()
    {
        // The token is read from persistent storage under ACCESS_TOKEN; a null or empty value
        // starts the tool's auth flow and returns without sending, so the user must tap again
        // after authorizing.
        String accessToken = Util.getSharePersistent(this, "ACCESS_TOKEN");

        if (accessToken == null || "".equals(accessToken))
        {
            makeToast("请先授权");
            mQQShareTools.auth();
            return;
        }
        String sendContent = ((TextView) findViewById(R.id.share_info)).getText().toString();
        Boolean isSend = false;

        //判断是分享事件还是分享图片
        if (mShareBO.getPicList().size() == 0)
        {
            // Unlike shareToWeixin, this path needs mShareBO and its picture list to be non-null.
            isSend = mQQShareTools.sendText("", "", sendContent);
        }
        else
        {
            //获得随机数
            int randomNum = new Random().nextInt();
            // A fresh random int, possibly negative, is passed as text for the second argument,
            // for example "-12345".
            isSend = mQQShareTools.sendPic(mShareBO.getPicList().get(0), randomNum + "", sendContent);
        }
        if (isSend)
        {
            makeToast("分享成功");
        }
        else
        {
            makeToast("分享失败，请稍后重试");
        }
    }

    /** sohu share*/
    private void shareToSohu()
    {
        SharedPreferences sf = getSharedPreferences(SHARE_PRE_NAME, Context.MODE_PRIVATE);
        String userName = sf.getString(SOHU_USER_NAME, "");
        String password = sf.getString(SOHU_PASSWORD, "");

        // Auth starts only when both stored values are empty; if either is set, the send is tried
        // with the stored pair.
        if (userName.equals("") && password.equals(""))
        {
            makeToast("你还没有设置默认搜狐微博账号，请先设置微博账号");
            mSohuShareTools.auth();
        }
        else
        {
            Boolean isSend = false;
            if (mShareBO.getPicList().size() == 0)
            {
                // A random int is appended straight to the description, so repeated sends differ;
                // description "abc" with a draw of -57 becomes "abc-57".
                isSend =
                    mSohuShareTools.sendText("",
                                             mShareBO.getDesc() + new Random().nextInt(),
                                             mShareBO.getTitle());
            }
            else
            {
                String picPath = mShareBO.getPicList().get(0);

                isSend =
                    mSohuShareTools.sendPic(picPath,
                                            mShareBO.getDesc() + new Random().nextInt(),
                                            mShareBO.getTitle());
            }
            if (isSend)
            {
                makeToast("分享成功");
            }
            else
            {
                makeToast("分享失败，请稍后重试");
            }
        }
    }

    private void toBack()
    {
        this.finish();
    }

    /**为各分享项设置点击监听.*/
    private void initItemListener()
    {
        findViewById(R.id.share_weixin).setOnClickListener(mClickListener);
        findViewById(R.id.share_sina).setOnClickListener(mClickListener);
        findViewById(R.id.share_qq).setOnClickListener(mClickListener);
        findViewById(R.id.share_sohu).setOnClickListener(mClickListener);
        findViewById(R.id.share_back).setOnClickListener(mClickListener);
    }

    /** 将多媒体内容显示出来.*/
    private void initWeiboInfo()
    {
        TextView infoTextView = (TextView) findViewById(R.id.share_info);
        // This call is outside the try block, so mShareBO must be non-null here.
        infoTextView.setText(mShareBO.getTitle());

        share_pic = (ImageView) findViewById(R.id.share_pic);
        try
        {
            // An empty picture list throws at get(0); the catch below swallows it, leaving only
            // the title on screen.
            File file = new File(mShareBO.getPicList().get(0));
            Bitmap bm = null;
            // A picture already on disk is decoded and shown directly, skipping the download.
            if (file.exists())
            {
                bm = BitmapFactory.decodeFile(mShareBO.getPicList().get(0));
                share_pic.setImageBitmap(bm);
                return;
            }

            MediaDownloadTask mediadownload = new MediaDownloadTask(this);

            mediadownload.setOnDownloadSuccessListener(new MediaDownloadTask.OnDownloadSuccessListener(){
                public void doWhenDownloadSuccess()
                {
                    // The callback decodes the same local path that is passed to the task as its
                    // second parameter.
                    Bitmap bm = BitmapFactory.decodeFile(mShareBO.getPicList().get(0));
                    share_pic.setImageBitmap(bm);
                }
            });

            mediadownload.setOnDownloadFailListener(new MediaDownloadTask.OnDownloadFailListener() {
                @Override
                public void doWhenDownloadFail()
                {
                    Toast.makeText(ShareActivity.this, "下载多媒体失败", Toast.LENGTH_SHORT).show();
                }
            });
            
            // The task gets the first entry of getPicHttpList and the first of getPicList, paired
            // by index.
            mediadownload.execute(new String[] {
                mShareBO.getPicHttpList().get(0),
                mShareBO.getPicList().get(0)});
        }
        catch (Exception e)
        {
        }
    }

    /**注销QQ授权监听*/
    @Override
    public void onDestroy()
    {
        if (mQQShareTools != null)
        {
            mQQShareTools.unRegersterAuth();
        }
        super.onDestroy();
    }

    /**
     * 分享项点击监听.
     */
    public class ShareClickListener implements View.OnClickListener
    {
        /**Called when the user clicks a item.*/
        public void onClick(View v)
        {
            // All five views wired in initItemListener have a case; any other id falls to default
            // and does nothing.
            switch (v.getId())
            {
                case R.id.share_back:
                    toBack();
                    break;
                case R.id.share_weixin:
                    shareToWeixin();
                    break;
                case R.id.share_sina:
                    shareToSina();
                    break;
                case R.id.share_qq:
                    shareToQQ();
                    break;
                case R.id.share_sohu:
                    shareToSohu();
                    break;

                default:
                    break;
            }
        }
    }

}
