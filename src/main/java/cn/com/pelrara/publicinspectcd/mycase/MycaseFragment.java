/*
 * Shows the user's case list and keeps it current. onCreate builds a DAO and its BO, wires the
 * back and report buttons, reads the stored phone number and starts a download keyed by it. Each
 * onResume after the first rebuilds the DAO around the existing BO and downloads again. A
 * broadcast receiver lives from onCreateView to onDestroyView. It forwards report results through
 * the handler, which updates the matching list entry and refreshes the adapter, and it refreshes
 * the case count when a case is deleted.
 */
package cn.com.pelrara.publicinspectcd.mycase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.pelrara.publicinspectcd.BaseFragment;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.report.ReportDAO;
import cn.com.pelrara.publicinspectcd.report.ReportHomeActivity;
import cn.com.pelrara.publicinspectcd.util.monitor.MonitorStatUtil;

import java.util.List;

public class MycaseFragment extends BaseFragment {
    protected final String TAG = "[MycaseFragment]";
    public  String         mCellPhone="";
    private MyCaseDAO      mMyCaseDAO = null;
    private MyCaseBO       mMyCaseBO = null;
    /**
     * These are the what-codes the receiver posts and the handler checks; only SEND_SUCCESS
     * changes more than the sending flag.
     */
    private int            SEND_SUCCESS = 1;
    private int            SEND_FAILED = 2;
    private String         uniqueid = "";
    /**
     * True only until the first onResume; onCreate has already downloaded, so the first resume
     * skips the rebuild and a second download.
     */
    private boolean        isFirstin=true;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMyCaseDAO = new MyCaseDAO(getMainActivity(),MyCaseDAO.CASE_MY,null);
        mMyCaseBO = mMyCaseDAO.getMyCaseBO();
        getMainActivity().addBackButton(new MainActivity.BackButtonBO(getString(R.string.func_anjian),null));
        // The phone number is the key for every download in downloadPublicReportList, so it is
        // read before the download below.
        mCellPhone = mMyCaseDAO.getCellPhoneFromDB();
        setBackBtnClickListener();
        //增加按钮监听事件，上报
        mMyCaseBO.getReportButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(getMainActivity(), ReportHomeActivity.class);
                getMainActivity().startActivity(intent);
            }
        });
        downloadPublicReportList();
        MonitorStatUtil.updateActiveNum("myCaseNum");
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if(isFirstin) {
            isFirstin=false;
        }else {
            // Each later resume, such as coming back from ReportHomeActivity, wraps the existing
            // BO in a new DAO, re-reads the phone number, rebinds both buttons and downloads
            // again.
            mMyCaseDAO = new MyCaseDAO(getMainActivity(),MyCaseDAO.CASE_MY,mMyCaseBO);
            mMyCaseBO = mMyCaseDAO.getMyCaseBO();
            mCellPhone = mMyCaseDAO.getCellPhoneFromDB();
            setBackBtnClickListener();
            //增加按钮监听事件，上报
            mMyCaseBO.getReportButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setClass(getMainActivity(), ReportHomeActivity.class);
                    getMainActivity().startActivity(intent);
                }
            });
            downloadPublicReportList();
        }
    }
    
    //定义接收上报结果的广播，刷新上报页面数据
    private BroadcastReceiver receiver;
    private void registerReceivers() {
        IntentFilter filterReportService = new IntentFilter();
        filterReportService.addAction(ReportDAO.BROADCAST_REPORT_RESULT);
        filterReportService.addAction("cn.com.pelrara.mydao.delCase");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Results with a null or empty uniqueID are dropped; otherwise the id travels as
                // the message object and the result flag picks the what-code.
                if(ReportDAO.BROADCAST_REPORT_RESULT.equalsIgnoreCase(action)) {
                    boolean success = intent.getBooleanExtra("result", false);
                    // The handler matches list entries against the id carried in the message
                    // itself.
                    uniqueid="";
                    uniqueid = intent.getStringExtra("uniqueID");
                    if(uniqueid!=null && !"".equalsIgnoreCase(uniqueid)) {
                        if(success) {
                            handler.sendMessage(handler.obtainMessage(SEND_SUCCESS, uniqueid));
                        }else {
                            handler.sendMessage(handler.obtainMessage(SEND_FAILED, uniqueid));
                        }
                    }
                }else if("cn.com.pelrara.mydao.delCase".equals(action)){
                    // A case-deletion broadcast only refreshes the case count held by the BO; the
                    // list is not reloaded here.
                    mMyCaseBO.refreshCaseNumContent();
                }
            }
        };
        // Registered on the activity, so it has to be unregistered in onDestroyView; each
        // onCreateView registers a new receiver.
        getActivity().registerReceiver(receiver, filterReportService);
    }
    
    /**
     * Bound to the thread that created the fragment, so list changes from broadcast results are
     * queued and applied on that thread.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            List<PublicReportBO> reportbos = mMyCaseBO.getMyCaseListAdapter().getmData();
            // A null or empty list ignores the message. Only the first entry whose id matches,
            // ignoring case, is changed. A failure just clears the sending flag and leaves the
            // failed flag as it was, while a success also clears failed and sets the suspending
            // state.
            if(reportbos!=null&&reportbos.size()>0) {
                for(PublicReportBO reportbo:reportbos) {
                    if(((String) msg.obj).equalsIgnoreCase(reportbo.getUniqueID())) {
                        reportbo.setSending(false);
                        if(msg.what==SEND_SUCCESS) {
                            reportbo.setFailed(false);
                            reportbo.setStateID(PublicReportBO.SUSPENDING_STATEID);
                        }
                        break;
                    }
                }
                
                //重新设置数据，刷新页面
                mMyCaseBO.getMyCaseListAdapter().setmData(reportbos);
                mMyCaseBO.getMyCaseListAdapter().notifyDataSetChanged();
            }
        }
    };
    
    /**
     * 
     * ClassName:MycaseFragment
     * @function 设置返回键的点击事件
     */
    private void setBackBtnClickListener(){
    	mMyCaseBO.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	getMainActivity().popBackStack();
            }
        });
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	registerReceivers();
    	return mMyCaseBO.getView();
    }
    
    @Override
    public void onDestroyView() {
        // The receiver is null only if onCreateView never ran, and then there is nothing to
        // unregister.
        if(receiver!=null) getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }
	// 下载数据
    public void downloadPublicReportList() {
        // Every download in this class passes the same fixed first argument together with the
        // phone number read from the DB.
        mMyCaseDAO.startDownloadTask(0, mCellPhone);
    }
}
