package com.valrador.adapter;

import android.content.Context;

import com.valrador.model.Option;

import java.util.ArrayList;

/**
 * Spinner adapter over the report types of the report screen; rows show getDisplay().
 */
public class ReportTypeListAdapter extends DisplayListAdapter<Option>
{
    public ReportTypeListAdapter(Context context, int resource, ArrayList<Option> items)
    {
        super(context, resource, items);
    }

    @Override
    protected String getDisplayText(Option item)
    {
        return item.getDisplay();
    }
}
