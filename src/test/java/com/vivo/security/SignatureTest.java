/*
 * Runs under Robolectric so that Wave gets an application Context. The first test checks
 * SecuritySignature's GET, POST and cookie signatures against each other and its error code on an
 * empty URL. The second test checks Wave against SecuritySignature, and checks that Wave returns
 * an empty string where its input is null or cannot be decoded.
 */
package com.vivo.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * SecuritySignature and Wave sign the sorted values of a request, whatever their keys and order.
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Pairs consecutive arguments as key then value, so map("a", "1", "b", "2") gives {a=1, b=2};
     * an odd count throws on keysAndValues[i + 1], and a repeated key keeps its last value.
     */
    private static HashMap<String, String> map(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void securitySignatureDependsOnTheSortedValuesOnly() throws Exception {
        // "x%20y" and, below, "x+y" both URL-decode to "x y", so both URLs hold the values {1, "x
        // y"} under different keys.
        String get = SecuritySignature.getValueForGetRequest("http://h/p?a=1&b=x%20y");
        // "%7C" is "|" URL-encoded: the signature comes back escaped, and the identity server sees
        // it decoded as "2|".
        assertTrue(get.startsWith("2%7C"));
        assertEquals(get, SecuritySignature.getValueForGetRequest("http://h/p?z=x+y&c=1"));
        assertNotEquals(get, SecuritySignature.getValueForGetRequest("http://h/p?a=1&b=x%20z"));

        String post = SecuritySignature.getValueForPostRequest("http://h/p?a=1", map("b", "2"));
        // Query values and body-map values are pooled, so both calls sign {1, 2} even though each
        // value sits in the other place.
        assertEquals(post, SecuritySignature.getValueForPostRequest("http://h/p?b=2", map("a", "1")));
        assertNotEquals(post, SecuritySignature.getValueForPostRequest("http://h/p?a=1", map("b", "3")));

        String cookies = SecuritySignature.getValueForCookies(map("a", "1", "b", "x%20y"));
        // Cookie values are decoded the same way, so {a=1, b=x%20y} signs like the GET query
        // above.
        assertEquals(get, cookies);
        assertNotEquals(cookies, SecuritySignature.getValueForCookies(map("a", "1", "b", "x")));

        try {
            // An empty URL is refused with JVQException code 501 rather than signed as having no
            // values.
            SecuritySignature.getValueForGetRequest("");
            fail();
        } catch (JVQException e) {
            assertEquals(501, e.getErrorCode());
        }
    }

    @Test
    public void waveSignsLikeSecuritySignatureAndGivesEmptyOnBadInput() throws Exception {
        // The parameter order is swapped here, and Wave still matches SecuritySignature.
        assertEquals(SecuritySignature.getValueForGetRequest("http://h/p?a=1&b=2"),
                Wave.getValueForGetRequest(context, "http://h/p?b=2&a=1"));
        assertEquals(Wave.getValueForPostRequest(context, "http://h/p?a=1", map("b", "2")),
                Wave.getValueForPostRequest(context, "http://h/p?b=2", map("a", "1")));
        assertNotEquals(Wave.getValueForCookies(context, map("a", "1")), Wave.getValueForCookies(context, map("a", "2")));

        // A null Context, or a null body map on the next line, gives "" instead of an exception.
        assertEquals("", Wave.getValueForGetRequest(null, "http://h/p?a=1"));
        assertEquals("", Wave.getValueForPostRequest(context, "http://h/p?a=1", null));
        assertEquals("", Wave.getValueForCookies(null, map("a", "1")));
        // "100%" is a truncated percent escape that cannot be URL-decoded; Wave turns that failure
        // into "" in the query, the body and the cookies alike.
        assertEquals("", Wave.getValueForGetRequest(context, "http://h/p?a=100%"));
        assertEquals("", Wave.getValueForPostRequest(context, "http://h/p?a=100%", map("b", "2")));
        assertEquals("", Wave.getValueForCookies(context, map("a", "100%")));
    }
}
