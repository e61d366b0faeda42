/*
 * Shows a list of Relic objects as rows, each with its name, localized rarity and vaulted icon.
 * The list is held by reference and never filtered or sorted here. getView reuses recycled rows
 * through a holder that caches the row's views, and every field is set again on each bind.
 */
package com.galsavel.oskar.warframeprices;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class RelicListAdapter extends BaseAdapter {
    /**
     * The adapter reads this list directly, so callers that change it must call
     * notifyDataSetChanged.
     */
    public ArrayList<Relic> relics;
    private LayoutInflater inflater;
    private Context context;

    public RelicListAdapter(Context context, ArrayList<Relic> relics) {
        this.relics = relics;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return relics.size();
    }

    @Override
    public Object getItem(int position) {
        return relics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, which is stable only while the list order stays unchanged.
        return position;
    }

    static class RelicViewHolder
    {
        TextView name, rarity;
        ImageView vaultedImage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelicViewHolder holder;
        // A new row is inflated only when there is no recycled view. Its looked-up views are kept
        // in the tag for reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.relic_list_row_layout, null);
            holder = new RelicViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.relicName);
            holder.rarity = (TextView) convertView.findViewById(R.id.relicRarityTxt);
            holder.vaultedImage = (ImageView) convertView.findViewById(R.id.relicIsVaultedImage);
            convertView.setTag(holder);
        } else {
            holder = (RelicViewHolder) convertView.getTag();
        }

        holder.name.setText(relics.get(position).getName());
        holder.rarity.setText(relics.get(position).getLocalizedRarity());
        // The icon is reset on every bind, so a recycled row never keeps the previous relic's
        // icon.
        holder.vaultedImage.setImageDrawable(ContextCompat.getDrawable(context, relics.get(position).getVaultedIcon()));

        return convertView;
    }
}
