/*
 * Fragment counterpart of the activity base, hosted by MainActivity. buildTitle wires a title
 * whose back button pops the host's back stack instead of finishing. On each resume, the title is
 * re-tinted when the theme colour resource differs from the one cached in theme. When the
 * fragment's view is destroyed, the root's children are detached.
 */
package cn.com.pelrara.publicinspectcd;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.util.config.AppSetting;
import cn.com.pelrara.publicinspectcd.util.config.ThemeUtils;

public abstract class BaseFragment extends Fragment {
    private static final String TAG = "[BaseFragment]";

    /**
     * Cached per fragment instance, so a fragment kept on the back stack skips re-tinting when it
     * returns under an unchanged theme; 0 forces the first tint.
     */
    private int theme = 0;

    // 获取所属Activity
    public MainActivity getMainActivity() {
        // Throws ClassCastException if the host is not MainActivity, and returns null while the
        // fragment is detached.
        return (MainActivity) getActivity();
    }

    // 构建Title
    public void buildTitle(String titleStr, boolean showBack, ViewGroup view, int txtID, int backID) {
        // txtID and backID must both exist under view, or the calls below throw on null.
        TextView titleText = (TextView) view.findViewById(txtID);
        Button backBtn = (Button) view.findViewById(backID);
        titleText.setText(titleStr);
        if (showBack) {
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back navigates within the host's fragment stack rather than closing the
                    // activity.
                    getMainActivity().popBackStack();
                }
            });
        } else {
            backBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 根据皮肤切换title颜色
     *
     * @param color
     */
    public void setTitleBackgroundColor(int color) {
        View vTitle;
        // getView() is null before onCreateView returns and after the view is destroyed, so this
        // must only run while the view exists, as it does from onResume.
        vTitle = getView().findViewById(R.id.page_title);
        if (vTitle != null) {
            vTitle.setBackgroundColor(getResources().getColor(color));
        } else if ((vTitle = getView().findViewById(R.id.home_title_bar)) != null) {
            vTitle.setBackgroundColor(getResources().getColor(color));
        } else if ((vTitle = getView().findViewById(R.id.law_browser_top)) != null) {
            vTitle.setBackgroundColor(getResources().getColor(color));
        } else if ((vTitle = getView().findViewById(R.id.contact_title_bar)) != null) {
            vTitle.setBackgroundColor(getResources().getColor(color));
        } else if ((vTitle = getView().findViewById(R.id.webview_title)) != null) {
            vTitle.setBackgroundColor(getResources().getColor(color));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the fragments keep the view built in onCreate: free it from the support library's wrapper so a back press can show it again
        if (getView() instanceof ViewGroup) {
            ((ViewGroup) getView()).removeAllViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Column 0 of the selected theme's row is the title colour resource, as in the activity
        // base.
        int color = ThemeUtils.themeColorArr[AppSetting.getThemeColor()][0];
            // Skipping an unchanged colour avoids re-tinting on every resume.
            if (theme != color) {
                theme = color;
            setTitleBackgroundColor(theme);
        }
    }
}
