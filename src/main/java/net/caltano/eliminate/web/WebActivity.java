/*
 * Hosts a WebFragment for the URI in the launching intent. Any failure while setting it up, such
 * as an intent with no data, finishes the activity and logs the exception.
 */
package net.caltano.eliminate.web;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import net.caltano.hlzzx.R;

import net.caltano.stats.Logger;
import net.caltano.util.ViewHelper;

public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewHelper.setTransparentStatusBar(this);

        try {
            // getData() can be null, and the resulting exception lands in the catch below.
            WebFragment fragment = WebFragment.newInstance(getIntent().getData().toString());
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment, fragment, fragment.getClass().getSimpleName());
            ft.commit();
        } catch (Exception e) {
            finish();
            Logger.error(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
