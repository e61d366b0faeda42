/*
 * Builds the first details tab for the item held in MainActivity.selectedItem: title, ducat and
 * platinum figures, a sell recommendation, relic rows and vault status. Every value is read from
 * PrimeItem getters while the view is created, so the tab shows the item as it stood then.
 * Resource strings carry HTML, and most are parsed through toHtml so one call serves old and new
 * API levels. The countdown view is added only for unvaulted items that have a vault date.
 */
package com.galsavel.oskar.warframeprices;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DetailsTab1Fragment extends Fragment {

    PrimeItem item;
    TextView titleView;
    TextView ducatsView;
    TextView platinumView;
    TextView ducPerPlatView;
    TextView sellRecommendText;
    TextView isVaultedText;
    TextView releaseDateView;
    TextView vaultedDateView;
    /**
     * Assigned only when the item is not vaulted and its vault date is not "never"; otherwise it
     * stays null.
     */
    TextView countdownView;
    ImageView sellColor1;
    ImageView sellColor2;
    ImageView vaultedImage;

    RelicListAdapter relicAdapter;

    /**
     * Html.fromHtml(String) is deprecated from API 24, where FROM_HTML_MODE_LEGACY gives the same
     * parsing as the old one-argument form.
     */
    private Spanned toHtml(String str) {
        // To support 7.0+ and 6.0-.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(str);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Load the layout.
        View view = inflater.inflate(R.layout.activity_details_tab1, container, false);
        // Get the selected item.
        item = MainActivity.selectedItem;
        // Get the textviews and stuff.
        titleView = (TextView) view.findViewById(R.id.detailsTitle);
        ducatsView = (TextView) view.findViewById(R.id.ducats);
        platinumView = (TextView) view.findViewById(R.id.platinum);
        ducPerPlatView = (TextView) view.findViewById(R.id.ducperplat);
        sellRecommendText = (TextView) view.findViewById(R.id.detailsSellRecommendText);
        isVaultedText = (TextView) view.findViewById(R.id.isVaultedText);
        releaseDateView = (TextView) view.findViewById(R.id.releaseDate);
        vaultedDateView = (TextView) view.findViewById(R.id.vaultedDate);
        sellColor1 = (ImageView) view.findViewById(R.id.sellRecommendColor1);
        sellColor2 = (ImageView) view.findViewById(R.id.sellRecommendColor2);
        vaultedImage = (ImageView) view.findViewById(R.id.isVaultedImage);

        TextView lootrLinkMessage = (TextView) view.findViewById(R.id.lootr_link_message);
        String html = getResources().getString(R.string.Lootr_link_message);
        lootrLinkMessage.setText(Html.fromHtml(html));
        // Without LinkMovementMethod the anchor tags from the string resource render as links but
        // do not react to taps.
        lootrLinkMessage.setMovementMethod(LinkMovementMethod.getInstance());

        // Get the relic list and listener.
        LinearLayout relicList = (LinearLayout) view.findViewById(R.id.relicList);
        // The adapter only produces row views; passing null as convertView gives it no row to
        // reuse, so each position yields its own view and the LinearLayout holds all of them at
        // once.
        relicAdapter = new RelicListAdapter(getActivity(), item.getRelics());
        int len = relicAdapter.getCount();
        for (int i = 0; i < len; i++) {
            relicList.addView(relicAdapter.getView(i, null, null));
        }

        // Show the text on the page.
        titleView.setText(item.getMultilineName());
        // Every "*" in the resource string is replaced, so a count of 45 puts 45 in each
        // placeholder before the HTML is parsed.
        String ducatstring = getString(R.string.details_ducatstring).replace("*", Integer.toString(item.getDucats()));
        ducatsView.setText(toHtml(ducatstring));

        // If the platinum price was not available, lets say that.
        if (item.getPlatinumPrice() == -1) {
            String platstring = getString(R.string.details_platstringnodata);
            platinumView.setText(toHtml(platstring));
            String ducperplatstring = getString(R.string.details_ducperplatstringnodata);
            ducPerPlatView.setText(toHtml(ducperplatstring));
        } else {
            // Else show it.
            String platstring = getString(R.string.details_platstring).replace("*", item.getPlatinumPrice() + "");
            platinumView.setText(toHtml(platstring));
            String ducperplatstring = getString(R.string.details_ducperplatstring).replace("*", String.format("%.3f", item.getDucatsPerPlatinum()));
            ducPerPlatView.setText(toHtml(ducperplatstring));
        }

        // Figure out and show a recommended sell strategy.
        String sellstring = getString(R.string.details_noData);
        switch (item.getRank()){
            case 1:
                sellstring = getString(R.string.details_onlyDucats);
                break;
            case 2:
                sellstring = getString(R.string.details_tryDucats);
                break;
            case 3:
                sellstring = getString(R.string.details_either);
                break;
            case 4:
                sellstring = getString(R.string.details_tryPlat);
                break;
            case 5:
                sellstring = getString(R.string.details_onlyPlat);
                break;
            case 0:
                sellstring = getString(R.string.details_noData);
                break;
        }
        sellRecommendText.setText(toHtml(sellstring));
        // Both indicator images get the same tint, resolved from the rank's color resource.
        int rankColor = item.getRankColor(getActivity());
        sellColor1.setColorFilter(rankColor);
        sellColor2.setColorFilter(rankColor);

        // Check if the item is vaulted or not.
        if (item.isVaulted()) {
            isVaultedText.setText(getString(R.string.is_vaulted_text));
            // Change the title of the vaultDate box.
            TextView vaultedDateTitle = (TextView) view.findViewById(R.id.vaultedDateTitle);
            vaultedDateTitle.setText(getString(R.string.vault_date_title));
        } else {
            isVaultedText.setText(getString(R.string.is_not_vaulted_text));
            // A vault date of "never", in any case, means no estimate, so no countdown is added.
            if (!item.getVaultedDate().equalsIgnoreCase("never")) {

                // Open the countdown until vaulting.
                LinearLayout countdown = (LinearLayout) view.findViewById(R.id.vaultedDateDataLayout);
                // Inflated with no root, so the root's layout params from XML are not applied
                // before it is appended to the vault date box.
                View content = inflater.inflate(R.layout.estimated_vault_date_extra_views, null, false);
                countdownView = (TextView) content.findViewById(R.id.vaultedDateCountdown);
                countdown.addView(content);

                // getDaysUntilVault parses the date as yyyy/MM/dd, gives a negative count for a
                // past date and 2 if parsing fails.
                countdownView.setText(item.getDaysUntilVault()+"");
            }
        }
        vaultedImage.setImageResource(item.getVaultedIconRes());
        // Both getters swap the spaces in the stored date for hyphens.
        releaseDateView.setText(item.getReleaseDate());
        vaultedDateView.setText(item.getVaultedDate());
        return view;
    }
}
