/*
 * Drives VoteActivity under Robolectric against the replacement server that AppHost starts. The
 * flow is a sign-in dialog, three question pages reached with the next-page button, and a submit
 * button in the title bar. The helpers open the activity for a survey id, take the first ListView
 * in the content frame as the current page, and build rows straight from that page's adapter.
 * votesOf filters the server's surveyvotes table by phone through the static server field, so each
 * test assigns that field before its first votesOf call. Rows a test adds to surveyanswers are
 * removed in finally, so later tests see the table as before.
 */
package cn.com.pelrara.publicinspectcd.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.home.Ui;
import cn.com.pelrara.publicinspectcd.survey.SurveyItemBO;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.replacementserver.ReplacementServer;

/** The survey screen as the home banner opens it: sign-in prompt, one page per question, submit and results. */
@RunWith(RobolectricTestRunner.class)
public class VoteActivityTest {

    /**
     * Assigned by each test right after AppHost.start(); votesOf reads it, so it is null until a
     * test sets it.
     */
    private static ReplacementServer server;

    private static VoteActivity open(int surveyID) {
        // The survey to show travels as the int extra "surveyID"; the tests use 1 and 2.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VoteActivity.class).putExtra("surveyID", surveyID);
        // setup() takes the activity through create, start and resume, and the tests read the
        // latest dialog right after this returns.
        return Robolectric.buildActivity(VoteActivity.class, i).setup().get();
    }

    /** The question page shown: its list of options. */
    private static ListView page(VoteActivity a) {
        // An empty result means no question page is up yet; the tests poll page(a) != null for
        // that.
        List<ListView> lists = Ui.find(a.findViewById(R.id.vote_content_frame), ListView.class);
        return lists.isEmpty() ? null : lists.get(0);
    }

    private static View row(VoteActivity a, int i) {
        ListView list = page(a);
        // No recycled view is passed, so each call asks the adapter for a row of its own rather
        // than one on screen.
        return list.getAdapter().getView(i, null, list);
    }

    private static void choose(VoteActivity a, int... rows) {
        for (int i : rows) {
            // Rows are tapped in the order given, which matters on a single-choice page.
            row(a, i).findViewById(R.id.vote_single_item_votebtn).performClick();
        }
    }

