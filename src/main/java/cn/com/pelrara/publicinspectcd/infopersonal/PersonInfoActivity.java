/*
 * Shows the current user's stored personal details and three point totals (current, total,
 * exchanged), and opens related screens when rows are tapped. onCreate inflates the layout, then
 * initViews finds the views and decides whether the points section shows, initListener builds one
 * shared click listener, and setListen attaches it; setListen needs the views and listener that
 * the first two calls assign. On every resume the screen fades in, reloads the local record into
 * infoPerson, fills the texts through setContent and starts getData, which fetches user data off
 * the UI thread and overwrites the point texts. When not in DB-data mode, getData also writes the
 * fetched values back to the local record. getUserAsyTAsk holds the running fetch so onResume and
 * onDestroy can cancel it and its callback can drop results from a cancelled task.
 */
package cn.com.pelrara.publicinspectcd.infopersonal;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.FuncBo;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.MainFunctionBtnBO;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.home.UserBO;
import cn.com.pelrara.publicinspectcd.home.UserDAO;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;

import java.util.ArrayList;
import java.util.List;

public class PersonInfoActivity extends BaseActivity {
    private RelativeLayout personName;

    private RelativeLayout personTelphone;

    private RelativeLayout personWeiXin;

    private RelativeLayout personWeiBoSina;

    private RelativeLayout personWeiBoTencent;

    private RelativeLayout personWeiBoSohu;

    /**
     * Replaced by a new Intent in each handled click branch before it is started.
     */
    private Intent intent = new Intent();

    private TextView personNameText;

    private TextView personTelphoneText;

    private TextView personWeiXinText;

    private TextView personWeiBoSinaText;

    private TextView personWeiBoTencentText;

    private TextView personWeiBoSohuText;

    private View.OnClickListener clickListener;

    private InfoPersonalBO infoPerson;

    private Button gotoCreditButton;

    private View creditView;

    private RelativeLayout curCredit;

    private RelativeLayout sumCredit;

    private RelativeLayout exchangedCredit;

    private TextView curCreditText;

    private TextView sumCreditText;

    private TextView exchangedCreditText;

    /**
     * The fetch started by getData; it is cancelled and cleared in onResume and onDestroy, and
     * checked in onPostExecute.
     */
    private AsyncTask<Void, Void, List<UserBO>> getUserAsyTAsk;

    /**
     * Holds the first entry of the last non-empty fetch result.
     */
    private UserBO curUserInfo = new UserBO();

