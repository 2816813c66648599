/*
 * Base activity that fills in a title bar's text and back button, and re-tints the title bar to
 * follow the chosen theme. onResume looks up the current theme's title colour resource in
 * ThemeUtils.themeColorArr, indexed by AppSetting.getThemeColor(). Only when that resource differs
 * from the cached theme field does it call setTitleBackgroundColor. That method colours the first
 * of several known title views found in the layout.
 */
package cn.com.pelrara.publicinspectcd;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.util.config.AppSetting;
import cn.com.pelrara.publicinspectcd.util.config.ThemeUtils;

/**
 * 带有 Title和返回按钮 的Activity基类
 */

public abstract class BaseActivity extends Activity {
    private final String TAG = "[BaseTitleActivity]";
    /**
     * Colour resource last applied to the title; starting at 0, which is never a valid resource
     * id, makes the first onResume always apply the theme.
     */
    private int theme = 0;

    /**
     * 构建Title
     *
     * @param titleStr 标题文字
     * @param showBack 是否显示返回按钮
     * @param view     整个页面布局的ViewGroup
     * @param titleID  Title的id
     * @param backID   返回按钮的id
     */
    public void buildTitle(String titleStr, boolean showBack, ViewGroup view,
                           int titleID, int backID) {
        // Both ids must exist under view, or findViewById returns null and the following calls
        // throw.
        TextView titleText = (TextView) view.findViewById(titleID);
        Button backBtn = (Button) view.findViewById(backID);
        titleText.setText(titleStr);
        if (showBack) {
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back closes this whole activity.
                    finish();
                }
            });
        } else {
            backBtn.setVisibility(View.GONE);
        }
    }
    /**
     * 根据皮肤切换title颜色
     * @param color
     */
    public void setTitleBackgroundColor(int color)
    {
        View vTitle;
        // color is a resource id resolved with getResources().getColor; the ids are tried in
        // order, only the first one present is tinted, and nothing happens if none exists.
        vTitle = findViewById(R.id.page_title);
        if(vTitle!=null)
        {
            vTitle.setBackgroundColor(getResources().getColor(color));
        }
        else if((vTitle=findViewById(R.id.home_title_bar))!=null)
        {
            vTitle.setBackgroundColor(getResources().getColor(color));
        }
        else if((vTitle=findViewById(R.id.law_browser_top))!=null)
        {
            vTitle.setBackgroundColor(getResources().getColor(color));
        }
        else if((vTitle=findViewById(R.id.contact_title_bar))!=null)
        {
            vTitle.setBackgroundColor(getResources().getColor(color));
        }
        else if((vTitle=findViewById(R.id.webview_title))!=null)
        {
            vTitle.setBackgroundColor(getResources().getColor(color));
        }
    }

       @Override
        protected void onResume() {
        super.onResume();
      // 判断title背景颜色
        int color = ThemeUtils.themeColorArr[AppSetting.getThemeColor()][0];
          // Re-tints only after the theme changed, for example when returning from a settings
          // screen.
          if (theme != color) {
            theme = color;
           setTitleBackgroundColor(theme);
       }
   }
}
