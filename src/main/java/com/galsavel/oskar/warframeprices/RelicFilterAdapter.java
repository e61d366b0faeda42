/*
 * Presents RelicFilterItem entries as checkbox rows and writes each checkbox change back into its
 * entry. It holds the list it is given rather than a copy, so flags set here are seen by every
 * other holder of that list. setAllChecked sets every entry and then redraws.
 */
package com.galsavel.oskar.warframeprices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;

public class RelicFilterAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<RelicFilterItem> filters = new ArrayList<RelicFilterItem>();
    private Context context;

    public RelicFilterAdapter(Context c, ArrayList<RelicFilterItem> i) {
        // Replaces the empty list made by the field initializer.
        filters = i;
        inflater = LayoutInflater.from(c);
        this.context = c;
    }

    // Turn all relics on or off!
    public void setAllChecked(Boolean newStatus) {
        for (int i = 0; i < filters.size(); i++) {
            filters.get(i).setEnabled(newStatus);
        }
        // Without this the visible checkboxes keep their old state until rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object getItem(int i) {
        return filters.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    static class RelicFilterViewHolder {
        CheckBox checkBox;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        RelicFilterViewHolder holder;

        // A new row stores its holder as the tag and a recycled one reads it back, skipping
        // findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.relic_filter_list_row_layout, null);
            holder = new RelicFilterViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.relicFilterCheckBox);

            convertView.setTag(holder);
        } else {
            holder = (RelicFilterViewHolder) convertView.getTag();
        }

        holder.checkBox.setText(filters.get(i).getName());
        holder.checkBox.setChecked(filters.get(i).isEnabled());
        // A new listener is set on each bind, so a recycled row does not keep the handler of its
        // former position.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Find the row position from the clicked checkbox's row in the list.
                ViewGroup row = (ViewGroup)v.getParent();
                ViewGroup list = (ViewGroup)row.getParent();
                int i = list.indexOfChild(row);

                CheckBox cb = (CheckBox) v;

                System.out.println(i);
                filters.get(i).setEnabled(cb.isChecked());
            }
        });

        return convertView;
    }
}
