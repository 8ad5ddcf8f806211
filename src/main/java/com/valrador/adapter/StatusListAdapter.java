package com.valrador.adapter;

import android.content.Context;

import com.valrador.model.Status;

import java.util.ArrayList;

/**
 * Spinner adapter over the bet status choices of the play-slip search; rows show getDisplay().
 */
public class StatusListAdapter extends DisplayListAdapter<Status>
{
    public StatusListAdapter(Context context, int resource, ArrayList<Status> items)
    {
        super(context, resource, items);
    }

    @Override
    protected String getDisplayText(Status item)
    {
        return item.getDisplay();
    }
}
