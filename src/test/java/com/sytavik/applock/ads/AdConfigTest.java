/*
 * Exercises AdConfigLoader and the screens that use its results. parse stores a config JSON in
 * prefs under "ad_config_json", installs one ad's package, and calls parseAdConfig with a callback
 * whose calls are counted. The parsed ads are then read from MyApplication by type. Other tests
 * render the banner on ClearRemainFileActivity, fetch a config over a local HTTP server, rebind a
 * native ad view into a second AdAdapter holder, and open the ad-bearing screens with no config
 * stored.
 */
package com.sytavik.applock.ads;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sytavik.ads.AdConfigItem;
import com.sytavik.ads.AdConfigLoader;
import com.sytavik.ads.banner.MZBannerView;
import com.sytavik.applock.MainActivity;
import com.sytavik.applock.R;
import com.sytavik.applock.activity.CleanResultActivity;
import com.sytavik.applock.activity.ClearRemainFileActivity;
import com.sytavik.applock.activity.WallActivity;
import com.sytavik.applock.adapter.AdAdapter;
import com.sytavik.applock.application.MyApplication;
import com.sytavik.applock.util.PrefUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The ad config, the banners it feeds and the screens that show no ad without it. */
@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds one entry with the same fields each time; the chance goes in as a string, and the
     * offer URL ends in the name so a test can tell which offer opened.
     */
    private static JSONObject ad(String name, String country, int chance) throws Exception {
        return new JSONObject().put("type", "banner").put("adname", name).put("appname", name)
                .put("packagename", "com.example." + name).put("preload", "0").put("chance", "" + chance)
                .put("icon", "").put("img", "").put("offerurl", "http://offers.test/" + name)
                .put("desc", "about " + name).put("btntext", "Get").put("time", "0").put("country", country);
    }

    /** For this package and version: chances 10 and 30, an installed app, another country's. */
    private static String config(boolean complete) throws Exception {
        // Of the four entries, the parse test expects only "ten" and "thirty" to survive, so
        // "installed" (its package is installed in parse) and "abroad" (country "zz") are dropped.
        JSONObject thirty = ad("thirty", "us,gb", 30);
        // Removing "desc" from this one entry is enough to make the whole parse yield no banners
        // and skip the callback.
        if (!complete) {
            thirty.remove("desc");
        }
        JSONArray ads = new JSONArray().put(ad("ten", "", 10)).put(thirty)
                .put(ad("installed", "", 50)).put(ad("abroad", "zz", 40));
        // The outer entry carries this app's package name and version list, with the four ads
        // nested under "ads".
        return new JSONArray().put(new JSONObject().put("packagename", "com.sytavik.applock")
                .put("version", "1,2").put("ads", ads)).toString();
    }

    /**
     * calls is a one-element array so the lambda can bump a counter; lambdas can only capture
     * effectively final locals.
     */
    private void parse(String json, int[] calls) {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Installing this package in the shadow package manager is what filters the "installed"
        // entry out.
        shadowOf(app.getPackageManager()).installPackage(installed);
        PrefUtil.putString(app, "ad_config_json", json);
        AdConfigLoader.parseAdConfig(app, () -> calls[0]++);
    }

    @Test
    public void parseKeepsThisAppsEntriesAndDropsAllOnAMissingKey() throws Exception {
        int[] calls = {0};
        // The incomplete config comes first, so calls[0] still being 0 proves the failed parse
        // never calls back.
        parse(config(false), calls);
        assertNull(MyApplication.getInstance().getAds("banner"));
        assertEquals(0, calls[0]);

        // After the complete config the callback count is 1, and the banners keep the config's
        // order (ten, thirty) rather than chance order.
        parse(config(true), calls);
        ArrayList<AdConfigItem> banners = MyApplication.getInstance().getAds("banner");
        assertEquals(2, banners.size());
        assertEquals("ten", banners.get(0).getAdName());
        assertEquals("thirty", banners.get(1).getAdName());
        assertEquals(1, calls[0]);
    }

    @Test
    public void remainFileBannerShowsHighestChanceFirstAndOpensTheTappedOffer() throws Exception {
        // A one-element array serves as a throwaway callback counter.
        parse(config(true), new int[1]);
        Intent intent = new Intent(app, ClearRemainFileActivity.class).putExtra("name", "Old App");
        ClearRemainFileActivity activity = Robolectric.buildActivity(ClearRemainFileActivity.class, intent)
                .setup().get();
        // Advances the main looper 100 ms so the banner setup the activity posts has run before
        // the views are read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        ViewGroup slot = activity.findViewById(R.id.ad_single_layout);
        assertEquals(View.VISIBLE, slot.getVisibility());
        // The banner view is the slot's first child and its ViewPager the banner's first child; a
        // layout change to either breaks these casts.
        ViewPager pager = (ViewPager) ((MZBannerView) slot.getChildAt(0)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        // The pages come out by descending chance: "thirty" (30) before "ten" (10).
        View first = pager.getChildAt(0);
        assertEquals("thirty", ((TextView) first.findViewById(R.id.item_custom_app_name)).getText().toString());
        assertEquals("ten", ((TextView) pager.getChildAt(1).findViewById(R.id.item_custom_app_name))
                .getText().toString());

        // Tapping a page starts an ACTION_VIEW intent for that ad's offer URL, read back from the
        // shadow application.
        first.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://offers.test/thirty"), opened.getData());
    }

    @Test
    public void fetchReturnsTheLocalServersBodyAndNullWhenTheRequestFails() throws Exception {
        String body = config(true);
        // Port 0 lets the OS choose a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ad.config", exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            // The content length is set to the byte count, so the client reads a fixed-length
            // body.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ad.config";
        try {
            assertEquals(body, AdConfigLoader.fetchConfigJson(url));
        } finally {
            server.stop(0);
        }
        // Once the server is stopped the same URL is refused, and fetchConfigJson returns null
        // instead of throwing.
        assertNull(AdConfigLoader.fetchConfigJson(url));
    }

    @Test
    public void aNativeAdRowBoundToAnotherHolderMovesThere() {
        WallActivity wall = Robolectric.buildActivity(WallActivity.class).setup().get();
        RecyclerView recycler = (RecyclerView) wall.findViewById(R.id.recycle);
        View ad = wall.getLayoutInflater().inflate(R.layout.ad_content, null);
        ArrayList<Object> items = new ArrayList<>();
        items.add(ad);
        // The adapter's single item is an inflated View rather than data.
        AdAdapter adapter = new AdAdapter(recycler, items);
        RecyclerView.ViewHolder first = adapter.onCreateViewHolder(recycler, 0);
        RecyclerView.ViewHolder second = adapter.onCreateViewHolder(recycler, 0);
        adapter.onBindViewHolder(first, 0);
        // A view can have only one parent, so the adapter must take the ad view out of the first
        // holder before placing it in the second holder's rootLayout.
        adapter.onBindViewHolder(second, 0); // scrolled back into view in another holder
        assertSame(second.itemView.findViewById(R.id.rootLayout), ad.getParent());
    }

    @Test
    public void withNoConfigTheScreensOpenWithEveryAdSlotHidden() {
        WallActivity wall = Robolectric.buildActivity(WallActivity.class).setup().get();
        Intent result = new Intent(app, CleanResultActivity.class).putExtra("result", "Done").putExtra("flag", "boost");
        CleanResultActivity clean = Robolectric.buildActivity(CleanResultActivity.class, result).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        assertEquals(View.GONE, wall.findViewById(R.id.videoBtn).getVisibility());
        // With no config the wall's list holds no rows at all.
        assertEquals(0, ((RecyclerView) wall.findViewById(R.id.recycle)).getAdapter().getItemCount());
        assertEquals(View.GONE, clean.findViewById(R.id.ll_ad).getVisibility());
        assertEquals(View.GONE, clean.findViewById(R.id.mediaView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ad_single_layout).getVisibility());
    }
}
