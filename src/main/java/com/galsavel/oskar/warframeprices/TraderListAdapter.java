/*
 * Turns a list of Trader entries into rows showing name, price and count. The list is stored as
 * given and exposed through the public items field, so changes to it show up on the next getView
 * call.
 */
package com.galsavel.oskar.warframeprices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class TraderListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    public ArrayList<Trader> items;
    private Context context;

    public TraderListAdapter(Context c, ArrayList<Trader> t) {
        // Save the information.
        items = t;
        this.inflater = LayoutInflater.from(c);
        this.context = c;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    static class TraderViewHolder {
        TextView nameText;
        TextView priceText;
        TextView countText;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        TraderViewHolder holder;

        // A new row stores its holder as the tag; a reused convertView reads it back, so the three
        // lookups happen once per row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.trader_list_row_layout, null);
            holder = new TraderViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.traderName);
            holder.priceText = (TextView) convertView.findViewById(R.id.traderPrice);
            holder.countText = (TextView) convertView.findViewById(R.id.traderCount);

            convertView.setTag(holder);
        } else {
            holder = (TraderViewHolder) convertView.getTag();
        }

        holder.nameText.setText(items.get(i).getName());
        // Price and count are ints concatenated into text, so 15 shows as "15"; setText with a
        // bare int would be read as a resource id.
        holder.priceText.setText(items.get(i).getPrice()+"");
        holder.countText.setText(items.get(i).getCount()+"");


        return convertView;
    }
}
