/*
 * Checks SPUtil's round trip through the private "share_data" preferences: each type put comes
 * back from get given a default of that type, and remove, contains, getAll and clear act on the
 * same file.
 */
package com.zalvitec.xzn2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void keepsEachTypeInShareData() {
        SPUtil.put(context, "name", "xzn2");
        SPUtil.put(context, "count", 3);
        SPUtil.put(context, "sound", true);
        SPUtil.put(context, "volume", 0.5f);
        SPUtil.put(context, "time", 7L);
        SPUtil.put(context, "price", 6.5);

        assertEquals("xzn2", SPUtil.get(context, "name", ""));
        assertEquals(3, SPUtil.get(context, "count", 0));
        assertEquals(true, SPUtil.get(context, "sound", false));
        assertEquals(0.5f, SPUtil.get(context, "volume", 0f));
        assertEquals(7L, SPUtil.get(context, "time", 0L));
        // A double is read back as its string, so only a String default finds it; a double default
        // yields null, as the check two lines down shows.
        assertEquals("6.5", SPUtil.get(context, "price", ""));
        assertEquals("default", SPUtil.get(context, "missing", "default"));
        assertNull(SPUtil.get(context, "price", 6.5));
        // Reading the file directly shows SPUtil writes to "share_data".
        assertEquals("xzn2", context.getSharedPreferences("share_data", Context.MODE_PRIVATE).getString("name", null));
    }

    @Test
    public void removesAndClears() {
        SPUtil.put(context, "a", "1");
        SPUtil.put(context, "b", "2");
        SPUtil.remove(context, "a");
        assertFalse(SPUtil.contains(context, "a"));
        assertTrue(SPUtil.contains(context, "b"));
        // Only "b" is left, so nothing put by the other test survives into this one.
        assertEquals(Collections.singletonMap("b", "2"), SPUtil.getAll(context));
        SPUtil.clear(context);
        assertEquals(Collections.emptyMap(), SPUtil.getAll(context));
    }
}
