// Stand-in for the google_mobile_ads Flutter plugin (not served): it keeps each engine's native ad
// factories by id and builds an ad's view with the factory a load names, as the plugin does.
package io.flutter.plugins.googlemobileads;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GoogleMobileAdsPlugin implements FlutterPlugin {
    public interface NativeAdFactory {
        NativeAdView createNativeAd(NativeAd nativeAd, Map<String, Object> customOptions);
    }

    private final Map<String, NativeAdFactory> nativeAdFactories = new HashMap<>();

    /** False when the engine has no such plugin or the id is taken. */
    public static boolean registerNativeAdFactory(FlutterEngine engine, String factoryId, NativeAdFactory factory) {
        GoogleMobileAdsPlugin plugin = (GoogleMobileAdsPlugin) engine.getPlugins().get(GoogleMobileAdsPlugin.class);
        if (plugin == null || plugin.nativeAdFactories.containsKey(factoryId)) return false;
        plugin.nativeAdFactories.put(factoryId, factory);
        return true;
    }

    public static NativeAdFactory unregisterNativeAdFactory(FlutterEngine engine, String factoryId) {
        GoogleMobileAdsPlugin plugin = (GoogleMobileAdsPlugin) engine.getPlugins().get(GoogleMobileAdsPlugin.class);
        return plugin == null ? null : plugin.nativeAdFactories.remove(factoryId);
    }

    public Set<String> getNativeAdFactoryIds() {
        return nativeAdFactories.keySet();
    }

    /** What a native ad load from Dart does: the factory registered under factoryId builds the view. */
    public NativeAdView loadNativeAd(String factoryId, NativeAd nativeAd, Map<String, Object> customOptions) {
        NativeAdFactory factory = nativeAdFactories.get(factoryId);
        if (factory == null) throw new IllegalStateException("No NativeAdFactory with id: " + factoryId);
        return factory.createNativeAd(nativeAd, customOptions);
    }
}
