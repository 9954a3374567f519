package com.melvovio.app.utils.appearance.cache;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppearanceCache2Test {

    /** Colours as appearance/get stores them: app-wide keys and "key_eventId" for the event's own. */
    @Test
    public void eventColourFirstThenAppColourThenDefault() {
        Hashtable<String, String> map = new Hashtable<>();
        map.put("navbarColor", "112233");
        map.put("navbarColor_12", "445566");
        map.put("textcolor", "778899");
        new AppearanceCallback().onNext(new AppearanceCache("12", map, "network"));
        assertEquals(Color.parseColor("#445566"), AppearanceCache2.INSTANCE.getColor("navbarColor", "12", -1));
        assertEquals(Color.parseColor("#778899"), AppearanceCache2.INSTANCE.getColor("textcolor", "12", -1));
        assertEquals(Color.RED, AppearanceCache2.INSTANCE.getColor("buttonColor", "12", Color.RED));
        assertEquals(Color.parseColor("#e3e3e3"), AppearanceCache2.INSTANCE.getColor("buttonColor", "12", -1));
        assertEquals(Color.BLACK, AppearanceCache2.INSTANCE.getColor("titleFontColor", "12", -1));
    }
}
