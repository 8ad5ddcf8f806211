package com.valrador.adapter;

import android.content.Context;

import com.valrador.model.Option;

import java.util.ArrayList;

/**
 * Spinner adapter over the enabled games (bet types) of the report screen; rows show getDisplay().
 */
public class BetTypeListAdapter extends DisplayListAdapter<Option>
{
    public BetTypeListAdapter(Context context, int resource, ArrayList<Option> items)
    {
        super(context, resource, items);
    }

    @Override
    protected String getDisplayText(Option item)
    {
        return item.getDisplay();
    }
}
