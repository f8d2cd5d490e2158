package net.caltano.pig;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.softmgr.loader.PluginLoader;
import com.dorvalio.sdk.ISplashListener;
import com.dorvalio.sdk.ISplashSdk;

import net.caltano.ads.conf.AdConfig;
import net.caltano.conf.AppConfig;
import net.caltano.conf.link.LinkRouter;
import net.caltano.stats.StatsAgent;

public class SplashActivity extends Activity implements Handler.Callback, View.OnClickListener, ISplashListener {

    private Handler handler;

    //开屏页容器
    private ViewGroup splashContainer;
    //开屏页跳过按钮
    private TextView skipView;

    private AdConfig adConfig; //广告信息读取类
    private ISplashSdk splashSdk;
    private static int brandIndex = 0;  // 默认第一次从0开始
    private ISplashSdk createSdk(String brand) {
        ISplashSdk splashSdk = null;
        if ("gdt".equals(brand)) {
            splashSdk = (ISplashSdk) PluginLoader.getInstance(this)
                    .newInstance("com.dorvalio.sdk.gdt.SplashSdk");
        } else if ("baidu".equals(brand)) {
            splashSdk = (ISplashSdk) PluginLoader.getInstance(this)
                    .newInstance("com.dorvalio.sdk.baidu.SplashSdk");
        } else if ("toutiao".equals(brand)) {
            splashSdk = (ISplashSdk) PluginLoader.getInstance(this)
                    .newInstance("com.dorvalio.sdk.toutiao.SplashSdk");
        }
        if (splashSdk != null) {
            splashSdk.setBrand(brand);
        }
        return splashSdk;
    }
    private String pickBrand(String adCode, String defBrand) {
        String[] providers = adConfig.getBrands(adCode, defBrand);
        String brand = null;
        if (providers.length > 0) {
            if (brandIndex >= providers.length) {
                // 重新从第一个开始
                brandIndex = 0;
            }
            brand = providers[brandIndex];
            // 切换到下一个广告商
            brandIndex++;
        }
        Log.d("SplashActivity", "getBrand[" + brandIndex + "]=" + brand);
        return brand;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取广告位配置
        adConfig = AdConfig.getInstance(this);
        setContentView(R.layout.activity_splash);
        splashContainer = findViewById(R.id.splash_container);
        skipView = findViewById(R.id.skip_view);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        handler = new Handler(this);
        handler.sendEmptyMessageDelayed(H_LOAD_AD, 10);
    }

    private static final int H_JUMP = 0;
    private static final int H_LOAD_AD = 1;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case H_JUMP:
                finish();
                break;
            case H_LOAD_AD:
                loadSplashAd();
                break;
        }
        return false;
    }

    /**
     * 加载开屏广告
     */
    private void loadSplashAd() {
        String brand = pickBrand("splash", "");
        splashSdk = createSdk(brand);
        initSdk();
        // 延时3秒后执行跳转操作
        handler.sendEmptyMessageDelayed(H_JUMP, 3000);
        Log.d("SplashActivity", "fetchSplashAD");
    }

    private void initSdk() {
        if (splashSdk != null) {
            try {
                skipView.setOnClickListener(this);
                splashSdk.setSplashListener(this);
                String brand = splashSdk.getBrand();
                String placementID = adConfig.getPlacementId(brand, "splash");
                String zoneID = adConfig.getZoneId(brand, "splash");
                splashSdk.init(this,
                        AppConfig.AD_APP_KEY,
                        adConfig.getAppId(brand),
                        placementID,
                        zoneID,
                        splashContainer,
                        skipView);
            } catch (Exception e) {
                Log.e("SplashActivity", e.getMessage(), e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 开屏页不可点击返回
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onPresent() {
        // 广告展示
        handler.removeMessages(H_JUMP);
        Log.d("SplashActivity", "onPresent");
        if ("baidu".equals(splashSdk.getBrand())
                || "toutiao".equals(splashSdk.getBrand())
        ) {
            // 百度和头条的开屏广告隐藏跳过按钮
            skipView.setVisibility(View.GONE);
        }
        StatsAgent.onEvent("ad_show", "@" + splashSdk.getBrand() + ".splash");
    }

    @Override
    public void onError(String error) {
        String brand = pickBrand("splash", "default");
        // 换一家广告商重新加载
        if (splashSdk != null && !TextUtils.isEmpty(brand) &&
                !brand.equals(splashSdk.getBrand())) {
            splashSdk = createSdk(brand);
            initSdk();
            Log.d("SplashActivity", "reload " + brand);
        }
        Log.d("SplashActivity", "onError " + error);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        Log.d("SplashActivity", "SplashADTick " + millisUntilFinished + "ms");
        skipView.setText(String.format("点击跳过 %d", Math.round(millisUntilFinished / 1000f)));
    }

    @Override
    public void onClick() {
        finish();
        StatsAgent.onEvent("ad_click", "@" + splashSdk.getBrand() + ".splash");
        Log.d("SplashActivity", "SplashADClicked");
    }

    @Override
    public void onDismiss() {
        Log.d("SplashActivity", "SplashADDismissed");
        finish();
    }

    @Override
    public void finish() {
        LinkRouter.openTarget(this, "check_offline");
        overridePendingTransition(0, R.anim.alpha_exit);
        super.finish();
    }


}
