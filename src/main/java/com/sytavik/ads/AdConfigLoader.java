/*
 * Loads an ad config: a background thread downloads JSON, saves the raw text in preferences under
 * "ad_config_json", then parses that saved copy. Parsing keeps entries that match the host
 * package, its version code, the device country and apps not yet installed. It groups them into
 * the shared static adCache by type, hands the map to MyApplication and notifies the callback.
 * parseAdConfig can also be called alone to rebuild the cache from the last saved JSON without a
 * network fetch.
 */
package com.sytavik.ads;

import android.content.Context;
import android.text.TextUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.sytavik.applock.application.MyApplication;
import com.sytavik.applock.util.DebugLog;
import com.sytavik.applock.util.LinkOpener;
import com.sytavik.applock.util.PrefUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigLoader {

    private static final String TAG = "AdConfig";
    private static final String CONFIG_URL = "https://ads-config.example/tools_ad/ad.config";

    /**
     * Type strings that can appear as adCache keys, since items are grouped by their type field.
     */
    public static final String BANNER_TYPE = "banner";
    public static final String ICON_TYPE = "icon";
    public static final String SCREEN_TYPE = "screen";
    public static final String INNER_SCREEN_TYPE = "innerscreen";

    /**
     * Shared static map from ad type to items, in config order; every parse clears and refills it
     * in place.
     */
    public static HashMap<String, ArrayList<AdConfigItem>> adCache = new HashMap<>();
    private static boolean initialized = false;

    /**
     * The lock covers only starting the thread; the fetch and parse run after this method returns,
     * outside it.
     */
    public static synchronized void loadConfigAsync(final Context context, final AdConfigCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonStr = fetchConfigJson(CONFIG_URL);

                // A null or empty body, as after a network failure, skips saving and parsing. The
                // previous JSON and cache stay as they were, and the callback is not called.
                if(!TextUtils.isEmpty(jsonStr)) {
                    PrefUtil.putString(context, "ad_config_json", jsonStr);
                    // Parsing runs on this worker thread, so the callback is also called off the
                    // main thread.
                    parseAdConfig(context, callback);
                }
            }
        }).start();
    }

    public static void parseAdConfig(Context context, AdConfigCallback callback) {
        DebugLog.logDebug(TAG, "initAdConfig");

        String jsonString = PrefUtil.getString(context, "ad_config_json");
        JSONArray jsonArray = null;
        // The cache is emptied before the JSON is checked, so an unreadable saved string leaves it
        // empty and returns without calling the callback.
        adCache.clear();

        try {
            // The saved text must be a top-level JSON array; any parse error leaves jsonArray
            // null.
            jsonArray = new JSONArray(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonArray == null)
            return;

        // Every field except apk is read with getString or getJSONArray, which throw on a missing
        // key. One malformed entry jumps to the catch below and skips setAdMap and the callback,
        // while items added before it stay in adCache.
        try {

            // Empty packagename or version accepts any app. Otherwise the package matches by
            // substring, and the version code must be one of the listed ones: version "12,13"
            // accepts version code 12 or 13, not 1 or 3.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                String pkgName = jsonObj.getString("packagename");
                if (!TextUtils.isEmpty(pkgName) && !pkgName.contains(context.getPackageName()))
                    continue;
                String version = jsonObj.getString("version");
                if (!TextUtils.isEmpty(version) && !Arrays.asList(version.split(",")).contains(String.valueOf(LinkOpener.getVersionCode(context))))
                    continue;
                JSONArray innerJsonArray = jsonObj.getJSONArray("ads");
                for (int j = 0; j < innerJsonArray.length(); j++) {
                    JSONObject obj = innerJsonArray.getJSONObject(j);
                    String country = obj.getString("country");
                    String deviceCountry = Locale.getDefault().getCountry();
                    DebugLog.logInfo("[country]", deviceCountry);
                    // Matching is by substring on the lowercased device country. With country
                    // "us,gb", a device in "US" matches. An empty filter matches every device, and
                    // so does an empty device country, since any string contains "".
                    if (TextUtils.isEmpty(country) || country.contains(deviceCountry.toLowerCase())) {
                        String packageName = obj.getString("packagename");
                        // ads for apps that are already installed are skipped
                        if (LinkOpener.isAppInstalled(context, packageName))
                            continue;

                        AdConfigItem item = new AdConfigItem();
                        item.setType(obj.getString("type"));
                        item.setAdName(obj.getString("adname"));
                        item.setAppName(obj.getString("appname"));
                        item.setPackageName(packageName);
                        item.setPreload(obj.getString("preload"));
                        item.setChance(obj.getString("chance"));
                        item.setIcon(obj.getString("icon"));
                        item.setImg(obj.getString("img"));
                        item.setOfferUrl(obj.getString("offerurl"));
                        // The only optional key: isNull is true for a missing key as well as for
                        // JSON null.
                        item.setApk(obj.isNull("apk") ? "" : obj.getString("apk"));
                        item.setDesc(obj.getString("desc"));
                        item.setBtnText(obj.getString("btntext"));
                        item.setTime(obj.getString("time"));
                        item.setCountry(country);

                        // getAdList already puts a new list into adCache, so putAdList only stores
                        // the same list again under the same key.
                        ArrayList<AdConfigItem> adList = getAdList(item.getType());
                        adList.add(item);
                        putAdList(item.getType(), adList);

                        if (item.getPreload().equals("1") && !TextUtils.isEmpty(item.getApk()))
                        {
                        }
                    }
                }
            }
            // Reached only when every entry was read without a JSON error.
            MyApplication.getInstance().setAdMap(adCache);

            if (callback != null) {
                callback.onConfigLoaded();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the list for a type, creating and registering an empty one the first time that type
     * is seen.
     */
    private static ArrayList<AdConfigItem> getAdList(String adType) {
        ArrayList<AdConfigItem> list = adCache.get(adType);
        if (list == null) {
            list = new ArrayList<>();
            adCache.put(adType, list);
        }
        return list;
    }
    private static void putAdList(String adType, ArrayList<AdConfigItem> list) {
        adCache.put(adType, list);
    }

    /**
     * Performs a blocking GET with a new OkHttpClient, so it must run off the main thread. The
     * body is returned whatever the HTTP status code, and an IOException yields null.
     */
    public static String fetchConfigJson(String url) {
        DebugLog.logDebug(TAG, "getCludConfig");

        OkHttpClient client = new OkHttpClient();

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        String bodyStr = null;
        try {
            Response response = client.newCall(request).execute();
            if (response != null) {
                bodyStr = response.body().string();
                DebugLog.logDebug(TAG, "body: " + bodyStr);
                return bodyStr;
            }
        } catch (IOException e) {
            e.printStackTrace();
            DebugLog.logDebug(TAG, "onFailure");
        }

        return bodyStr;
    }
}
