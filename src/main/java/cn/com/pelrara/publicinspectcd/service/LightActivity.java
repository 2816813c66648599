/*
 * Full-screen torch screen that lights the camera flash as soon as it opens and toggles it with
 * one button. onCreate wires the toggle listener and the back button, then calls showOn. showOn
 * and showOff share the camera and parameters fields, and the static kaiguan flag records the
 * state, so the listener knows which one to call. The back button, the back key and onDestroy each
 * reach showOff, which releases the camera.
 */
package cn.com.pelrara.publicinspectcd.service;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.com.pelrara.publicinspectcd.R;

/** 
 *手电筒界面，通过Mybutton监听类切换开关
 */
public class LightActivity extends Activity {
	
	private Button lightBtn = null;
	private Camera camera = null;
	private Camera.Parameters parameters = null;
	/**
	 * Shared toggle state, static so it is not tied to one instance: true means the torch is off,
	 * so the next click calls showOn.
	 */
	public static boolean kaiguan = true;
	/**
	 * Counts back-key presses, but onKeyDown resets it as soon as it reaches 1, so each single
	 * press exits.
	 */
	private int back =0;//此例中的返回键
	private Button btnBack;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.light_activity);
		lightBtn =(Button)findViewById(R.id.btn_light);
		btnBack=(Button)findViewById(R.id.light_backButton);
		lightBtn.setOnClickListener(new Mybutton());
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Myback();
			}
		});
		// The screen opens with the torch already lit.
		showOn();
	}
	
	@SuppressWarnings("deprecation")
	private void showOn() {
		try {
			// kaiguan flips only after every step has succeeded. If any step throws, the camera is
			// released and nulled so a later showOn can open it again, and the button keeps its
			// off image.
			camera = Camera.open();
			parameters = camera.getParameters();
			parameters.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
			camera.startPreview();
			lightBtn.setBackgroundResource(R.drawable.shou_on);
			kaiguan = false;
		} catch (Exception e) {
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void showOff() {
		try {
			// Reverses showOn in order: image, flash off, preview stopped, camera released.
			// Failures are swallowed, for example when showOn never opened a camera. kaiguan stays
			// unchanged when the failure comes before it is set.
			lightBtn.setBackgroundResource(R.drawable.shou_off);
			parameters.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
			camera.stopPreview();
			kaiguan = true;
			camera.release();
		} catch (Exception e) {
			
		}
	}
	
	@Override
    protected void onDestroy() {
		try {
			showOff();
		} catch (Exception e) {
			e.printStackTrace();
		}
        super.onDestroy();
    }
	@Override
	public boolean onKeyDown(int keyCoder,KeyEvent event)
	{
		boolean bResult = true;
		switch (keyCoder) 
		{
			case KeyEvent.KEYCODE_BACK:
				back++;
				switch (back) 
				{
				case 1:
					back=0;
					Myback();
					break;
				}
				break;
			default:
				bResult = super.onKeyDown(keyCoder,event);
				break;
		}
		return bResult;
	}
	public void Myback()//退出函数
	{
		showOff();
		this.finish();
	}
	class Mybutton implements View.OnClickListener{ 
		/** 
		 *用于点击后响应事件：切换手电筒的开关
		*/
		@Override
		public void onClick(View v) 
		{
		  // kaiguan is true while the torch is off, so a click on an unlit torch turns it on.
		  if(kaiguan)//关——当未开的时候
		  {
			  showOn();
		  }
		  else//开——当开着的时候
		  {
			  showOff();
		  }
		}
	}
}
