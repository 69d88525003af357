/*
 * Builds upload tokens on the client. create wraps the secret as an HMAC-SHA1 key. uploadToken
 * encodes a policy for one bucket, signs the encoded text, and joins the access key, the signature
 * and the policy.
 */
package com.taldetra.ar.fancytrip.controllers;

import com.qiniu.android.utils.UrlSafeBase64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 七牛上传凭证(客户端签名)
 * token = AK:urlsafeBase64(HMAC-SHA1(SK, encodedPolicy)):encodedPolicy
 */
public class QiniuAuth {

    private final String accessKey;
    private final SecretKeySpec secretKey;

    private QiniuAuth(String accessKey, SecretKeySpec secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    public static QiniuAuth create(String accessKey, String secretKey) {
        return new QiniuAuth(accessKey, new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
    }

    /**
     * 上传策略 {"scope":bucket,"deadline":当前秒数+3600}
     */
    public String uploadToken(String bucket) {
        try {
            JSONObject policy = new JSONObject();
            policy.put("scope", bucket);
            // Deadline in seconds, one hour ahead: at 5,000,500 ms it is 5,000 + 3,600 = 8,600.
            policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
            String encodedPolicy = UrlSafeBase64.encodeToString(policy.toString());
            // A new Mac for each call, so calls never share signing state.
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(secretKey);
            byte[] sign = mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8));
            return accessKey + ":" + UrlSafeBase64.encodeToString(sign) + ":" + encodedPolicy;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
