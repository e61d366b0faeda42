/*
 * Runs the main screen. It loads price data as JSON, either downloaded or from the "data" shared
 * preferences, and turns it into PrimeItem objects in background tasks. The data flows from
 * DownloadDataTask, which saves the raw JSON, to ParseDataTask, which builds items and assigns
 * tiers, to ItemListAdapter.setItems. Static fields carry the sort order, the filter settings, the
 * selected item and a data-changed flag, which the adapter and other screens read. Header buttons
 * and the search box re-sort or re-filter the adapter's visible list. A changelog dialog appears
 * once per new version code.
 */
package com.galsavel.oskar.warframeprices;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements android.view.View.OnClickListener {

    public Context context = this;
    ArrayList<PrimeItem> items = new ArrayList<>();
    ItemListAdapter itemAdapter;
    Button titleButton, ducatButton, platButton, ducPerPlatButton;
    SearchView searchView;
    /**
     * The item the user tapped. It is set just before DetailsActivity starts and is shared through
     * this static field instead of intent extras.
     */
    static PrimeItem selectedItem;
    /**
     * When true on onRestart, the stored JSON is parsed again. The flag is then cleared.
     */
    static Boolean dataChanged = false;
    /**
     * Filter settings shared with ItemListAdapter's filter. The relic order is re-sorted after
     * each parse.
     */
    static RelicList filterSettings = new RelicList();

    /**
     * Current column order. It is static so the adapter's filter can re-sort published results
     * with it.
     */
    public static SortOrder sortOrder = SortOrder.TITLEUP;

    /**
     * The UP orders of the numeric columns sort largest first, while TITLEUP sorts A to Z. Each
     * DOWN order is the exact reverse, including the name tie-break.
     */
    public enum SortOrder{
        TITLEUP, TITLEDOWN, DUCATUP, DUCATDOWN, PLATUP, PLATDOWN, DUCPERPLATUP, DUCPERPLATDOWN
    }

    public class DownloadDataTask extends AsyncTask<Void, Void, JSONObject> {

        /**
         * Runs off the UI thread. A fetch that fails or returns an empty or invalid body makes the
         * JSON parse throw, so the result is null.
         */
        protected JSONObject doInBackground(Void... elements) {
            System.out.println("Downloading data from server via HTTP");
            String data = fetchUrl("http://data.example/api/ducatsorplat/v2/ItemPriceData.json", true);
            System.out.println(data);
            JSONObject jsonObject = null;
            try{
                jsonObject = new JSONObject(data);
            } catch(JSONException e){

            }
            return jsonObject;
        }

        /**
         * Runs on the UI thread. A good download is stored under "data" before parsing, so a later
         * failed sync or offline start can fall back to it.
         */
        protected void onPostExecute(JSONObject result) {
            if(result != null){
                System.out.println("Successfully downloaded data");
                showToast(getString(R.string.plat_data_updated_toast));
                // Save new data
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("data", result.toString());
                editor.apply();
                new ParseDataTask().execute(result);
            } else {
                System.out.println("No valid data downloaded");
                // Try and read old data
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
                // If nothing was ever stored, the default cannot be parsed and the catch shows the
                // failure toast.
                String oldData = prefs.getString("data", "");
                try{
                    JSONObject jsonObject = new JSONObject(oldData);
                    showToast(getString(R.string.plat_data_update_failed_loading_old_toast));
                    new ParseDataTask().execute(jsonObject);
                } catch(JSONException e){
                    System.out.println("No valid old data could be used");
                    showToast(getString(R.string.plat_data_update_failed_toast));
                }

            }

        }
    }

    /**
     * Downloads the page at address and returns its text with every CR and LF removed, so the
     * result is one line. Any IOException ends the read and returns whatever text was already
     * collected, which can be empty.
     */
    private String fetchUrl(String address, Boolean showRetryOnToast){
        StringBuilder builder = new StringBuilder();
        try {
            URL url = new URL(address);
            HttpURLConnection urlConnection = null;
            Boolean requestSuccessful = false;
            int attempts = 0;
            // Retries every second while the server answers with a status of 500 or above, five
            // attempts in all. Any other status, including 4xx, or the fifth such answer ends the
            // loop, and the body is read.
            while(!requestSuccessful){
                urlConnection = (HttpURLConnection) url.openConnection();
                // Because of the pre-increment, answers with status 500 or above are retried on
                // attempts 1 to 4 and the loop exits on the fifth. getInputStream throws an
                // IOException on an error status, so a 4xx answer or the fifth 5xx answer yields
                // an empty string.
                if(urlConnection.getResponseCode() > 499 && ++attempts < 5){
                    System.out.println("Got 503 response! Retrying to connect!");
                    urlConnection.disconnect();
                    if(showRetryOnToast){
                        // The toast must be safe from this background thread, which showToast
                        // handles by posting to the UI thread.
                        showToast("Connection failed, retrying");
                    }
                    try {
                        // This sleep blocks only the calling task thread. An interrupt is ignored
                        // and the retry proceeds.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {}
                } else {
                    requestSuccessful = true;
                }
            }
            InputStream in = urlConnection.getInputStream();
            Scanner scanner = new Scanner(in);
            while (scanner.hasNext()) {
                builder.append(scanner.nextLine());
                builder.append('\n');
            }
            scanner.close();
        } catch (IOException e) {}
        String page = builder.toString();
        return page.replace("\n", "").replace("\r", "");
    }

    public class ParseDataTask extends AsyncTask<JSONObject, Void, ArrayList<PrimeItem>> {

        /**
         * The JSON needs both a "metadata" object and a "data" array. If either is missing, the
         * error is printed and no items are built.
         */
        protected ArrayList<PrimeItem> doInBackground(JSONObject... jsonObject) {
            JSONObject jsonobj = jsonObject[0];
            JSONArray platArray = new JSONArray();
            try{
                jsonobj.getJSONObject("metadata");
                platArray = jsonobj.getJSONArray("data");
            } catch(JSONException e){
                e.printStackTrace();
            }
            ArrayList<PrimeItem> itemArray = new ArrayList<>();
            for(int i = 0; i < platArray.length(); i++){
                try {
                    // Each data entry yields one PrimeItem per element of its "Components" array,
                    // with g as the index. A JSONException skips the rest of that entry, but
                    // components added before it stay in the list.
                    for (int g = 0; g < platArray.getJSONObject(i).getJSONArray("Components").length(); g++) {
                        itemArray.add(new PrimeItem(platArray.getJSONObject(i), g, context));
                    }
                } catch(JSONException e){
                    e.printStackTrace();
                }
            }
            assignTiers(itemArray);
            return itemArray;
        }

        /**
         * The list is sorted by the current order before setItems. setItems re-runs the search,
         * and that publish sorts the filtered list again.
         */
        protected void onPostExecute(ArrayList<PrimeItem> itemArray) {
            sortItems(itemArray, sortOrder);
            itemAdapter.setItems(itemArray);
        }

        // Ranks priced items into five tiers by their position in the ducats per platinum order
        private void assignTiers(ArrayList<PrimeItem> itemArray){
            ArrayList<PrimeItem> temp = new ArrayList<>();
            for(int i = 0; i < itemArray.size(); i++){
                // Items priced -1.0 are left out of the ranking and keep whatever rank they had.
                if(itemArray.get(i).getPlatinumPrice() != -1.0){
                    temp.add(itemArray.get(i));
                }
            }
            // DUCPERPLATUP sorts the highest ducats per platinum first, so rank 1 goes to the best
            // ratios.
            sortItems(temp, SortOrder.DUCPERPLATUP);
            for(int i = 0; i < temp.size(); i++){
                // The percentile is the index over the count. With 10 items, index 0 gets rank 1,
                // indices 1 and 2 get rank 2, indices 3 to 6 get rank 3, indices 7 and 8 get rank
                // 4, and index 9 gets rank 5.
                float ratio = (float)i / temp.size() * 100.0f;
                if(ratio < 10.0f){
                    temp.get(i).setRank(1);
                }
                else if(ratio < 30.0f){
                    temp.get(i).setRank(2);
                }
                else if(ratio < 70.0f){
                    temp.get(i).setRank(3);
                }
                else if(ratio < 90.0f){
                    temp.get(i).setRank(4);
                }
                else{
                    temp.get(i).setRank(5);
                }
            }
            filterSettings.sortRelics();
        }
    }

    /**
     * The list is sorted in place with a comparator chosen by order. Numeric ties fall back to a
     * case-insensitive name compare, so equal values keep a stable, readable order.
     */
    public static void sortItems(ArrayList<PrimeItem> items, SortOrder sortOrder){
        Comparator<PrimeItem> comparator;
        switch(sortOrder){
            case TITLEUP:
                comparator = new Comparator<PrimeItem>() {
                    @Override
                    public int compare(PrimeItem h1, PrimeItem h2) {
                        return h1.getDisplayName().compareToIgnoreCase(h2.getDisplayName());
                    }
                };
                break;
            case TITLEDOWN:
                comparator = new Comparator<PrimeItem>() {
                    @Override
                    public int compare(PrimeItem h1, PrimeItem h2) {
                        return h2.getDisplayName().compareToIgnoreCase(h1.getDisplayName());
                    }
                };
                break;
            case DUCATUP:
                comparator = new Comparator<PrimeItem>() {
                    @Override
                    public int compare(PrimeItem h1, PrimeItem h2) {
                        // The arguments are swapped (h2 before h1), so this UP order puts the
                        // largest ducats first.
                        int value = Float.compare(h2.getDucats(), h1.getDucats());
                        if(value == 0){
                            value = h1.getDisplayName().compareToIgnoreCase(h2.getDisplayName());
                        }
                        return value;
                    }
                };
                break;
            case DUCATDOWN:
                comparator = new Comparator<PrimeItem>() {
                    @Override
                    public int compare(PrimeItem h1, PrimeItem h2) {
                        int value = Float.compare(h1.getDucats(), h2.getDucats());
                        if(value == 0){
                            value = h2.getDisplayName().compareToIgnoreCase(h1.getDisplayName());
                        }
                        return value;
                    }
                };
                break;
            case PLATUP:
                comparator = new Comparator<PrimeItem>() {
                    @Override
                    public int compare(PrimeItem h1, PrimeItem h2) {
                        int value = Float.compare(h2.getPlatinumPrice(), h1.getPlatinumPrice());
                        if(value == 0){
                            value = h1.getDisplayName().compareToIgnoreCase(h2.getDisplayName());
                        }
                        return value;
                    }
                };
                break;
            case PLATDOWN:
                comparator = new Comparator<PrimeItem>() {
                    @Override
                    public int compare(PrimeItem h1, PrimeItem h2) {
                        int value = Float.compare(h1.getPlatinumPrice(), h2.getPlatinumPrice());
                        if(value == 0){
                            value = h2.getDisplayName().compareToIgnoreCase(h1.getDisplayName());
                        }
                        return value;
                    }
                };
                break;
            case DUCPERPLATUP:
                comparator = new Comparator<PrimeItem>() {
                    @Override
                    public int compare(PrimeItem h1, PrimeItem h2) {
                        int value = Float.compare(h2.getDucatsPerPlatinum(), h1.getDucatsPerPlatinum());
                        if(value == 0){
                            value = h1.getDisplayName().compareToIgnoreCase(h2.getDisplayName());
                        }
                        return value;
                    }
                };
                break;
            case DUCPERPLATDOWN:
                comparator = new Comparator<PrimeItem>() {
                    @Override
                    public int compare(PrimeItem h1, PrimeItem h2) {
                        int value = Float.compare(h1.getDucatsPerPlatinum(), h2.getDucatsPerPlatinum());
                        if(value == 0){
                            value = h2.getDisplayName().compareToIgnoreCase(h1.getDisplayName());
                        }
                        return value;
                    }
                };
                break;
            default:
                return;
        }
        // Collections.sort is stable, so items the comparator calls equal keep their prior order.
        Collections.sort(items, comparator);
    }

    public void refreshList(){
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Resets every other sort button to its plain label, so only the active column shows an arrow.
     */
    public void updateSortButtons(Button clicked_button){
        if(clicked_button != titleButton){
            titleButton.setText(getString(R.string.titleBtn));
        }
        if(clicked_button != ducatButton){
            ducatButton.setText(getString(R.string.ducatBtn));
        }
        if(clicked_button != platButton){
            platButton.setText(getString(R.string.platBtn));
        }
        if(clicked_button != ducPerPlatButton){
            ducPerPlatButton.setText(getString(R.string.ducPerPlatBtn));
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.sortTitle:
                updateSortButtons(titleButton);
                if(sortOrder == SortOrder.TITLEUP){
                    titleButton.setText(getString(R.string.titleBtn) + "\n" + getString(R.string.arrowDown));
                    sortOrder = SortOrder.TITLEDOWN;
                } else {
                    titleButton.setText(getString(R.string.titleBtn) + "\n" + getString(R.string.arrowUp));
                    sortOrder = SortOrder.TITLEUP;
                }
                break;
            case R.id.sortDucat:
                updateSortButtons(ducatButton);
                if(sortOrder == SortOrder.DUCATUP){
                    ducatButton.setText(getString(R.string.ducatBtn) + "\n" + getString(R.string.arrowDown));
                    sortOrder = SortOrder.DUCATDOWN;
                } else {
                    ducatButton.setText(getString(R.string.ducatBtn) + "\n" + getString(R.string.arrowUp));
                    sortOrder = SortOrder.DUCATUP;
                }
                break;
            case R.id.sortPlat:
                updateSortButtons(platButton);
                if(sortOrder == SortOrder.PLATUP){
                    platButton.setText(getString(R.string.platBtn) + "\n" + getString(R.string.arrowDown));
                    sortOrder = SortOrder.PLATDOWN;
                } else {
                    platButton.setText(getString(R.string.platBtn) + "\n" + getString(R.string.arrowUp));
                    sortOrder = SortOrder.PLATUP;
                }
                break;
            case R.id.sortDucPerPlat:
                updateSortButtons(ducPerPlatButton);
                if(sortOrder == SortOrder.DUCPERPLATUP){
                    ducPerPlatButton.setText(getString(R.string.ducPerPlatBtn) + "\n" + getString(R.string.arrowDown));
                    sortOrder = SortOrder.DUCPERPLATDOWN;
                } else {
                    ducPerPlatButton.setText(getString(R.string.ducPerPlatBtn) + "\n" + getString(R.string.arrowUp));
                    sortOrder = SortOrder.DUCPERPLATUP;
                }
                break;
        }
        sortItems(itemAdapter.visibleItems, sortOrder);
        refreshList();
    }

    /**
     * One shared Toast is created in onCreate, so each new message replaces the one on screen. It
     * must exist before any task calls showToast.
     */
    Toast toast;

    /**
     * Posts to the UI thread, because background tasks such as the retry loop in fetchUrl call
     * this too.
     */
    public void showToast(final String message){
        runOnUiThread(new Runnable() {
            public void run() {
                toast.setText(message);
                toast.show();
            }
        });
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        final ListView listView = (ListView)findViewById(R.id.custom_list);
        itemAdapter = new ItemListAdapter(this, items);
        // The header holds the sort buttons. It is inflated with the list as parent but not
        // attached to it, so its layout params apply before it is added as a header.
        ViewGroup header = (ViewGroup)getLayoutInflater().inflate(R.layout.first_row_sort_layout, listView, false);
        listView.setScrollingCacheEnabled(false);
        listView.addHeaderView(header);
        listView.setAdapter(itemAdapter);
        listView.setClickable(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // getItemAtPosition accounts for the header row, and the header has no data
                // object. Tapping the header therefore returns null and opens nothing.
                Object o = listView.getItemAtPosition(position);
                if (o != null) {
                    selectedItem = (PrimeItem) o;
                    Intent detailsIntent = new Intent(MainActivity.this, DetailsActivity.class);
                    startActivity(detailsIntent);
                }
            }
        });

        titleButton = (Button) findViewById(R.id.sortTitle);
        titleButton.setOnClickListener(this);
        ducatButton = (Button) findViewById(R.id.sortDucat);
        ducatButton.setOnClickListener(this);
        platButton = (Button) findViewById(R.id.sortPlat);
        platButton.setOnClickListener(this);
        ducPerPlatButton = (Button) findViewById(R.id.sortDucPerPlat);
        ducPerPlatButton.setOnClickListener(this);
        titleButton.setText(getString(R.string.titleBtn) + "\n" + getString(R.string.arrowUp));
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Sync on startup is the default when the preference has never been set.
        Boolean syncOnStartup = sp.getBoolean("syncPlatOnStartup", true);
        if(syncOnStartup){
            new DownloadDataTask().execute();
        } else {
            // Read old data
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
            String oldData = prefs.getString("data", "");
            try {
                JSONObject jsonObject = new JSONObject(oldData);
                new ParseDataTask().execute(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Show change log on version update
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        // The version code is stored in the same "data" preferences as the JSON. A missing entry
        // reads as 0.
        int oldVersionCode = prefs.getInt("version", 0);
        int currentVersionCode = 0;
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            currentVersionCode = packageInfo.versionCode;
        } catch(Exception e) {
        }

        // The dialog shows only when the installed version code is above the stored one. The first
        // run with any positive code counts as new. If the package lookup fails, the code stays 0
        // and no dialog appears.
        if (currentVersionCode <= oldVersionCode) {
            return;
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("version", currentVersionCode);
            // commit writes synchronously, so the new code is saved before the dialog opens.
            editor.commit();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.changelog_dialog_title));
        Drawable drawableImage = getResources().getDrawable(R.mipmap.ic_launcher);
        builder.setIcon(drawableImage);
        // The changelog string is rendered as HTML in a WebView, so markup in that resource is
        // displayed rather than shown as text.
        WebView wv = new WebView(getApplicationContext());
        wv.loadData(getString(R.string.changelog_dialog_text), "text/html; charset=utf-8", "UTF-8");
        builder.setView(wv);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchMenuItem.getActionView();
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(false);
        }
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The first " prime", in any case, is removed, as display names drop " Prime ".
                String filterString = query.replaceFirst("(?i) prime", "");
                System.out.println(filterString);
                itemAdapter.getFilter().filter(filterString);
                return true;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus collapses the search and clears the box without submitting. The
                // last submitted filter stays applied to the list.
                if(!hasFocus) {
                    MenuItem searchMenuItem = menu.findItem(R.id.search);
                    searchMenuItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sync:
                // This is a manual sync, taking the same download, save and parse path as startup.
                new DownloadDataTask().execute();
                return true;
            case R.id.settings:
                Intent optionsIntent = new Intent(this, MyPreferencesActivity.class);
                startActivity(optionsIntent);
                return true;
            case R.id.filter:
                Intent filterIntent = new Intent(this, FilterActivity.class);
                startActivity(filterIntent);
                return true;
            case R.id.about:
                Intent aboutIntent = new Intent(this, AboutActivity.class);
                startActivity(aboutIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A null constraint re-applies the last search with the current filterSettings, so changes
        // made in the filter screen take effect on return.
        itemAdapter.getFilter().filter(null);
        if(dataChanged){
            // Read new data
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
            String oldData = prefs.getString("data", "");
            try {
                JSONObject jsonObject = new JSONObject(oldData);
                new ParseDataTask().execute(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dataChanged = false;
        }
    }
}
