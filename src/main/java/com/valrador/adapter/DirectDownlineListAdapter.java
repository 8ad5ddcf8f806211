/*
 * Supplies direct-downline suggestions to an autocomplete view, showing each entry as "username
 * (name)" while matching and inserting only the username. The constructor and updateArrayList keep
 * a full copy for searching and a temp copy that later holds the latest matches, exposed through
 * getTempArrayList. performFiltering collects entries whose username contains the typed text,
 * ignoring case, and publishResults swaps the adapter's displayed items for those matches.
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
import com.valrador.model.Downline;

import java.util.ArrayList;
import java.util.List;

public class DirectDownlineListAdapter extends ArrayAdapter<Downline>
{
    private static class ViewHolder
    {
        private TextView text1;
    }

    /**
     * The first list is searched by every filter run; the temp list holds the last matches, or a
     * full copy after construction or an update.
     */
    private ArrayList<Downline> directDownlineArrayList, tempDirectDownlineArrayList;

    public DirectDownlineListAdapter(Context context, int textViewResourceId, ArrayList<Downline> items)
    {
        super(context, textViewResourceId, items);
        // Copies keep the search source apart from the list given to super, which clear and add
        // modify during filtering.
        this.directDownlineArrayList = new ArrayList<>(items);
        this.tempDirectDownlineArrayList = new ArrayList<>(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        DirectDownlineListAdapter.ViewHolder viewHolder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.autocomplete_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.text1 = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(viewHolder);
        }

        else
        {
            viewHolder = (DirectDownlineListAdapter.ViewHolder) convertView.getTag();
        }

        Downline downline = getItem(position);
        // The row shows the username followed by the name in parentheses with a space, as in
        // "<username> (<name>)".
        viewHolder.text1.setText(downline.getUsername() + " (" + downline.getName() + ")");
        return convertView;
    }

    /**
     * Only the search source and the temp list are replaced; the shown items change on the next
     * filter run.
     */
    public void updateArrayList(ArrayList<Downline> items)
    {
        this.directDownlineArrayList = new ArrayList<>(items);
        this.tempDirectDownlineArrayList = new ArrayList<>(items);
    }

    public ArrayList<Downline> getTempArrayList()
    {
        return tempDirectDownlineArrayList;
    }

    Filter downlineFilter = new Filter()
    {
        @Override
        public CharSequence convertResultToString(Object resultValue)
        {
            // Selecting a suggestion puts only the username into the text field, not the displayed
            // name.
            String downline = ((Downline)resultValue).getUsername();
            return downline;
        }

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint)
        {
            if (constraint != null)
            {
                ArrayList<Downline> matches = new ArrayList<>();

                for (Downline downline : directDownlineArrayList)
                {
                    // Only the username is matched, so text typed from the name part of a row
                    // finds nothing unless the username contains it too.
                    if (downline.getUsername().toLowerCase().contains(constraint.toString().toLowerCase()))
                    {
                        matches.add(downline);
                    }
                }

                tempDirectDownlineArrayList = matches;

                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = matches;
                filterResults.count = matches.size();

                return filterResults;
            }

            else
            {
                // A null constraint returns a count of zero, so publishResults leaves the shown
                // list unchanged.
                return new Filter.FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results)
        {

            List<Downline> filterList = (ArrayList) results.values;

            // With no matches the current list stays on screen instead of being emptied.
            if (results != null && results.count > 0)
            {
                clear();

                for (Downline downline : filterList)
                {
                    add(downline);
                    notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public Filter getFilter()
    {
        return downlineFilter;
    }
}