    private static List<Map<String, String>> votesOf(String phone) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> v : server.table("surveyvotes")) {
            // The known phone goes first in equals, so a vote row with no CP value is skipped
            // rather than failing.
            if (phone.equals(v.get("CP"))) {
                out.add(v);
            }
        }
        return out;
    }

    private static boolean toast(String text) {
        // Only the latest toast is compared, so a later toast hides an earlier match.
        return AppHost.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void promptRegistersThenEachQuestionTypeIsAnsweredAndResultsShown() throws Exception {
        AppHost.start();
        server = AppHost.server();
        // The number depends on the user count: with 5 users this gives "13955550105", and after
        // this run registers, the next run gets another number.
        String phone = "13955550" + (100 + AppHost.server().table("users").size());
        VoteActivity a = open(1);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) prompt.findViewById(R.id.vote_person_name)).setText("王五");
        ((TextView) prompt.findViewById(R.id.vote_person_tel)).setText("1234567");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets queued work run before the dialog and toast are checked.
        AppHost.idle(10);
        // "1234567" is refused: the dialog stays open and the invalid-number toast is the latest
        // one.
        assertTrue(prompt.isShowing());
        assertEquals("对不起，电话号码不合法", ShadowToast.getTextOfLatestToast());
        ((TextView) prompt.findViewById(R.id.vote_person_tel)).setText(phone);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A page appears only once the valid phone has been accepted and the survey loaded.
        assertTrue(AppHost.until(() -> page(a) != null, 10000));
        String shown = AppHost.texts(a.findViewById(R.id.vote_content_frame));
        // The full shown text is the assertion message, so a failure prints what the frame held;
        // "[1/3]" means three questions.
        assertTrue(shown, shown.contains("[您对市容环境是否满意？]") && shown.contains("[1/3]"));
        choose(a, 1, 0); // single choice: the last tap wins
        a.findViewById(R.id.vote_next_page).performClick();
        choose(a, 0, 2); // multiple choice
        a.findViewById(R.id.vote_next_page).performClick();
        ((EditText) row(a, 0).findViewById(R.id.vote_fill_blank_answer)).setText("多设垃圾桶,路灯");
        // The title's right button submits the answers.
        a.findViewById(R.id.vote_title_right_btn).performClick();

        assertTrue(toast("投票成功,感谢您的参与和支持"));
        // Four votes are expected: one for the single choice, two for the multiple choice and one
        // for the blank.
        assertTrue(AppHost.until(() -> votesOf(phone).size() == 4, 5000));
        List<String> items = new ArrayList<>();
        // The expected list also shows that the typed half-width comma is stored as a full-width
        // one.
        votesOf(phone).forEach(v -> items.add(v.get("IID") + "=" + v.get("C")));
        assertEquals(List.of("1=1", "4=1", "6=1", "7=多设垃圾桶，路灯"), items); // a comma in the answer splits no list
        // the prompt registered the person on the server and on the phone
        assertTrue(AppHost.server().table("users").stream().anyMatch(u -> phone.equals(u.get("CP")) && "王五".equals(u.get("UN"))));
        assertTrue(AppHost.until(() -> phone.equals(SharedPrefTool.getValue("SP_USER_INFO", "USER_INFO_PHONE", "")), 5000));

        // results: read-only, the chosen option counted
        assertEquals(View.GONE, a.findViewById(R.id.vote_title_right_btn).getVisibility());
        // This counts the IID 1 votes of every person, since the result row shows the server's
        // total.
        long chosen = AppHost.server().table("surveyvotes").stream().filter(v -> "1".equals(v.get("IID"))).count();
        assertEquals(String.valueOf(chosen), ((TextView) row(a, 0).findViewById(R.id.vote_single_item_num)).getText().toString());
    }

    @Test
    public void aKnownPhoneKeepsItsServerUserAndALateRefusalIsShown() throws Exception {
        AppHost.start();
        server = AppHost.server();
        // The user count is taken before sign-in so the test can check that no user row is added
        // for a known phone.
        int users = server.table("users").size();
        VoteActivity a = open(1);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) prompt.findViewById(R.id.vote_person_name)).setText("张三");
        ((TextView) prompt.findViewById(R.id.vote_person_tel)).setText("13900000001");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.until(() -> "13900000001".equals(SharedPrefTool.getValue("SP_USER_INFO", "USER_INFO_PHONE", "")), 10000));
        assertEquals(users, server.table("users").size());

        assertTrue(AppHost.until(() -> page(a) != null, 10000));
        choose(a, 0);
        a.findViewById(R.id.vote_next_page).performClick();
        choose(a, 1);
        a.findViewById(R.id.vote_next_page).performClick();
        ((EditText) row(a, 0).findViewById(R.id.vote_fill_blank_answer)).setText("无");
        // meanwhile the same person answered elsewhere
        Map<String, String> answer = new HashMap<>(Map.of("RID", "901", "surveyID", "1", "human", "13900000001"));
        server.table("surveyanswers").add(answer);
        try {
            a.findViewById(R.id.vote_title_right_btn).performClick();
            assertTrue(toast("对不起，您已经参与过此项调查"));
            // A refused submission stores no votes for this phone.
            assertEquals(0, votesOf("13900000001").size());
        } finally {
            server.table("surveyanswers").remove(answer);
        }
    }

    @Test
    public void incompleteTakenAndClosedSurveysAreNotSent() throws Exception {
        AppHost.start();
        server = AppHost.server();
        String phone = "13900000002";
        // With a name and phone already stored, the test reaches the page without handling a
        // prompt.
        SharedPrefTool.setValueArray("SP_USER_INFO", new String[] { "USER_INFO_NAME", "USER_INFO_PHONE" }, new String[] { "李四", phone });
        // Earlier tests may have left votes for this phone, so later checks compare against this
        // count.
        int before = votesOf(phone).size();

        VoteActivity a = open(1);
        assertTrue(AppHost.until(() -> page(a) != null, 10000));
        // Only the first of three questions is answered before submitting.
        choose(a, 0);
        a.findViewById(R.id.vote_title_right_btn).performClick();
        assertEquals("您尚未完成全部调查，不能提交...", ShadowToast.getTextOfLatestToast());
        assertEquals(before, votesOf(phone).size());

        // Survey 2 opens only in read-only mode, with the unknown-error toast.
        open(2); // ended on the server
        assertTrue(toast("对不起，未知异常，只可以查看结果"));

        Map<String, String> answer = new HashMap<>(Map.of("RID", "900", "surveyID", "1", "human", phone));
        AppHost.server().table("surveyanswers").add(answer);
        try {
            VoteActivity taken = open(1);
            // An answer row for this phone makes the screen show results only, with the submit
            // button hidden.
            assertTrue(toast("您已经参与过此项调查，可以查看结果"));
            assertEquals(View.GONE, taken.findViewById(R.id.vote_title_right_btn).getVisibility());
        } finally {
            AppHost.server().table("surveyanswers").remove(answer);
        }
    }

    @Test
    public void aRecycledAnswerRowKeepsEachBlanksOwnText() {
        SurveyItemBO first = new SurveyItemBO();
        SurveyItemBO second = new SurveyItemBO();
        VoteAdaptor.FillInBlankAdapter blanks = new VoteAdaptor.FillInBlankAdapter(
                Robolectric.buildActivity(android.app.Activity.class).setup().get(), List.of(first, second));
        blanks.setEdit(true);
        View row = blanks.getView(0, null, null);
        ((EditText) row.findViewById(R.id.vote_fill_blank_answer)).setText("多设垃圾桶");
        // the list scrolls and the same row shows the second blank
        EditText answer = (EditText) blanks.getView(1, row, null).findViewById(R.id.vote_fill_blank_answer);
        assertEquals("", answer.getText().toString());
        answer.setText("无");
        // Each blank writes only to its own SurveyItemBO, even through a shared row.
        assertEquals("多设垃圾桶", first.getContent());
        assertEquals("无", second.getContent());
    }
}
