/*
 * Holds one server request: its url, the EventMsg its reply is tagged with, and a parameter map.
 * Only the url can be replaced after construction.
 */
package com.taldetra.ar.fancytrip.HttpRequest;

import com.taldetra.ar.fancytrip.app.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个请求的地址、回包消息类型和参数表(参数表随实例长期存在，调用方填入后再发送)
 */
public class RequestContent {
    private String requestUrl;
    private Constants.EventMsg analysisType;
    /**
     * getParameters hands out this same map, so entries a caller puts in stay for every later use
     * of this instance.
     */
    private Map<String, Object> parameters = new HashMap<>();

    public RequestContent(String requestUrl, Constants.EventMsg analysisType) {
        this.requestUrl = requestUrl;
        this.analysisType = analysisType;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public Constants.EventMsg getAnalysisType() {
        return analysisType;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }
}
