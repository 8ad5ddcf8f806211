/*
 * Fills a spinner with downline type choices, writing each choice's display text into the row's
 * TextView.
 */
package com.valrador.adapter;

import android.content.Context;

import com.valrador.model.IndividualGroup;

import java.util.ArrayList;

/**
 * Spinner adapter over the individual/group downline types; rows show getDisplay().
 */
public class IndividualGroupListAdapter extends DisplayListAdapter<IndividualGroup>
{
    public IndividualGroupListAdapter(Context context, int resource, ArrayList<IndividualGroup> items)
    {
        super(context, resource, items);
    }

    @Override
    protected String getDisplayText(IndividualGroup item)
    {
        // Never null: IndividualGroup turns a null display into an empty string.
        return item.getDisplay();
    }
}
