/*
 * Declares the HTTP client contract: POST and GET requests driven by a RequestAction, cancelling,
 * timeout setting and file download, plus shared response field keys and a default timeout.
 */
package com.taldetra.ar.fancytrip.HttpRequest.RequestInterface;

import com.taldetra.ar.fancytrip.HttpRequest.RequestAction;

public interface IRequest {
    int VALUE_DEFAULT_TIME_OUT = 20000;

    String TAG_STATUS_CODE = "statusCode";

    String TAG_MESSAGE = "message";

    String TAG_OBJECTS = "objects";

    String TAG_OBJECT = "object";

    void sendPostRequest(RequestAction action);

    void sendGetRequest(RequestAction action);

    void cancelAllRequests(boolean mayInterrupt);

    void setTimeOut(int timeout);
    void downloadFile(String url);
}
