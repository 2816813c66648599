/*
 * Records a voice clip to an MP3 file in the public Music directory, lets the user play or delete
 * it, and on confirmation registers it in the media store and returns its content URI as the
 * activity result. Every button goes through onClick to record, stop, play or delete. The flags
 * bRecording and bPlaying, together with which buttons are enabled, decide what each press can do.
 * stop() ends both recording and playback. A Handler runnable ends recording at the time limit.
 * The recording length measured from the chronometer drives both the playback countdown and the
 * stored duration.
 */
package cn.com.pelrara.publicinspectcd.multimedia;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.MessageBox;
import cn.com.pelrara.util.mp3recorder.MP3Recorder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

// 自定义录制界面, 音频文件存入Music目录
public class SoundRecorder extends Activity implements View.OnClickListener{

	/** MP3录音器 */
	private MP3Recorder recorder;
	private static final String TAG = "[SoundRecorder]";
	/**
	 * The current recording, or null when there is none; recording() sets it, and delete() or a
	 * confirmed re-record clears it.
	 */
	private File voiceFile;
	
	/** 用 Chronometer 类实现录音时间的显示 */
	private Chronometer mChronometer = null;
	private boolean bRecording = false;
	private boolean bPlaying = false;
	
	// View
	private Button btnOK;
	private Button btnCancel;
	private TextView tvRemark;
	private ImageButton btnRec;
	private ImageButton btnStop;
	private ImageButton btnDel;
	private ImageButton btnPlay;
	private ImageView imgvRec;
	private TextView tvCountDown;
	private TextView tvMediaName;

	//本地文件保存后缀名
	private static final String FILE_SUFFIX = ".mp3";
	//本地文件保存路径
	private static final String FILE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString()+"/";
	/**
	 * In seconds; recording() converts it to milliseconds when it posts the limit task.
	 */
	private static final int VOICE_DURATION =  300;//300秒 限制录制最大时长为5分钟
	private static final int VOICE_RATE =  8000;//录音采样率
	
	/**
	 * Milliseconds between the chronometer base and the moment recording stopped; play() counts
	 * down from it and the media store entry stores it as DURATION.
	 */
	private long allRecordTime;
	private CountDownTimer mCountDownTimer;
	private MediaPlayer player;
	private Handler handler = new Handler();
	/**
	 * Time-limit task that mirrors the recording branch of stop() but also re-enables OK and
	 * Cancel and shows a toast; the bRecording check makes it do nothing if recording already
	 * ended.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if(bRecording && recorder != null){	
				recorder.stop();
				allRecordTime = SystemClock.elapsedRealtime() - mChronometer.getBase();
				bRecording = false;
				btnRec.setEnabled(true);
				btnPlay.setEnabled(true);
				btnDel.setEnabled(true);
				btnStop.setEnabled(false);
				tvMediaName.setText(voiceFile.getName());
				mChronometer.stop();
				imgvRec.setEnabled(false);
				
				btnOK.setEnabled(voiceFile != null);
				btnCancel.setEnabled(true);
				Toast.makeText(SoundRecorder.this, "限时300秒", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soundrecorder);
		init();
	}

	/**
	 * Setting recorder to null means a limit task that fires after this point fails its null check
	 * and does nothing.
	 */
	@Override
	protected void onDestroy() {
		// 	结束前停止录音
		if(recorder != null){
			recorder.stop();
			recorder = null;
		}
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		if(player != null){
			player.release();
			player = null;
		}
		super.onDestroy();
	}
	
