/*
 * Shows a dialog for editing the server address, filled in from SysConfig.getServerURL(). On OK
 * the text is checked with RegularExpression.isUrlText, one trailing slash is removed, and the
 * value is written to the SysConfig table through SysConfig.save and then set with
 * SysConfig.setServerURL. Input that fails the check or the save keeps the dialog open and shakes
 * the field, while Cancel just closes it.
 */
package cn.com.pelrara.publicinspectcd.util.config;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.RegularExpression;

public class SettingsDAO
{

	private static final String TAG = "SettingsDAO";

	private EditText etServerUrl;

	private Button server_setting_btn_ok, server_setting_btn_cancel;

	Context context;

	private Animation animation;

	public SettingsDAO(Context context)
	{
		this.context = context;
		// Loaded once per instance and reused for every rejected OK press.
		animation = AnimationUtils.loadAnimation(this.context, R.anim.shake);
	}

	private void showAnim(View view)
	{
		// Focus is taken first so that the field that shakes is also the one that receives the
		// user's next keystrokes.
		view.requestFocus();
		view.startAnimation(animation);
	}

	public void setServerUrl()
	{
		View textEntryView = LayoutInflater.from(context).inflate(R.layout.server_setting, null);
		etServerUrl = (EditText) textEntryView.findViewById(R.id.setting_edit);
		etServerUrl.setText(SysConfig.getServerURL());
		server_setting_btn_ok = (Button) textEntryView.findViewById(R.id.server_setting_btn_ok);
		server_setting_btn_cancel = (Button) textEntryView.findViewById(R.id.server_setting_btn_cancel);

		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.settings_serverset_title).setView(textEntryView).create();
		dialog.show();
		WindowManager windowManager = dialog.getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int h = 15;
		// The window takes the full display width and half the height plus 15 px; for example, a
		// 1920 px tall display gives a height of 960 + 15 = 975.
		dialog.getWindow().setLayout(display.getWidth(), (display.getHeight() / 2) + h);

		server_setting_btn_ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The private overload returns true only when the database write succeeded, so a
				// rejected or unsaved value leaves the dialog open for another try.
				if (setServerUrl(etServerUrl.getText().toString()))
				{
					dialog.cancel();
				}
				else
				{
					showAnim(etServerUrl);
				}
			}
		});
		server_setting_btn_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dialog.cancel();
			}
		});
	}

	private boolean setServerUrl(String sServerUrl)
	{
		boolean bSaved;
		if (!RegularExpression.isUrlText(sServerUrl))
		{
			Toast.makeText(context, "只能为数字、字母、英文符号（. : /）, 且不能为空.", Toast.LENGTH_SHORT).show();
			bSaved = false;
		}
		else
		{
			if (sServerUrl.lastIndexOf("/") == (sServerUrl.length() - 1))
			{
				sServerUrl = sServerUrl.substring(0, sServerUrl.length() - 1);
			}
			// The in-memory address changes only after the database write reports success, so a
			// failed save leaves the current value untouched.
			bSaved = SysConfig.save("PUBLIC_INSPECT_GENERAL_SERVERURL", sServerUrl);
			if (!bSaved)
			{
				Toast.makeText(context, R.string.settings_serverport_fail, Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(context, R.string.settings_serverport_ok, Toast.LENGTH_SHORT).show();
				SysConfig.setServerURL(sServerUrl);
			}
		}
		return bSaved;
	}
}
