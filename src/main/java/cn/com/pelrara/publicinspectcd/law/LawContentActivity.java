/*
 * Lists the law text lines passed in the intent's "contents" string array, scrolls to the
 * "position" extra (0 if absent) and closes on the back button. On every resume it tints the title
 * bar with the current theme color.
 */
package cn.com.pelrara.publicinspectcd.law;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.config.AppSetting;
import cn.com.pelrara.publicinspectcd.util.config.ThemeUtils;

public class LawContentActivity extends ListActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.law_content);

		Intent intent = getIntent();
		String[] contents = intent.getStringArrayExtra("contents");
		ListAdapter adapter = new ArrayAdapter<String>(this, R.layout.law_content_item, R.id.lawItem, contents);
		this.setListAdapter(adapter);
		setSelection(intent.getIntExtra("position", 0));

		Button exitButton = (Button) findViewById(R.id.law_content_btnBack);
		exitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	public void setTitleBackgroundColor()
	{
		// Column 0 of the theme row picked by the saved theme index is a color resource id.
		int color = ThemeUtils.themeColorArr[AppSetting.getThemeColor()][0];
		// Only the first of these five title ids found in the layout is colored; if none exists,
		// nothing changes.
		View vTitle = findViewById(R.id.page_title);
		if (vTitle != null)
		{
			vTitle.setBackgroundColor(getResources().getColor(color));
		}
		else
		{
			vTitle = findViewById(R.id.home_title_bar);
			if (vTitle != null)
			{
				vTitle.setBackgroundColor(getResources().getColor(color));
			}
			else
			{
				vTitle = findViewById(R.id.law_browser_top);
				if (vTitle != null)
				{
					vTitle.setBackgroundColor(getResources().getColor(color));
				}
				else
				{
					vTitle = findViewById(R.id.contact_title_bar);
					if (vTitle != null)
					{
						vTitle.setBackgroundColor(getResources().getColor(color));
					}
					else
					{
						vTitle = findViewById(R.id.webview_title);
						if (vTitle != null)
						{
							vTitle.setBackgroundColor(getResources().getColor(color));
						}
					}
				}
			}
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Reapplied on resume so that a theme changed on another screen shows on return.
		setTitleBackgroundColor();
	}
	
}