	private void init(){
		imgvRec = (ImageView)findViewById(R.id.recorder_imgvRec);
		tvRemark = (TextView)findViewById(R.id.recorder_tvRemark);
		mChronometer = (Chronometer) findViewById(R.id.recorder_chronometer); 
		tvCountDown = (TextView)findViewById(R.id.recorder_tvCountDown);
		tvMediaName = (TextView)findViewById(R.id.recorder_tvMediaName);
		
		btnRec = (ImageButton)findViewById(R.id.recorder_btnRec);
		btnStop = (ImageButton)findViewById(R.id.recorder_btnStop);
		btnPlay = (ImageButton)findViewById(R.id.recorder_btnPlay);
		btnDel = (ImageButton)findViewById(R.id.recorder_btnDel);
		
		btnOK = (Button)findViewById(R.id.recorder_btnOK);
		btnCancel = (Button)findViewById(R.id.recorder_btnCancel);
		
		btnRec.setOnClickListener(this);
		btnStop.setOnClickListener(this);
		btnDel.setOnClickListener(this);
		btnPlay.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		// 初始化界面显示可点击情况
		imgvRec.setEnabled(false);
		btnRec.setEnabled(true);
		btnStop.setEnabled(false);
		btnPlay.setEnabled(false);
		btnDel.setEnabled(false);
		tvRemark.setText("限时300秒");
		
		// Fires once per second while the chronometer runs and flips the indicator image, so it
		// blinks; stop() and the limit task leave it disabled.
		mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer arg0) {
				imgvRec.setEnabled(!imgvRec.isEnabled());
			}
		});
		
		//生成文件存储目录
		File recordFolder = new File(FILE_PATH);
        // mkdir creates only the last path level, so this needs the parent storage directory to
        // exist already.
        if(!recordFolder.exists()){
        	recordFolder.mkdir();
        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always returns true, so it is swallowed while recording or playing; otherwise it
		// goes through the Cancel button so the discard prompt still applies.
		boolean ret = true;
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK://返回键 
				//录制和播放过程中禁止点击返回
				if(!bRecording && !bPlaying)
				{
					btnCancel.performClick();//退出操作
				}
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.recorder_btnRec://录制按钮
				record();
				break;
			case R.id.recorder_btnStop://停止录制
				stop();
				break;
			case R.id.recorder_btnPlay://播放
				play();
				break;
			case R.id.recorder_btnDel://删除
				// Nothing happens without a file; the null listener makes the negative dialog
				// button just close the dialog.
				if(voiceFile!=null)
				{
					MessageBox.showMessage(v.getContext(),"确定删除录音？",
							new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									delete();
								}
							}, null);
				}
				break;
			case R.id.recorder_btnOK://保存回传
				if(voiceFile!=null){
					// data is null if the media store step failed, and the result is still
					// RESULT_OK; with no file, finish() runs without setResult and the caller gets
					// the default cancel result.
					Uri data = this.insertAudioIntoMediaStore(this,voiceFile.getAbsolutePath(), allRecordTime);
					Intent intent = new Intent();
					intent.setData(data);
					this.setResult(RESULT_OK, intent);
				}
				finish();
				break;
			case R.id.recorder_btnCancel:
				// The file is deleted and the activity finishes only if the user confirms;
				// otherwise it stays open.
				if(voiceFile!=null){
					MessageBox.showMessage(v.getContext(),
							"确定放弃录音并退出？",
							new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									voiceFile.delete();
									finish();
								}
							}, null);
				}else{
					finish();
				}
				break;	
		}
	}
	
	/**
	 * If an earlier recording exists, the user must confirm before it is deleted; in that case
	 * recording starts from the dialog callback, not right away.
	 */
	private void record(){
		try {
			mChronometer.setVisibility(View.VISIBLE);
			tvCountDown.setVisibility(View.GONE);
			
			if(voiceFile != null && voiceFile.exists()){
				MessageBox.showMessage(this, "重新开始录音？", 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								voiceFile.delete(); //之前的录音删除	
								voiceFile = null;
								recording();
							}
				}, null);
			}else{
				recording();
			}
		}catch(Exception ex){
			Logger.error(TAG, "[record]", ex);
		}
	}
	private void recording(){
		try{
			// Files are named by the current second, so this always starts a new file and never
			// appends to the old one.
			voiceFile = new File(buildFilePath());
			voiceFile.createNewFile();
			
			// The base marks the recording start; stop() and the limit task subtract it from the
			// current elapsed time to get allRecordTime.
			mChronometer.setBase(SystemClock.elapsedRealtime()); 
			bRecording = true;
			btnRec.setEnabled(false);
			btnPlay.setEnabled(false);
			btnDel.setEnabled(false);
			btnStop.setEnabled(true);
			btnOK.setEnabled(false);
			btnCancel.setEnabled(false);
			
			recorder = new MP3Recorder(voiceFile.getAbsolutePath(), VOICE_RATE);
			recorder.start();
			// The chronometer starts just after the recorder, and the limit task is posted for
			// 300*1000+500 = 300500 ms, half a second past the limit.
			mChronometer.start();
			//使用handler实现限时
			handler.postDelayed(runnable, VOICE_DURATION*1000 + 500);
			tvMediaName.setText(voiceFile.getName());

		}catch(Exception ex){
			Logger.error(TAG, "[recording]", ex);
		}
	}
	/**
	 * Handles whichever activity is running, recording taking precedence; if neither flag is set,
	 * only the OK and Cancel state below changes.
	 */
	private void stop(){
		try{
			if(bRecording && recorder != null){
				// Removing the pending limit task keeps it from firing later into a new recording.
				handler.removeCallbacks(runnable);//去除限时任务
				recorder.stop();
				
				// Example: base 10000 ms and stop at 73500 ms of elapsed time give allRecordTime
				// 63500.
				allRecordTime = SystemClock.elapsedRealtime() - mChronometer.getBase();
				bRecording = false;
				btnRec.setEnabled(true);
				btnPlay.setEnabled(true);
				btnDel.setEnabled(true);
				btnStop.setEnabled(false);
				tvMediaName.setText(voiceFile.getName());
				mChronometer.stop();
				imgvRec.setEnabled(false);
			}else if(bPlaying && player!=null){
				player.stop();
				player.release();
				bPlaying = false;
				btnStop.setEnabled(false);
				btnRec.setEnabled(true);
				btnPlay.setEnabled(true);
				tvMediaName.setText(voiceFile.getName());
				mChronometer.setVisibility(View.VISIBLE);
				tvCountDown.setVisibility(View.GONE);
				if (mCountDownTimer != null) {
					mCountDownTimer.cancel();
				}
			}
		}catch(Exception ex){
			Logger.error(TAG, "[stop]", ex);
		}
		// Runs after either branch, and after an exception, so OK depends only on whether a file
		// exists.
		btnOK.setEnabled(voiceFile != null);
		btnCancel.setEnabled(true);
	}
	private void play(){
		try{
			mChronometer.setVisibility(View.GONE);
			tvCountDown.setVisibility(View.VISIBLE);
			final SimpleDateFormat mFormat = new SimpleDateFormat("mm:ss");
			// Formatting in UTC makes the milliseconds read as a duration rather than a local
			// clock time.
			mFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	        // The display is shifted down one second: 63500 ms shows 62500 ms, formatted as 01:02.
	        tvCountDown.setText(mFormat.format(allRecordTime-1000));
	        // Ticks once per second from allRecordTime down; onFinish forces 00:00 whatever the
	        // last tick showed.
	        mCountDownTimer = new CountDownTimer(allRecordTime, 1000) {
				public void onTick(long millisUntilFinished) {
					tvCountDown.setText(mFormat.format(millisUntilFinished - 1000));
				}
				public void onFinish() {
					//倒计时结束
					tvCountDown.setText("00:00");
				}
	        };
	        mCountDownTimer.start();
	        
		    player = new MediaPlayer();
	        player.setDataSource(voiceFile.getAbsolutePath());
	        player.setLooping(false);
	        // On natural end, stop() takes its playback branch because bPlaying is still true.
	        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            public void onCompletion(MediaPlayer mp) {
	            	stop();
	            }
	        });
	        // Synchronous prepare, so playback starts only once the file has been loaded.
	        player.prepare();
	        player.start();
	        bPlaying = true;
	        btnStop.setEnabled(true);
	        btnPlay.setEnabled(false);
			btnRec.setEnabled(false);
			btnOK.setEnabled(false);
			btnCancel.setEnabled(false);
			tvMediaName.setText("正在播放...");
		}catch(Exception ex){
			Logger.error(TAG, "[play]", ex);
			// Undoes the countdown and player only if the failure came before playback began;
			// after that point the playback state stays as it was.
			if(!bPlaying){
				if (mCountDownTimer != null) {
					mCountDownTimer.cancel();
				}
				if(player != null){
					player.release();
					player = null;
				}
				mChronometer.setVisibility(View.VISIBLE);
				tvCountDown.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Stops playback first so the player is no longer reading the file. Resetting the chronometer
	 * base makes it show zero again, and allRecordTime keeps its previous value.
	 */
	private void delete(){
		try{
			if(bPlaying){
				stop();//播放时先停止播放
			}
			if(voiceFile!=null){
				voiceFile.delete();
				voiceFile = null;
			}
			btnDel.setEnabled(false);
			btnPlay.setEnabled(false);
			btnOK.setEnabled(false);
			tvMediaName.setText("");
			mChronometer.setBase(SystemClock.elapsedRealtime());
			mChronometer.setVisibility(View.VISIBLE);
			tvCountDown.setVisibility(View.GONE);
			imgvRec.setEnabled(false);
		}
		catch(Exception ex){
			Logger.error(TAG, "[delete]", ex);			
		}
	}
	//公用核心储存功能
	private String buildFilePath(){
		// A 14-digit local-time stamp, so two recordings started within the same second share one
		// path.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String mainFileName = sdf.format(new Date());
        return FILE_PATH + mainFileName + FILE_SUFFIX;
	}
	/**
	 * Looks up the row whose DATA column equals strPath; if none exists, it inserts one, asks the
	 * scanner to index the file, and queries again. The returned URI is built from the first
	 * column of the matching row. Any exception is logged and null is returned.
	 */
	public Uri insertAudioIntoMediaStore(Context mContext,String strPath, long duration)
	{
		String sql = MediaStore.Audio.Media.DATA + "=?";
		String[] sqlArgs = new String[]{ strPath };
		Uri uri = null;
		Cursor cursor = null;
		try
		{
			cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					null, sql, sqlArgs, null);
			if(cursor == null || !cursor.moveToFirst())
			{// 媒体库中不存在时插入
				ContentValues cValues = new ContentValues();
				File audioFile = new File(strPath);
				cValues.put(MediaStore.Audio.Media.TITLE, audioFile.getName());
				cValues.put(MediaStore.Audio.Media.DISPLAY_NAME, audioFile.getName());
				cValues.put(MediaStore.Audio.Media.SIZE, audioFile.length());
				cValues.put(MediaStore.Audio.Media.DATA, strPath);
				cValues.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
				cValues.put(MediaStore.Audio.Media.IS_MUSIC, 1);
			    // lastModified is in milliseconds and DATE_MODIFIED is in seconds, hence the
			    // division by 1000.
			    cValues.put(MediaStore.Audio.Media.DATE_MODIFIED, new File(strPath).lastModified()/1000);
			    cValues.put(MediaStore.Audio.Media.DURATION, duration);
				mContext.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cValues);
				updateGallery(strPath);
				if (cursor != null)
					cursor.close();
				cursor = null;
				// Re-queries with the same path filter so the new row's id can be read.
				cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						null, sql, sqlArgs, null);
				cursor.moveToFirst();
			}
			uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
		}
		catch (Exception ex)
		{
			Logger.error(TAG, "[insertPhotoIntoSystem]插入音频至系统多媒体库失败, strPath="+strPath, ex);
		}
		finally
		{
	      // Closes whichever cursor is current, the first one or the one from the re-query.
	      if (cursor != null)
	    	  cursor.close();
		}
		return uri;
	}
	/**
	 * 添加音频后通知系统扫描该文件
	 * @param filename
	 */
	private void updateGallery (String filename)
	{
		// A null MIME type array lets the scanner infer the type from the file extension; the
		// callback only logs the scanned path.
		MediaScannerConnection.scanFile(this, new String[]
		{ filename }, null, new MediaScannerConnection.OnScanCompletedListener()
		{
			public void onScanCompleted (String path, Uri uri)
			{
				Logger.info(TAG, "ExternalStorage, Scanned " + path + ":");
			}
		});
	}
}