    /**
     * Root of the inflated layout; every findViewById in initViews searches under it, and onResume
     * animates it.
     */
    private ViewGroup view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.infopersonalfragment, null);
        setContentView(view);
        initViews();
        initListener();
        setListen();
    }

    @Override
    public void onDestroy() {
        // Cancels the fetch before the activity goes away, so its result does not update views of
        // a destroyed screen.
        if (getUserAsyTAsk != null && !getUserAsyTAsk.isCancelled()) {
            getUserAsyTAsk.cancel(true);
            getUserAsyTAsk = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fades the whole layout in from fully transparent to opaque over 500 ms, slowing toward
        // the end.
        Animation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(500L);
        animation.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(animation);

        //得到当前用户信息
        InfoPersonalDAO dao = new InfoPersonalDAO();
        // Re-read on every resume, so changes saved by the edit screens appear when the user
        // returns here.
        infoPerson = dao.queryCurinfoPersonal();
        setContent();
        // Both branches end in getData; a fetch still running from an earlier resume is cancelled
        // first so only the newest one updates the texts.
        if (getUserAsyTAsk != null && !getUserAsyTAsk.isCancelled()) {
            getUserAsyTAsk.cancel(true);
            getUserAsyTAsk = null;
            getData();
        }
        else {
            getData();
        }
    }

    private void initViews() {
        personName = (RelativeLayout) view.findViewById(R.id.infoperson_name_rlt);
        personTelphone = (RelativeLayout) view.findViewById(R.id.infoperson_telphone_rlt);
        personWeiXin = (RelativeLayout) view.findViewById(R.id.infoperson_weixing_rlt);
        personWeiBoSina = (RelativeLayout) view.findViewById(R.id.infoperson_weibo_sina_rlt);
        personWeiBoTencent = (RelativeLayout) view.findViewById(R.id.infoperson_weibo_tengxun_rlt);
        personWeiBoSohu = (RelativeLayout) view.findViewById(R.id.infoperson_weibo_sohu_rlt);

        personNameText = (TextView) view.findViewById(R.id.infoperson_item_name_text);
        personTelphoneText = (TextView) view.findViewById(R.id.infoperson_item_telphone_text);
        personWeiXinText = (TextView) view.findViewById(R.id.infoperson_item_weixin_text);
        personWeiBoSinaText = (TextView) view.findViewById(R.id.infoperson_item_weibo_sina_text);
        personWeiBoTencentText = (TextView) view.findViewById(R.id.infoperson_item_weibo_tengxun_text);
        personWeiBoSohuText = (TextView) view.findViewById(R.id.infoperson_item_weibo_sohu_text);
        gotoCreditButton = (Button) view.findViewById(R.id.infoperson_title_right_btn);

        curCredit = (RelativeLayout) view.findViewById(R.id.infoperson_item_curcredit);
        sumCredit = (RelativeLayout) view.findViewById(R.id.infoperson_item_sumcredit);
        exchangedCredit = (RelativeLayout) view.findViewById(R.id.infoperson_item_exchangedcredit);
        curCreditText = (TextView) view.findViewById(R.id.infoperson_item_curcredit_text);
        sumCreditText = (TextView) view.findViewById(R.id.infoperson_item_sumcredit_text);
        exchangedCreditText = (TextView) view.findViewById(R.id.infoperson_item_exchangedcredit_text);
        creditView = view.findViewById(R.id.credit_content);
        // The points section depends on the functions configured for the personal-info main
        // button: it shows only if one of them has the layout name "markconvert" (any letter
        // case), and a null or empty list hides it.
        List<FuncBo> gerenFuncs = MainActivity.btnList.get(MainActivity.getBtnPos(MainFunctionBtnBO.GERENXINXI)).getFuncs();

        boolean hasCredit = false;
        if (gerenFuncs != null && gerenFuncs.size() > 0) {
            for (int i = 0; i < gerenFuncs.size(); i++) {
                if (gerenFuncs.get(i).getLayoutName().equalsIgnoreCase("markconvert")) {
                    hasCredit = true;
                    break;
                }
            }
        }
        if (hasCredit) {
            creditView.setVisibility(View.VISIBLE);
        }
        else {
            creditView.setVisibility(View.GONE);
        }
        // Name and phone rows are hidden, so although setListen gives them the click listener, a
        // user cannot tap them here.
        personName.setVisibility(View.GONE);
        personTelphone.setVisibility(View.GONE);

        TextView titleText = (TextView) view.findViewById(R.id.infoperson_title);
        Button backBtn = (Button) view.findViewById(R.id.infoperson_back);
        // Sets the title and shows a back button that simply finishes this activity.
        titleText.setText("积分使用");
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initListener() {
        // One listener serves every row and dispatches on the clicked view's id; ids with no case,
        // such as the social-account rows, fall to default and do nothing.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.infoperson_name_rlt:
                        intent = new Intent(PersonInfoActivity.this, InfoPersonalEditActivity.class);
                        // The edit screen receives which field to edit and the text currently
                        // shown for it.
                        intent.putExtra("个人信息", "姓名");
                        intent.putExtra("个人信息内容", (String) personNameText.getText());
                        startActivity(intent);
                        break;
                    case R.id.infoperson_telphone_rlt:
                        intent = new Intent(PersonInfoActivity.this, InfoPersonalEditActivity.class);
                        intent.putExtra("个人信息", "电话");
                        intent.putExtra("个人信息内容", (String) personTelphoneText.getText());
                        startActivity(intent);
                        break;
                    case R.id.infoperson_item_curcredit:
                        // Any exception while starting this screen is caught and ignored, so the
                        // user stays on this screen.
                        try {
                            intent = new Intent(PersonInfoActivity.this, CreditHuaFeiActivity.class);
                            startActivity(intent);
                        }
                        catch (Exception e) {
                        }
                        break;
                    case R.id.infoperson_item_sumcredit:

                        intent = new Intent(PersonInfoActivity.this, CreditHisListActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.infoperson_item_exchangedcredit:
                        intent = new Intent(PersonInfoActivity.this, CreditExchangedListActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Must run after initViews and initListener, because it reads the views and clickListener that
     * they assign.
     */
    private void setListen() {
        personName.setOnClickListener(clickListener);
        personTelphone.setOnClickListener(clickListener);
        personWeiXin.setOnClickListener(clickListener);
        personWeiBoSina.setOnClickListener(clickListener);
        personWeiBoTencent.setOnClickListener(clickListener);
        personWeiBoSohu.setOnClickListener(clickListener);
        gotoCreditButton.setOnClickListener(clickListener);
        curCredit.setOnClickListener(clickListener);
        sumCredit.setOnClickListener(clickListener);
        exchangedCredit.setOnClickListener(clickListener);
    }

    private void getData() {
        getUserAsyTAsk = (new AsyncTask<Void, Void, List<UserBO>>() {
            @Override
            protected List<UserBO> doInBackground(Void... params) {
                // temp stays null when no phone number is on record, and onPostExecute then leaves
                // the texts as setContent set them.
                List<UserBO> temp = null;
                // 只有已填写电话号码时才查询积分信息
                if (infoPerson != null && infoPerson.getTelPhone() != null
                        && !infoPerson.getTelPhone().equals("")) {
                    // Outside DB-data mode the user list comes from UserDAO, queried by the phone
                    // number; in DB-data mode a one-item list is built from the locally stored
                    // record instead.
                    if (!SysConfig.isDBdata()) {
                        UserDAO userDAO = new UserDAO();
                        temp = userDAO
                                .getUserListData(null, 0, 0, infoPerson.getTelPhone());
                    }
                    else {
                        temp = new ArrayList<UserBO>();
                        UserBO tempUseBO = new UserBO();
                        InfoPersonalDAO tempDao = new InfoPersonalDAO();
                        InfoPersonalBO tempPerson = tempDao.queryCurinfoPersonal();
                        // If the record is gone by now, the result is null and nothing on screen
                        // changes.
                        if (tempPerson == null) {
                            temp = null;
                        }
                        else {
                            tempUseBO.setUserName(tempPerson.getName());
                            tempUseBO.setCellPhone(tempPerson.getTelPhone());
                            tempUseBO.setPos(tempPerson.getRanking());
                            tempUseBO.setMark(tempPerson.getMark());
                            tempUseBO.setCurMark(tempPerson.getCurMark());
                            temp.add(tempUseBO);
                        }
                    }
                }
                return temp;
            }

            @Override
            protected void onPostExecute(List<UserBO> result) {
                // Drops the result if this task was cancelled or onResume/onDestroy already
                // cleared the handle.
                if (getUserAsyTAsk == null || getUserAsyTAsk.isCancelled()) {
                    return;
                }
                if (result != null && result.size() > 0) {
                    curUserInfo = result.get(0);
                    curCreditText.setText(curUserInfo.getCurMark() + "");
                    sumCreditText.setText(curUserInfo.getMark() + "");
                    // Exchanged points are total minus current, e.g. total 120 and current 80 show
                    // 40.
                    exchangedCreditText.setText((curUserInfo.getMark() - curUserInfo.getCurMark())
                            + "");
                    // Only in server mode are the fetched values saved back, since in DB-data mode
                    // they came from that same local record.
                    if (!SysConfig.isDBdata()) {
                        InfoPersonalBO tempPerson = new InfoPersonalDAO().queryCurinfoPersonal();
                        tempPerson.setName(curUserInfo.getUserName());
                        tempPerson.setTelPhone(curUserInfo.getCellPhone());
                        tempPerson.setRanking(curUserInfo.getPos());
                        tempPerson.setMark(curUserInfo.getMark());
                        tempPerson.setCurMark(curUserInfo.getCurMark());
                        // The stored exchanged value uses the same total-minus-current rule as the
                        // text above.
                        tempPerson.setExcMark(curUserInfo.getMark() - curUserInfo.getCurMark());

                        InfoPersonalDAO tempDao = new InfoPersonalDAO();
                        tempDao.saveInfoPerson(tempPerson);
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                InfoPersonalDAO dao = new InfoPersonalDAO();
                infoPerson = dao.queryCurinfoPersonal();
            }
        });
        getUserAsyTAsk.execute();
    }

    /**
     * Resets every text to "0" or empty, then fills from infoPerson, using placeholder texts for
     * fields that are missing or when there is no record.
     */
    private void setContent() {
        gotoCreditButton.setText("积分兑换");
        curCreditText.setText("0");
        sumCreditText.setText("0");
        exchangedCreditText.setText("0");
        personNameText.setText("");
        personTelphoneText.setText("");
        personWeiXinText.setText("");
        personWeiBoSinaText.setText("");
        personWeiBoTencentText.setText("");
        personWeiBoSohuText.setText("");

        //如果infoPerson为空，就将所有值置为未填写或未绑定
        if (infoPerson == null) {
            personNameText.setText("未填写");
            personTelphoneText.setText("未填写");
            personWeiXinText.setText("未绑定");
            personWeiBoSinaText.setText("未绑定");
            personWeiBoTencentText.setText("未绑定");
            personWeiBoSohuText.setText("未绑定");
        }
        else {
            // Only positive values replace the "0" defaults, so zero or negative points display as
            // 0.
            if (infoPerson.getMark() > 0) {
                sumCreditText.setText(infoPerson.getMark() + "");
            }
            if (infoPerson.getCurMark() > 0) {
                curCreditText.setText(infoPerson.getCurMark() + "");
            }
            if (infoPerson.getExcMark() > 0) {
                exchangedCreditText.setText(infoPerson.getExcMark() + "");
            }
            // A missing name or phone also forces all three point texts back to 0, overriding
            // positive values set just above.
            if (!"".equals(infoPerson.getName()) && infoPerson.getName() != null) {
                personNameText.setText(infoPerson.getName());
            }
            else {
                personNameText.setText("未填写");
                curCreditText.setText("0");
                sumCreditText.setText("0");
                exchangedCreditText.setText("0");
            }
            if (!"".equals(infoPerson.getTelPhone()) && infoPerson.getTelPhone() != null) {
                personTelphoneText.setText(infoPerson.getTelPhone());
            }
            else {
                personTelphoneText.setText("未填写");
                curCreditText.setText("0");
                sumCreditText.setText("0");
                exchangedCreditText.setText("0");
            }
            // Social-account fields use a different placeholder than name and phone when empty or
            // null, and do not reset the points.
            if (!"".equals(infoPerson.getWeiXinNum()) && infoPerson.getWeiXinNum() != null) {
                personWeiXinText.setText(infoPerson.getWeiXinNum());
            }
            else {
                personWeiXinText.setText("未绑定");
            }
            if (!"".equals(infoPerson.getWeiBoSinaNum()) && infoPerson.getWeiBoSinaNum() != null) {
                personWeiBoSinaText.setText(infoPerson.getWeiBoSinaNum());
            }
            else {
                personWeiBoSinaText.setText("未绑定");
            }
            if (!"".equals(infoPerson.getWeiBoTencentNum())
                    && infoPerson.getWeiBoTencentNum() != null) {
                personWeiBoTencentText.setText(infoPerson.getWeiBoTencentNum());
            }
            else {
                personWeiBoTencentText.setText("未绑定");
            }
            if (!"".equals(infoPerson.getWeiBoSohuNum()) && infoPerson.getWeiBoSohuNum() != null) {
                personWeiBoSohuText.setText(infoPerson.getWeiBoSohuNum());
            }
            else {
                personWeiBoSohuText.setText("未绑定");
            }
        }

    }

}
