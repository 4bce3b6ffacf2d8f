/*
 * Loads server configs through the shared test support and checks what one load leaves behind:
 * SdkManager2's switches and counts, position names taken from the burial list, one saved
 * preference entry per source, an adapter per source built from its class name, and a first cached
 * ad. The second test checks that sources whose adapter class cannot serve get no adapter and drop
 * out of their type's list, while the rest of the waterfall still loads.
 */
package com.obnorex.merge.httpv2.self;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obnorex.merge.SdkTestSupport;
import com.obnorex.merge.manager.SdkManager2;
import com.smart.show.network.sigmob.SigmobToBidInterstitial;
import com.smart.show.network.sigmob.SigmobToBidNative;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ConfigLoadTest extends SdkTestSupport {

    @Test
    public void loadingAConfigSetsValuesSavesSourcesCreatesAdaptersAndStartsCaching() throws Exception {
        JSONObject config = config(source("in", "in-1", 6, "SigmobToBidInterstitial", "{}"), source("na", "na-1", 4, "SigmobToBidNative", "{}"))
                .put("naturalRealNameSwitch", 0).put("riskControlChannel", 2).put("advertControlCount", 20).put("gameClose", 0)
                .put("inBurialList", new JSONArray().put(new JSONObject().put("adTypeCode", "in").put("burialKey", "pause").put("burialName", "Pause menu")));

        load(config);
        // The caches are asserted only after idling, since the loads the config starts are
        // expected to finish on the main looper.
        idle();

        SdkManager2 sdk = SdkManager2.getInstance();
        // notNaturalRealNameFail is not in the config, so the expected 1 is the value the load
        // leaves it at.
        assertEquals("0 1 2 20 0", sdk.naturalRealNameSwitch + " " + sdk.notNaturalRealNameFail + " " + sdk.riskControlChannel + " "
                + sdk.advertControlCount + " " + SdkManager2.gameClose);
        assertEquals("Pause menu", sdk.getPositionName("pause"));
        // The preference key joins platform, ad type and ad id, here sigmob_in_in-1; with the "{}"
        // default, a missing entry fails on getString rather than on parsing.
        JSONObject saved = new JSONObject(activity.getPreferences(Activity.MODE_PRIVATE).getString("sigmob_in_in-1", "{}"));
        assertEquals("30001 key-1 in-1 sigmob in 6.0", saved.getString("platformAppId") + " " + saved.getString("sgAppKey") + " "
                + saved.getString("adId") + " " + saved.getString("platformCode") + " " + saved.getString("adTypeCode") + " " + saved.getDouble("sortPrice"));
        assertTrue(sourceOf("in-1").adapter instanceof SigmobToBidInterstitial);
        assertTrue(sourceOf("na-1").adapter instanceof SigmobToBidNative);
        assertTrue(sourceOf("in-1").adapter.hasInterstitialCache());
        assertTrue(sourceOf("na-1").adapter.hasMessageCache());
    }

    @Test
    public void aSourceWhoseAdapterCannotBeLoadedIsSkipped() throws Exception {
        load(config(source("in", "in-missing", 9, "NoSuchAdapter", "{}"), source("in", "in-render", 8, "NativeAdDemoRender", "{}"),
                source("in", "in-1", 6, "SigmobToBidInterstitial", "{}")));
        idle();

        assertNull(sourceOf("in-missing").adapter);
        assertNull(sourceOf("in-render").adapter);
        // Only in-1 stays in the list: the two skipped sources are dropped from it, although
        // sourceOf still finds them.
        assertEquals(1, SdkManager2.getInstance().getSources("in").size());
        assertTrue(sourceOf("in-1").adapter.hasInterstitialCache());
    }
}
