/*
 * Checks that the upload token for a bucket has three colon-separated parts: the access key, a
 * URL-safe Base64 HMAC-SHA1 of the third part under the secret key, and a URL-safe Base64 JSON
 * policy with that bucket as scope and a deadline one hour ahead in epoch seconds.
 */
package com.taldetra.ar.fancytrip.controllers;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class QiniuAuthTest {

    @Test
    public void tokenIsAccessKeySignatureAndPolicyWithScopeAndHourDeadline() throws Exception {
        String token = QiniuAuth.create("AK", "SK").uploadToken("dreamland");
        String[] parts = token.split(":");
        assertEquals(3, parts.length);
        assertEquals("AK", parts[0]);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("SK".getBytes("UTF-8"), "HmacSHA1"));
        // The signature covers the encoded policy text exactly as it appears in the token, not the
        // decoded JSON.
        byte[] sign = mac.doFinal(parts[2].getBytes("UTF-8"));
        assertEquals(Base64.getUrlEncoder().encodeToString(sign), parts[1]);
        JSONObject policy = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[2]), "UTF-8"));
        assertEquals("dreamland", policy.getString("scope"));
        // Both sides are in whole seconds. The lower bound of 3590 allows up to ten seconds
        // between building the token and this check.
        long ahead = policy.getLong("deadline") - System.currentTimeMillis() / 1000;
        assertTrue("deadline " + ahead + " s ahead", ahead > 3590 && ahead <= 3600);
    }
}
