package com.galsavel.oskar.warframeprices;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * A plain screen with a short text about the app.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
