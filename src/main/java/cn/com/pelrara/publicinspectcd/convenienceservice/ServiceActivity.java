/*
 * Sets up the convenience-service screen on top of MapActivity: it titles the screen and turns the
 * inherited pull_img button into a search button. Tapping that button sets the static
 * ServerConstance.server_mode to SERVER_LIST and then opens ServerListActivity.
 */
package cn.com.pelrara.publicinspectcd.convenienceservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.generalsearch.MapActivity;
import cn.com.pelrara.publicinspectcd.serverprovider.ServerConstance;
import cn.com.pelrara.publicinspectcd.serverprovider.ServerListActivity;

public class ServiceActivity extends MapActivity implements View.OnClickListener
{
    // 常量定义
    private static final String       TAG           = "[ServiceFragment]";
    // 控件
    private ViewGroup view;
    private Button                    btnSearch;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }
    private void initView()
    {
        // No content view is set in this class, so the button comes from whatever layout
        // super.onCreate has put in place.
        btnSearch = (Button)super.findViewById(R.id.pull_img);
    }
    
    /**
     * 初始化数据
     */
    private void initData()
    {
        super.buildTitle("便民服务", true, "");
        btnSearch.setVisibility(View.VISIBLE);
        btnSearch.setText("搜索");
        btnSearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            switch(v.getId())
            {
                case R.id.pull_img:
                case R.id.btn_search:
                {
                    Intent intent = new Intent(this, ServerListActivity.class);
                    // The mode is written to a static field before the list screen starts, and it
                    // keeps that value until other code changes it.
                    ServerConstance.server_mode = ServerConstance.SERVER_LIST;
                    startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        }
        catch(Exception e)
        {
        
        }
    }
}
