/*
 * Shows a QR code image stored on disk under a name built from the current city code. onCreate
 * builds the view, fills the version label, registers a back button and counts a "codeNum"
 * activity. It then shows the cached file, or downloads it first and shows it on success; on
 * failure it hides the image and shows a toast.
 */
package cn.com.pelrara.publicinspectcd.qrcodeinfo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.BaseFragment;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.multimedia.MediaDownloadTask;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;
import cn.com.pelrara.publicinspectcd.util.monitor.MonitorStatUtil;

import java.io.File;

public class QRCodeInfoFragment extends BaseFragment {

	private static final String TAG = "[AboutFragment]";
	private TextView curVertion;
	private ViewGroup view;
	private ImageView qrImage;
	
	/**
	 * Computed once when the instance is created, so a later city change does not alter this
	 * fragment's path.
	 */
	private  String qrcodePath = Directory.FILE_CONFIG + SysConfig.getNowcitycode() + "-qr.png";
	
	@Override
	public ViewGroup onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view is built in onCreate, so the super result is ignored and the stored view is
		// returned.
		super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		view = (ViewGroup)LayoutInflater.from(getActivity()).inflate(R.layout.qrcodeinfo, null);
		buildTitle("二维码", true, view, R.id.qrcodeinfo_title, R.id.qrcodeinfo_back);	
		getMainActivity().addBackButton(new MainActivity.BackButtonBO("二维码",null));
		initUI();
		// Must run after initUI, because showQR and the fail listener both use qrImage.
		loadQRCode();
		MonitorStatUtil.updateActiveNum("codeNum");
	}
		
	private void initUI(){
		curVertion = (TextView)view.findViewById(R.id.curvertion_info_leftpart);
		// Appends the version to the layout's existing label text.
		curVertion.setText(curVertion.getText() + SysConfig.curAPKVersion);
		qrImage = (ImageView)view.findViewById(R.id.qrcodeimg);
	}
	
	private void showQR(){
		
		File file = new File(qrcodePath);
		// A missing file leaves the image unchanged; an undecodable file makes decodeFile return
		// null, which clears the image.
		if(file.exists()){
			Bitmap bm = null;
			try {
				bm = BitmapFactory.decodeFile(qrcodePath);
				qrImage.setImageBitmap(bm); 
			} catch (Exception e) {
				if(bm!=null){
					bm.recycle();
				}
			}
		}
	}
	
	private void loadQRCode(){
		
		File file = new File(qrcodePath);
		if(file.exists()){
			showQR();
		}else{
			MediaDownloadTask mediadownload;
	    	mediadownload = new MediaDownloadTask(getMainActivity());
	    	String url = SysConfig.getServerURL() + "/view/publicinspectcd/download/apk/publicinspectcd.png";
	    	mediadownload.setPreViewTitle("正在生成二维码");
	    	mediadownload.setOnDownloadSuccessListener(new MediaDownloadTask.OnDownloadSuccessListener() {
				
				@Override
				public void doWhenDownloadSuccess() {
					showQR();
				}
			});
	    	mediadownload.setOnDownloadFailListener(new MediaDownloadTask.OnDownloadFailListener() {
				
				@Override
				public void doWhenDownloadFail() {
					qrImage.setVisibility(View.GONE);
					Toast.makeText(getMainActivity(), "生成二维码失败！",Toast.LENGTH_LONG).show();
				}
			});
	    	
	    	// Arguments are the source URL and then the target path, which showQR reads again
	    	// after the download succeeds.
	    	mediadownload.execute(new String[]{url, qrcodePath});
		}
	}
}
