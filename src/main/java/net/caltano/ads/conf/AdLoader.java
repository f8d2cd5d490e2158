package net.caltano.ads.conf;

import android.content.Context;

import com.dorvalio.sdk.IAdInfo;
import com.dorvalio.sdk.IAdListener;
import com.dorvalio.sdk.IAdSdk;
import com.dorvalio.sdk.kuaishou.ExpressSdk;
import com.dorvalio.sdk.kuaishou.NativeSdk;
import com.dorvalio.sdk.kuaishou.RewardSdk;
import com.softmgr.plugin.PluginLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.caltano.conf.AppConfig;

/**
 * Loads the ads of one type ("reward", "feed", "banner", "inter") for one slot. The slot's brands
 * come from {@link AdConfig}: a group is picked by today's level, and its brands are tried in turn
 * until one delivers; the listeners hear of each brand's result.
 */
public final class AdLoader {

    public interface AdListener {
        void onLoadFinished(String brand, boolean success);
    }

    private static final Map<String, AdLoader> loaders = new HashMap<>();

    public final AdConfig adConfig;
    /**
     * The ad type, which also counts today's shows and picks the level.
     */
    public final String type;
    public final String[][] slots;
    private final Context context;
    private final Map<String, IAdSdk> sdks = new HashMap<>();
    private final Map<String, LinkedList<IAdInfo>> ads = new HashMap<>();
    private final List<AdListener> listeners = new ArrayList<>();

    private AdLoader(Context context, String type, String slotName) {
        this.context = context.getApplicationContext();
        adConfig = AdConfig.getInstance(context);
        this.type = type;
        slots = adConfig.getAdSlots(type, slotName);
    }

    /**
     * The loader of that type and slot; one per pair, so loaded ads wait for the next screen.
     */
    public static AdLoader create(Context context, String type, String slotName) {
        String key = type + "." + slotName;
        AdLoader loader = loaders.get(key);
        if (loader == null) {
            loader = new AdLoader(context, type, slotName);
            loaders.put(key, loader);
        }
        return loader;
    }

    /**
     * Starts the ad SDKs again (new device ids): the next load initialises them anew.
     */
    public static void init() {
        for (AdLoader loader : loaders.values()) {
            loader.sdks.clear();
        }
    }

    /**
     * Forgets every loader (the ad config was reset).
     */
    public static void reset() {
        loaders.clear();
    }

    public void addListener(AdListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AdListener listener) {
        listeners.remove(listener);
    }

    /**
     * Loads one ad from the group of today's level, trying its brands in turn.
     */
    public void load() {
        int level = Math.min(adConfig.getLevelIndex(type), slots.length - 1);
        load(slots[level], 0);
    }

    private void load(final String[] brands, final int index) {
        if (index >= brands.length) {
            return;
        }
        final String brand = brands[index];
        IAdSdk sdk = sdks.get(brand);
        if (sdk == null) {
            sdk = createSdk(brand);
            if (sdk == null) {
                notifyListeners(brand, false);
                load(brands, index + 1);
                return;
            }
            sdk.setAppInfo(context.getPackageName(), AppConfig.title, brand);
            sdk.init(context, adConfig.getAlert(brand), adConfig.getSid(brand, type), adConfig.getAid(brand, type));
            sdks.put(brand, sdk);
        }
        sdk.setNativeAdListener(new IAdListener() {
            @Override
            public void onAdLoaded(IAdInfo ad) {
                queue(brand).add(ad);
                notifyListeners(brand, true);
            }

            @Override
            public void onAdError(String message) {
                notifyListeners(brand, false);
                load(brands, index + 1);
            }
        });
        try {
            sdk.loadAd(1);
        } catch (Exception e) {
            notifyListeners(brand, false);
            load(brands, index + 1);
        }
    }

    /**
     * The adapter of a brand: kuaishou's are in the app, the others come from plugins. A brand
     * ending in "_ex" is the express (ready-made view) kind.
     */
    private IAdSdk createSdk(String brand) {
        boolean express = brand.endsWith("_ex");
        String vendor = brand.split("_")[0];
        if ("kuaishou".equals(vendor)) {
            return "reward".equals(type) ? new RewardSdk() : express ? new ExpressSdk() : new NativeSdk();
        }
        String kind = "reward".equals(type) ? "RewardSdk" : express ? "ExpressSdk" : "NativeSdk";
        return (IAdSdk) PluginLoader.getInstance(context, true)
                .createInstance("com.dorvalio.sdk." + vendor + "." + kind);
    }

    private LinkedList<IAdInfo> queue(String brand) {
        LinkedList<IAdInfo> queue = ads.get(brand);
        if (queue == null) {
            queue = new LinkedList<>();
            ads.put(brand, queue);
        }
        return queue;
    }

    private void notifyListeners(String brand, boolean success) {
        for (AdListener listener : new ArrayList<>(listeners)) {
            listener.onLoadFinished(brand, success);
        }
    }

    public boolean hasAd(String brand) {
        return !queue(brand).isEmpty();
    }

    /**
     * The first loaded ad, in the order of the slot's brands, left for the next caller too; when
     * there is none, null, and with load a load starts.
     */
    public IAdInfo getAd(boolean load) {
        for (String[] group : slots) {
            for (String brand : group) {
                if (hasAd(brand)) {
                    return queue(brand).peek();
                }
            }
        }
        if (load) {
            load();
        }
        return null;
    }

    /**
     * Like {@link #getAd}, but the ad is taken out: it is shown once.
     */
    public IAdInfo pollAd(boolean load) {
        IAdInfo ad = getAd(load);
        if (ad != null) {
            for (LinkedList<IAdInfo> queue : ads.values()) {
                queue.remove(ad);
            }
        }
        return ad;
    }
}
