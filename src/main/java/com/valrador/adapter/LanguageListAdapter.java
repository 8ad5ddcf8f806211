package com.valrador.adapter;

import android.content.Context;

import com.valrador.model.Language;

import java.util.ArrayList;

/**
 * Single-choice dialog adapter over the languages of the main screen; rows show getDisplay().
 */
public class LanguageListAdapter extends DisplayListAdapter<Language>
{
    public LanguageListAdapter(Context context, int resource, ArrayList<Language> items)
    {
        super(context, resource, items);
    }

    @Override
    protected String getDisplayText(Language item)
    {
        return item.getDisplay();
    }
}
