package net.caltano.pig;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import net.caltano.stats.StatsAgent;
import net.caltano.utils.WindowUtils;

public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        WindowUtils.setup(this);
        try {
            String url = getIntent().getData().toString();
            WebFragment webFragment = WebFragment.newInstance(url);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment, webFragment, webFragment.getClass().getSimpleName());
            transaction.commit();
            Log.d("WebActivity", url);
        } catch (Exception e) {
            finish();
            StatsAgent.reportError(e);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
