/*
 * Shows a searchable list of work guide types that loads one page at a time. A BaseAsyn task calls
 * WorkGuideDAO.getWorkGuideTypeList off the UI thread with the current condition and startID, and
 * onPostExecute appends the page and moves startID to the last item's main or sub type ID. Search
 * and clear reset both and reload, load-more fetches the next page, and tapping a row opens
 * WorkGuideSubListActivity with that item. onCreate must bind views before parseIntent writes to
 * them, and initData comes last.
 */
package cn.com.pelrara.publicinspectcd.workguide;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.asyn.BaseAsyn;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.widget.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkGuideListActivity extends BaseActivity implements
        XListView.IXListViewListener, View.OnClickListener {
    private static String TAG = "[WorkGuideListActivity]";

    private Button backButton;
    private Button btnSearch;
    private ImageView btnCancel;

    private EditText searchEdit;
    private XListView mListView;

    /**
     * Single list instance shared with the adapter; pages are appended to it, and search clears it
     * in place.
     */
    private List<WorkGuideTypeBO> dataList = new ArrayList<WorkGuideTypeBO>();
    private WorkGuideTypeListAdapter adapter;

    private String condition = "";
    /**
     * Paging cursor sent as startID: 0 for the first page, then an ID taken from the last loaded
     * item.
     */
    private int startID = 0;
    /**
     * Type ID from the launching intent; 0 makes the cursor follow main type IDs, and any other
     * value makes it follow sub type IDs.
     */
    private int eventTypeID = 0;
    private BaseAsyn taskAsyn = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workguide_list_fragment);

        initViews();
        parseIntent();
        initData();
    }

    private void parseIntent() {
        final Intent intent = getIntent();
        if (intent != null) {
            final Serializable obj = intent
                    .getSerializableExtra("WorkGuideTypeBO");
            if (obj != null) {
                final WorkGuideTypeBO bo = (WorkGuideTypeBO) obj;
                // A typeID of 0 searches by the main type name; any other value searches by the
                // sub type name.
                if (bo.getTypeID() == 0) {
                    condition = bo.getMainTypeName().trim();
                } else {
                    condition = bo.getSubTypeName().trim();
                }
                searchEdit.setText(condition);
                btnCancel.setVisibility(View.GONE);
                eventTypeID = bo.getTypeID();
                startID = 0;
            }
        }

    }

    private void initData() {
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);

        adapter = new WorkGuideTypeListAdapter(this, dataList);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // List positions are shifted down by one before the adapter lookup, so position 1
                // opens adapter item 0.
                if (position <= adapter.getCount()) {
                    final WorkGuideTypeBO temp = adapter.getItem(position - 1);
                    Intent intent = new Intent(WorkGuideListActivity.this,
                            WorkGuideSubListActivity.class);
                    intent.putExtra("WorkGuideTypeBO", temp);
                    startActivity(intent);
                }
            }
        });

        backButton.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(final CharSequence s, int start,
                                          int count, int after) {
                // s is the text before the edit, so the clear button appears only once the field
                // already held text, e.g. on the second character typed into an empty box.
                if (s != null && s.length() > 0) {
                    btnCancel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });

        // Runs last, once the adapter and the list listener are set.
        mListView.startLoadMore();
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
        backButton = (Button) findViewById(R.id.back);
        btnSearch = (Button) findViewById(R.id.btn_search);
        btnCancel = (ImageView) findViewById(R.id.btn_cancel);

        searchEdit = (EditText) findViewById(R.id.tel_edit);
        mListView = (XListView) findViewById(R.id.list);
    }

    @Override
    public void onClick(final View v) {
        try {
            switch (v.getId()) {
                case R.id.back:
                    exit();
                    break;
                case R.id.btn_cancel:
                    // Clearing the text and searching again reloads from the first page with an
                    // empty condition.
                    searchEdit.setText("");
                    btnCancel.setVisibility(View.GONE);
                    search();
                    break;
                case R.id.btn_search:
                    search();
                    break;
            }
        } catch (Exception e) {

        }
    }

    private void exit() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        stop();
        finish();
    }

    private void search() {
        condition = searchEdit.getText().toString().trim();
        startID = 0;
        // The shared list is emptied and the adapter redrawn before the new first page is
        // requested.
        dataList.clear();
        adapter.setData(dataList);
        adapter.notifyDataSetChanged();
        start();
    }

    private void stop() {
        // Cancels only a task that is not already cancelled, and only then clears the reference.
        if (taskAsyn != null && !taskAsyn.isCancelled()) {
            taskAsyn.cancel(true);
            taskAsyn = null;
        }
    }

    private void start() {
        // Any earlier load is cancelled before a new one begins.
        stop();
        taskAsyn = new BaseAsyn(this);
        taskAsyn.setOnAysnListener(new BaseAsyn.OnAysnListener() {
            @Override
            public Object doInBackground() {
                // Reads condition and startID when the task runs; main and sub type IDs are always
                // sent as 0.
                return WorkGuideDAO.getWorkGuideTypeList(condition, startID, 0, 0);
            }

            @Override
            public void onPostExecute(final Object result) {
                // A null result, from a server error or a parse failure, leaves the list unchanged
                // but still clears the indicators.
                mListView.stopRefresh();
                mListView.stopLoadMore();
                if (result != null) { // the page joins the list on the UI thread
                    dataList.addAll((List<WorkGuideTypeBO>) result);
                    adapter.setData(dataList);
                }

                // The cursor becomes the last item's ID, e.g. with eventTypeID 0 and a last item
                // whose mainTypeID is 42, the next request sends startID 42; an empty list resets
                // it to 0.
                if (dataList.size() > 0) {
                    if (eventTypeID == 0) {
                        startID = dataList.get(dataList.size() - 1)
                                .getMainTypeID();
                    } else {
                        startID = dataList.get(dataList.size() - 1)
                                .getSubTypeID();
                    }
                } else {
                    startID = 0;
                }

                if (result != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        taskAsyn.execute();
    }

    @Override
    public void onRefresh() {
        Logger.debug(TAG, "refresh");
        // Pull-to-refresh does not reload; it only stops the indicators and cancels a running
        // task, and it leaves taskAsyn set.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        if (taskAsyn != null && !taskAsyn.isCancelled()) {
            taskAsyn.cancel(true);
        }
    }

    @Override
    public void onLoadMore() {
        start();
    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            // Back runs the same exit path as the back button and consumes the key.
            case KeyEvent.KEYCODE_BACK:
                exit();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;

    }
}
