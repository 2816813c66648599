/*
 * Shows the text of a QR code scan, passed in under the argument key "ScannerResult", below a
 * title set up by buildTitle.
 */
package cn.com.pelrara.publicinspectcd.scanner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.BaseFragment;
import cn.com.pelrara.publicinspectcd.R;

/**
 * 二维码扫描结果展示界面
 *
 */
public class QRCodeResultFragment extends BaseFragment {

	private TextView tvResult_Str;	
	private ViewGroup view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The view is built once, here, and onCreateView returns that same instance, so it must
		// exist before the fragment's view is requested.
		view = (ViewGroup) LayoutInflater.from(getMainActivity()).inflate(R.layout.qrcode_result, null);
		buildTitle( "扫描结果",true,view,R.id.scanner_result_title,R.id.scanner_result_back);
		tvResult_Str = (TextView) view.findViewById(R.id.tv_qr_result);					
				
		// When the argument bundle is missing this throws and is ignored, leaving the result text
		// as the layout defines it.
		try
		{
			String resultStr = getArguments().getString("ScannerResult");			
			tvResult_Str.setText(resultStr);
		}
		catch(Exception e)
		{
			
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		return view;
	}


}
