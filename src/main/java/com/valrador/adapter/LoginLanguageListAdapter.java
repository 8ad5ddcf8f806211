package com.valrador.adapter;

import android.content.Context;

import com.valrador.model.Language;

import java.util.ArrayList;

/**
 * Spinner adapter over the languages of the login screen; rows show getDisplay().
 */
public class LoginLanguageListAdapter extends DisplayListAdapter<Language>
{
    public LoginLanguageListAdapter(Context context, int resource, ArrayList<Language> items)
    {
        super(context, resource, items);
    }

    @Override
    protected String getDisplayText(Language item)
    {
        return item.getDisplay();
    }
}
