/*
 * Supplies phone-number suggestions to an autocomplete view, filtering customer phones by a
 * case-insensitive substring match. The constructor and updateArrayList keep two copies of the
 * items: a full list that every filter run searches, and a temp list that ends up holding the
 * latest matches, readable through getTempArrayList. publishResults replaces the adapter's
 * displayed items with the matches, and convertResultToString makes a chosen suggestion place its
 * phone string into the text field.
 */
package com.valrador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.valrador.R;
import com.valrador.model.CustomerPhone;

import java.util.ArrayList;
import java.util.List;

public class CustomerPhoneListAdapter extends ArrayAdapter<CustomerPhone>
{
    private static class ViewHolder
    {
        private TextView text1;
    }

    /**
     * The first list is the source every filter run searches; the temp list holds the latest
     * matches, or a full copy after construction or an update.
     */
    private ArrayList<CustomerPhone> customerPhoneArrayList, tempCustomerPhoneArrayList;

    public CustomerPhoneListAdapter(Context context, int textViewResourceId, ArrayList<CustomerPhone> items)
    {
        super(context, textViewResourceId, items);
        // Copies keep the search source apart from the list passed to super, which clear and add
        // modify while filtering.
        this.customerPhoneArrayList = new ArrayList<>(items);
        this.tempCustomerPhoneArrayList = new ArrayList<>(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        // A recycled row is reused with the holder cached in its tag; a new row is inflated and
        // tagged only when convertView is null.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.autocomplete_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.text1 = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(viewHolder);
        }

        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CustomerPhone customerPhone = getItem(position);
        viewHolder.text1.setText(customerPhone.getCustomerPhone());
        return convertView;
    }

    /**
     * Replaces the search source and the temp list but not the items already shown; the displayed
     * list changes only on the next filter run.
     */
    public void updateArrayList(ArrayList<CustomerPhone> items)
    {
        this.customerPhoneArrayList = new ArrayList<>(items);
        this.tempCustomerPhoneArrayList = new ArrayList<>(items);
    }

    public ArrayList<CustomerPhone> getTempArrayList()
    {
        return tempCustomerPhoneArrayList;
    }

    Filter customerPhoneFilter = new Filter()
    {
        @Override
        public CharSequence convertResultToString(Object resultValue)
        {
            String customerPhoneStr = ((CustomerPhone)resultValue).getCustomerPhone();
            return customerPhoneStr;
        }

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint)
        {
            // A null constraint gives empty results with count zero, which publishResults skips,
            // so the shown list stays as it was.
            if (constraint != null)
            {
                ArrayList<CustomerPhone> matches = new ArrayList<>();

                for (CustomerPhone customerPhone : customerPhoneArrayList)
                {
                    // For example, the constraint "23" matches both "1234" and "5230", because any
                    // position in the phone string counts.
                    if (customerPhone.getCustomerPhone().toLowerCase().contains(constraint.toString().toLowerCase()))
                    {
                        matches.add(customerPhone);
                    }
                }

                // performFiltering runs on the Filter's worker thread, so this field is assigned
                // off the main thread.
                tempCustomerPhoneArrayList = matches;

                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = matches;
                filterResults.count = matches.size();

                return filterResults;
            }

            else
            {
                return new Filter.FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results)
        {

            List<CustomerPhone> filterList = (ArrayList) results.values;

            // When nothing matches, the shown list is kept rather than emptied.
            if (results != null && results.count > 0)
            {
                clear();

                for (CustomerPhone customerPhone : filterList)
                {
                    add(customerPhone);
                    notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public Filter getFilter()
    {
        return customerPhoneFilter;
    }
}
