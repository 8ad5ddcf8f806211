package com.valrador.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Base of the spinner and single-choice list adapters. The row layout's root must be a TextView
 * (a CheckedTextView also works); ArrayAdapter inflates it and this class replaces the
 * toString() text with the item's display text, for both the closed view and the drop-down rows.
 * The caller's list is kept, not copied, so refilling it and calling notifyDataSetChanged()
 * updates the rows.
 */
public abstract class DisplayListAdapter<T> extends ArrayAdapter<T>
{
    public DisplayListAdapter(Context context, int resource, ArrayList<T> items)
    {
        super(context, resource, items);
    }

    /**
     * The text shown for one item.
     */
    protected abstract String getDisplayText(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return setDisplayText(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return setDisplayText(position, super.getDropDownView(position, convertView, parent));
    }

    private View setDisplayText(int position, View view)
    {
        T item = getItem(position);
        if (view instanceof TextView && item != null)
        {
            ((TextView) view).setText(getDisplayText(item));
        }
        return view;
    }
}
