/*
 * Shows the About screen, whose back button pops the main activity's back stack.
 */
package cn.com.pelrara.publicinspectcd.util.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.com.pelrara.publicinspectcd.BaseFragment;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.R;

public class AboutFragment extends BaseFragment
{
	private static final String TAG = "[AboutFragment]";
	/**
	 * Built once in onCreate and handed back by every onCreateView call, so it relies on onCreate
	 * having run first.
	 */
	private ViewGroup view;
	
	@Override
	public ViewGroup onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
        return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.aboutfragment, null);
		Button backButton = (Button) view.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				getMainActivity().popBackStack();
			}
		});
        // Registers a back-button entry titled "关于" with the main activity and uses the name it
        // returns as the button label.
        MainActivity.BackButtonBO back =  getMainActivity().addBackButton(new MainActivity.BackButtonBO("关于", null));
        backButton.setText(back.name);
	}
}
