/*
 * Checks the feedback form and hands it to whichever app the user picks from the system chooser,
 * since there is no upload here. onCreate finds the three fields and wires the back and send
 * buttons. sendFeedback requires some content, checks the contact only when one is given, builds a
 * plain-text body, starts the chooser and closes the page.
 */
package cn.com.pelrara.publicinspectcd.util.config;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.RegularExpression;

/**
 * 问题反馈页面：填写姓名、联系方式（手机号）和反馈内容后发送。
 * 没有反馈接口，内容交给系统的发送（邮件、短信等）应用。
 */
public class FeedbackActivity extends BaseActivity {
    private EditText etName;
    private EditText etContact;
    private EditText etFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        etName = (EditText) findViewById(R.id.et_name);
        etContact = (EditText) findViewById(R.id.et_contact);
        etFeedback = (EditText) findViewById(R.id.et_feedback);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_send_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
    }

    private void sendFeedback() {
        // Trimming means content of only spaces counts as empty and is rejected by the next check.
        String content = etFeedback.getText().toString().trim();
        String contact = etContact.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.feedback_empty_content, Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty contact is allowed. Only a non-empty contact must pass
        // RegularExpression.isTeleNo.
        if (contact.length() > 0 && !RegularExpression.isTeleNo(contact)) {
            Toast.makeText(this, R.string.feedback_wrong_contact, Toast.LENGTH_SHORT).show();
            return;
        }
        // The name is never checked and may be empty. The body is three lines, each a label string
        // followed by its trimmed value.
        String text = getString(R.string.feedback_name) + etName.getText().toString().trim() + "\n"
                + getString(R.string.feedback_contact) + contact + "\n"
                + getString(R.string.feedback_content) + content;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.user_feedback));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser asks the system to list the apps that can take text/plain, so the user
        // picks an app for this send.
        startActivity(Intent.createChooser(intent, getString(R.string.send_feedback)));
        // The page closes right after the chooser starts, whether or not the user finishes
        // sending, so the typed text is not kept.
        finish();
    }
}
