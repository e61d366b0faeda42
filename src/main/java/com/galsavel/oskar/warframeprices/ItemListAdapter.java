/*
 * Shows the priced item list in a ListView and narrows it with a filter. It keeps two lists: the
 * full list from setItems and the visible subset that the ListView reads. The Filter matches the
 * name against the query and checks the vault and relic settings in MainActivity.filterSettings.
 * It then sorts the result by MainActivity.sortOrder and swaps it in. getView reuses row views
 * through a holder and tints each row by the item's tier colour.
 */
package com.galsavel.oskar.warframeprices;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemListAdapter extends BaseAdapter {
    /**
     * Full list as last handed in by the constructor or setItems. Filtering reads from it and
     * never changes it.
     */
    public ArrayList<PrimeItem> items;
    /**
     * Subset the ListView shows. It is the same list object as items until a filter run publishes
     * a new list. MainActivity sorts it in place.
     */
    public ArrayList<PrimeItem> visibleItems;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Last query applied. It is kept between runs, so filter(null) and setItems repeat the current
     * search.
     */
    public String filterText = "";

    public ItemListAdapter(Context context, ArrayList<PrimeItem> items) {
        this.items = items;
        this.visibleItems = items;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Each call builds a new Filter. performFiltering runs on the Filter's worker thread, and
     * publishResults runs on the UI thread.
     */
    public Filter getFilter()
    {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                visibleItems = (ArrayList<PrimeItem>)results.values;
                // The filtered list is built in source order, so it is sorted again here to keep
                // the column order the user chose.
                MainActivity.sortItems(visibleItems, MainActivity.sortOrder);
                notifyDataSetChanged();
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<PrimeItem> filteredItems = new ArrayList<>();
                // A null constraint keeps the previous filterText. This lets filter(null) rerun
                // the last search against changed filter settings.
                if (constraint != null) {
                    filterText = constraint.toString();
                }
                if (items != null && items.size() > 0) {
                    for (final PrimeItem item : items) {
                        // The match is a case-insensitive substring test, so an empty filterText
                        // matches every item.
                        if (item.getDisplayName().toLowerCase().contains(filterText.toLowerCase())) {
                            // Vaulted items need showVaulted, and all others need showUnvaulted.
                            // Both must also pass the relic filter.
                            if (item.isVaulted()) {
                                if (MainActivity.filterSettings.showVaulted && matchesFilter(item)){
                                    filteredItems.add(item);
                                }
                            } else {
                                if (MainActivity.filterSettings.showUnvaulted && matchesFilter(item)){
                                    filteredItems.add(item);
                                }
                            }
                        }
                    }
                }
                results.values = filteredItems;
                return results;
            }

            // An item with no relics passes only when showItemsNoRelics is set. Otherwise, a
            // single enabled relic is enough.
            private boolean matchesFilter(PrimeItem item){
                if(item.getRelics().size() == 0 && MainActivity.filterSettings.showItemsNoRelics){
                    return true;
                }
                for(int i = 0; i < item.getRelics().size(); i++){
                    if(item.getRelics().get(i).getFilterItem().isEnabled()){
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * visibleItems is pointed at the new list first, so getCount stays valid until the
     * asynchronous filter publishes its own result.
     */
    public void setItems(ArrayList<PrimeItem> items){
        this.items = items;
        this.visibleItems = items;
        this.getFilter().filter(filterText);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list is re-sorted or
        // re-filtered.
        return position;
    }

    static class ItemViewHolder
    {
        TextView title, platinum, ducats, ducPerPlat;
        LinearLayout ducPerPlatView;
        ImageView vaultedImage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // A fresh row is inflated and its views are looked up once. They are cached in the tag so
        // recycled rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_row_layout, null);
            holder = new ItemViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.platinum = (TextView) convertView.findViewById(R.id.platinum);
            holder.ducats = (TextView) convertView.findViewById(R.id.ducats);
            holder.ducPerPlat = (TextView) convertView.findViewById(R.id.ducperplat);
            holder.ducPerPlatView = (LinearLayout) convertView.findViewById(R.id.ducperplatView);
            // Each row gets its own background state, so one row's tier colour does not repaint all rows.
            holder.ducPerPlatView.getBackground().mutate();
            holder.vaultedImage = (ImageView) convertView.findViewById(R.id.vaultedImageInRow);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        PrimeItem primeItem = visibleItems.get(position);
        holder.title.setText(primeItem.getDisplayName());
        holder.ducats.setText(Integer.toString(primeItem.getDucats()));
        holder.platinum.setText(primeItem.formatPrice(primeItem.getPlatinumPrice()));
        holder.ducPerPlat.setText(primeItem.formatPrice(primeItem.getDucatsPerPlatinum()));
        ((GradientDrawable) holder.ducPerPlatView.getBackground()).setColor(0x40000000 | (0x00FFFFFF & primeItem.getRankColor(context)));
        ((GradientDrawable) holder.ducPerPlatView.getBackground()).setStroke(1, 0x40000000 | (0x00FFFFFF & primeItem.getRankColor(context)));
        // The icon is set on every bind, because a recycled row may still show the previous item's
        // icon.
        holder.vaultedImage.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(context, primeItem.getVaultedIconRes()));

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
