/*
 * Fills a spinner with companies, each row's TextView showing the company's name display.
 */
package com.valrador.adapter;

import android.content.Context;

import com.valrador.model.Company;

import java.util.ArrayList;

/**
 * Spinner adapter over companies; rows show getNameDisplay().
 */
public class CompanyListAdapter extends DisplayListAdapter<Company>
{
    public CompanyListAdapter(Context context, int resource, ArrayList<Company> items)
    {
        super(context, resource, items);
    }

    @Override
    protected String getDisplayText(Company item)
    {
        // Used for the closed view and every drop-down row; null items never reach here.
        return item.getNameDisplay();
    }
}
