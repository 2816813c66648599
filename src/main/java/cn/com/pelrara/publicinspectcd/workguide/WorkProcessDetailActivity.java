/*
 * Shows the title and content of one work process, fetched by ID from WorkGuideDAO for the
 * WorkProcessBO passed in the launching intent. onCreate binds the views, reads the intent, shows
 * a loading message and starts the fetch at once. On success, bo is replaced by the first record
 * returned and the title and content views are revealed. On failure, the progress text becomes a
 * retry prompt, and tapping it restarts the fetch unless isLoading shows that one is already
 * running.
 */
package cn.com.pelrara.publicinspectcd.workguide;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.asyn.BaseAsyn;

import java.io.Serializable;
import java.util.List;

public class WorkProcessDetailActivity extends BaseActivity implements View.OnClickListener {

	private static String TAG = "[WorkProcessDetailActivity]";
	private TextView title;          //标题栏
	private TextView process_title;      //流程标题
	private TextView progress;       //数据加载进度
	private TextView process_content;    //流程内容

	private Button backButton;    //返回按钮
	private BaseAsyn taskAsyn;
	
	/**
	 * The intent's object supplies only the ID for the query; after a successful fetch, bo holds
	 * the fetched record that is displayed.
	 */
	private WorkProcessBO bo = new WorkProcessBO();

	/**
	 * Set when the background work begins and cleared in onPostExecute on success or failure;
	 * retry taps are honoured only while it is false.
	 */
	private boolean isLoading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.workguide_process_detail);

        initViews();
        parseIntent();
        initData();
        start();
	}

	private void parseIntent(){
		Intent intent = getIntent();
        if (intent != null) {
        	Serializable obj = intent.getSerializableExtra("WorkProcessBO");
        	if (obj != null) {
        		bo = (WorkProcessBO) obj;
			}
        }
	}
	
	private void initData(){
		backButton.setOnClickListener(this);
		progress.setVisibility(View.VISIBLE);
		progress.setText("正在获取详细信息，请稍后...");
		// The progress text doubles as the retry button; its clicks reach onClick under
		// R.id.process_msg.
		progress.setOnClickListener(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initViews() {
		title = (TextView)findViewById(R.id.news_edit_text);
		
		progress = (TextView)findViewById(R.id.process_msg);
		
		process_title = (TextView)findViewById(R.id.process_title);
		process_content = (TextView)findViewById(R.id.process_content);
		backButton = (Button)findViewById(R.id.back);
	}
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.back:
					exit();
					break;
				case R.id.process_msg:{
					// A tap while a fetch is running is ignored rather than restarting the fetch.
					if (isLoading == false) {
						progress.setText("正在获取详细信息，请稍后...");
						start();
					}

				}
				break;
				default:
					break;
					
			}
		}catch(Exception ex) {
		}
	}
	
	private void exit() {
		stop();
		finish();
	}
	
	private void stop() {
		if (taskAsyn !=null && taskAsyn.isCancelled() == false) {
			taskAsyn.cancel(true);
			taskAsyn = null;
		}
	}

	private void start() {
		stop();
		
		taskAsyn = new BaseAsyn(this);
		taskAsyn.setOnAysnListener(new BaseAsyn.OnAysnListener() {
			@Override
			public Object doInBackground() {
				
				isLoading = true;
				List<WorkProcessBO> list = WorkGuideDAO.getWorkProcessDetail(bo.getId());
				
				// A null or empty list counts as failure; when several records come back, only the
				// first is used.
				if (list!=null && list.size()>=1) {
					bo = list.get(0);
					// The returned object carries no data and only signals success, because the
					// record has already been stored in bo.
					return new Object();
				}
				return null;
			}

			@Override
			public void onPostExecute(Object result) {
				if (result == null) {
					progress.setVisibility(View.VISIBLE);
					progress.setText("获取信息失败，请点击重试!");
				}else {
					progress.setVisibility(View.GONE);
					process_title.setVisibility(View.VISIBLE);
					process_content.setVisibility(View.VISIBLE);
					
					process_title.setText(bo.getName());
					process_content.setText(bo.getContent());
				}
				
				isLoading = false;
			}
		});
		taskAsyn.execute();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exit();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
