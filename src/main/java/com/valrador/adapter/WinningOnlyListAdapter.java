package com.valrador.adapter;

import android.content.Context;

import com.valrador.model.WinningOnly;

import java.util.ArrayList;

/**
 * Spinner adapter over the yes/no "winning only" choices; rows show getDisplay().
 */
public class WinningOnlyListAdapter extends DisplayListAdapter<WinningOnly>
{
    public WinningOnlyListAdapter(Context context, int resource, ArrayList<WinningOnly> items)
    {
        super(context, resource, items);
    }

    @Override
    protected String getDisplayText(WinningOnly item)
    {
        return item.getDisplay();
    }
}
