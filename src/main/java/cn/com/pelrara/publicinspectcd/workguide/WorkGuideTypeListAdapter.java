package cn.com.pelrara.publicinspectcd.workguide;

import android.content.Context;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.serverprovider.ServerTypeListAdapter;

import java.util.List;

/**
 * Rows of work-guide types: the main types, or the sub types of one main type.
 */
public class WorkGuideTypeListAdapter extends ServerTypeListAdapter<WorkGuideTypeBO>
{
    public WorkGuideTypeListAdapter(Context context, List<WorkGuideTypeBO> data)
    {
        super(context, data, R.layout.workguide_type_list_item);
    }
}
