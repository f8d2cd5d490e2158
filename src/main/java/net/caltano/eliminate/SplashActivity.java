/*
 * Shows one full-screen splash ad and then finishes, returning to whatever launched it. onCreate
 * posts INIT_AD 10 ms later. That message picks an ad brand from the "splash" slot config in
 * round-robin order, builds that brand's SDK (built in, or loaded as a plugin by class name) and
 * starts it in the container. It also schedules CLOSE after 4 s, which is cancelled only when an
 * ad presents. When an ad fails, onError tries the next configured brand if it differs from the
 * current one.
 */
package net.caltano.eliminate;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.softmgr.plugin.PluginLoader;
import com.dorvalio.sdk.ISplashListener;
import com.dorvalio.sdk.ISplashSdk;
import com.dorvalio.sdk.kuaishou.SplashSdk;

import net.caltano.ads.conf.AdConfig;
import net.caltano.conf.AppConfig;
import net.caltano.hlzzx.R;
import net.caltano.stats.Logger;

/**
 * It has two onClick methods: the no-argument one is the ad SDK's click callback, and the View one
 * serves the skip text.
 */
public class SplashActivity extends Activity implements Handler.Callback, ISplashListener, View.OnClickListener {
    private Handler handler;

    private ViewGroup splashContainer;

    private TextView skipView;

    private ISplashSdk splashSdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adConfig = AdConfig.getInstance(this);
        setContentView(R.layout.a2);
        splashContainer = (ViewGroup) findViewById(R.id.splash_container);
        skipView = (TextView) findViewById(R.id.ef);
        // This first listener only covers the time before init; initAd replaces it with this
        // activity's onClick(View), which also just finishes.
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 初始化流程
        handler = new Handler(this);
        // Init is deferred through the handler, so it runs after onCreate has returned.
        handler.sendEmptyMessageDelayed(INIT_AD, 10);
    }

    /**
     * An unrecognised or null brand yields null, which makes initAd return false and sends control
     * to onError.
     */
    private ISplashSdk createSdk(String brand) {
        ISplashSdk sdk;
        if ("gdt".equals(brand)) {
            sdk = (ISplashSdk) PluginLoader.getInstance(this, true).createInstance("com.dorvalio.sdk.gdt.SplashSdk");
        } else if ("kuaishou".equals(brand)) {
            sdk = new SplashSdk();
        } else if ("gromore".equals(brand)) {
            sdk = (ISplashSdk) PluginLoader.getInstance(this, true).createInstance("com.dorvalio.sdk.gromore.SplashSdk");
        } else if ("baidu".equals(brand)) {
            sdk = (ISplashSdk) PluginLoader.getInstance(this, true).createInstance("com.dorvalio.sdk.baidu.SplashSdk");
        } else if ("toutiao".equals(brand)) {
            sdk = (ISplashSdk) PluginLoader.getInstance(this, true).createInstance("com.dorvalio.sdk.toutiao.SplashSdk");
        } else {
            sdk = null;
        }
        if (sdk != null) {
            sdk.setBrand(brand);
        }
        return sdk;
    }

    private static final int INIT_AD = 1;
    private static final int CLOSE = 0;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case INIT_AD:
                try {
                    // An exception here leaves splashSdk as it was (null on first run), and initAd
                    // then reports failure.
                    currentBrand = pickBrand("splash", "");
                    splashSdk = createSdk(currentBrand);
                } catch (Exception ex) {
                }
                if (!initAd()) {
                    onError("init error");
                }
                // 4s超时销毁
                handler.sendEmptyMessageDelayed(CLOSE, 4000);
                break;
            case CLOSE:
                finish();
                break;
        }
        return false;
    }

    @Override
    public void finish() {
        // Runs on every exit path (timeout, skip, dismiss, ad click), so all of them use the same
        // exit animation.
        overridePendingTransition(0, R.anim.l);
        super.finish();
    }

    @Override
    public void onPresent() {
        handler.removeMessages(CLOSE);
        // The skip text stays visible only for the one brand string compared here; for every other
        // brand it is hidden.
        if (!"gdt".equals(splashSdk.getBrand()))skipView.setVisibility(View.GONE);
        Logger.event("ad_show", "@" + splashSdk.getBrand() + ".splash");
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounded to whole seconds: for example, 2600 ms becomes 2.6 and shows 3.
        skipView.setText(String.format("点击跳过 %d",
                Math.round(millisUntilFinished / 1000f)));
    }

    @Override
    public void onClick() {
        finish();
        Logger.event("ad_click", "@" + splashSdk.getBrand() + ".splash");
    }

    @Override
    public void onClick(View v) {
        // 跳过
        finish();
    }

    @Override
    public void onDismiss() {
        finish();
    }

    @Override
    public void onError(String msg) {
        // pickBrand advances brandIndex, so this takes the next slot entry, with "default" as the
        // fallback config. Example: slots [a, b] with a failing gives b. With a single slot the
        // pick equals the current brand, so there is no retry and the CLOSE timer ends the screen.
        String brand = pickBrand("splash", "default");
        if (!TextUtils.isEmpty(brand) && !brand.equals(currentBrand)) {
            splashSdk = createSdk(brand);
            initAd();
        }
    }

    private String pickBrand(String type, String defValue) {
        // Only the first row of the slot table is used. An empty row returns null, and createSdk
        // then yields no SDK.
        String[] platforms = adConfig.getAdSlots(type, defValue)[0];
        String value = null;
        if (platforms.length > 0) {
            // Wraps around, so repeated picks cycle through the row. Example: with three entries
            // the picks are indexes 0, 1, 2, 0.
            if (brandIndex >= platforms.length) {
                brandIndex = 0;
            }
            value = platforms[brandIndex];
            brandIndex++;
        }
        return value;
    }

    private int brandIndex = 0;

    private boolean initAd() {
        if (splashSdk != null) {
            try {
                // Rebinds the skip text to this activity before the SDK receives it, because the
                // SDK is given skipView and may change it.
                skipView.setOnClickListener(this);
                splashSdk.setSplashListener(this);
                String brand = splashSdk.getBrand();
                String sid, aid;
                // The slot IDs are looked up per brand and the "splash" type, so each brand gets
                // its own IDs.
                sid = adConfig.getSid(brand, "splash");
                aid = adConfig.getAid(brand, "splash");
                splashSdk.init(this, AppConfig.title, adConfig.getAlert(brand)
                        , sid, aid, splashContainer, skipView);
                // Reports success once init returns without throwing. Any exception falls through
                // to false.
                return true;
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // 广告期间禁止回退
    }

    private AdConfig adConfig;
    private String currentBrand;
}
