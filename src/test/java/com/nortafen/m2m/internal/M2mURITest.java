package com.nortafen.m2m.internal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class M2mURITest {

    @Test
    public void parsesTypePathQueryAndFragment() {
        M2mURI uri = M2mURI.parse("m2m://Beacons/store/a//b/?id=42&name=caf%C3%A9&flag&&id=7#top?x");
        assertEquals(M2mURI.Type.BEACONS, uri.getType());
        assertEquals(Arrays.asList("store", "a", "", "b"), uri.getPath());
        assertEquals("7", uri.getQueryValue("id"));
        assertEquals("café", uri.getQueryValue("name"));
        // A key with no '=' maps to its own name, and the empty part between && gives an empty key
        // with an empty value.
        assertEquals("flag", uri.getQueryValue("flag"));
        assertEquals("", uri.getQueryValue(""));
        // toString lowercases the type and drops the trailing slash, but keeps the query escapes,
        // duplicates and fragment as written.
        assertEquals("m2m://beacons/store/a//b?id=42&name=caf%C3%A9&flag&&id=7#top?x", uri.toString());
    }

    @Test
    public void bareUriOpensTheApp() {
        M2mURI uri = M2mURI.parse("m2m://");
        assertEquals(M2mURI.Type.OPEN_APP, uri.getType());
        assertEquals(Collections.emptyList(), uri.getPath());
        assertFalse(uri.hasQueryParms());
        assertTrue(M2mURI.parse("m2m://interstitial?x=1").hasQueryParms());
    }

    @Test
    public void rejectsOtherSchemesUnknownTypesAndBadEscapes() {
        for (String bad : new String[]{null, "http://beacons", "m2m://banner/x", "m2m://beacons?q=%zz"}) {
            try {
                M2mURI.parse(bad);
                fail("parsed " + bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
