/*
 * Sends the GET and multipart POST requests described by a RequestAction through one shared OkHttp
 * client, and delivers each reply to the app's message dispatcher under the action's analysis
 * type. Each send first checks for an active network. With no network, it dispatches the
 * netWorkIsDown type with an empty string right away, on the caller's thread. Otherwise the call
 * is enqueued, and httpBackState's callback passes the body string, or "" under netWorkIsDown on
 * failure, through AsyncTaskToUi, which dispatches from onPostExecute. There is only one instance,
 * and it keeps the Context from its first getInstance call.
 */
package com.taldetra.ar.fancytrip.HttpRequest;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.HttpRequest.RequestInterface.IRequest;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.framework.MessageDispatch;
import com.taldetra.ar.fancytrip.view.utils.SystemUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 请求类
 *
 */

public class Requester implements IRequest {

    /**
     * volatile lets a thread that reads a non-null value here also see the fully built Requester.
     */
    private static volatile IRequest instance = null;

    private Gson gson;
    private MessageDispatch<Constants.EventMsg> dispatch;
    /**
     * setTimeOut replaces this client, so it is not final.
     */
    private OkHttpClient client = new OkHttpClient();
    private Context context;

    /**
     * This reads the dispatcher from AppController once. AppController must therefore be set up
     * before the first getInstance call.
     */
    private Requester(Context context) {
        dispatch = AppController.GetAppController().GetMsgDispatcher();
        gson = new Gson();
        this.context = context;
    }

    /**
     * The instance is built only on the first call, so Context arguments passed on later calls are
     * ignored.
     */
    public static synchronized IRequest getInstance(Context context) {
        if (instance == null) {
            synchronized (IRequest.class) {
                if (instance == null) {
                    instance = new Requester(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void cancelAllRequests(boolean mayInterruptIfRunning) {
    }

    @Override
    public void setTimeOut(int value) {
        // The seconds value is applied to the read, write and connect timeouts alike. Calls
        // already enqueued keep the client they were made with, so only later requests use the new
        // timeouts.
        client = client.newBuilder()
                .readTimeout(value, TimeUnit.SECONDS)
                .writeTimeout(value, TimeUnit.SECONDS)
                .connectTimeout(value, TimeUnit.SECONDS)
                .build();
    }

    private void AsyncTaskToUi(final RequestAction action, String result) {
        // doInBackground only passes its string through. The task exists so that onPostExecute can
        // dispatch from AsyncTask's result thread instead of from OkHttp's callback thread.
        AsyncTask<String, String, Object> asyncTask = new AsyncTask<String, String, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(String... strings) {
                return strings[0];
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // The payload is the raw response string, or "" on failure, and the analysis type
                // of the given action decides which listeners receive it.
                dispatch.DispathMessage(action.requestContent.getAnalysisType(), o);

            }
        };
        asyncTask.execute(result);
    }

    private Callback httpBackState(final RequestAction action) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("Requester", "onFailure: ");
                // No reply came: listeners hear netWorkIsDown with "", as when no network is active.
                AsyncTaskToUi(RequestAction.netWorkIsDown, "");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The whole body is read into one string. The HTTP status is not checked, so
                    // an error page is dispatched under the action's own type just like a
                    // successful reply.
                    String responseBodyString = response.body().string();
                    if (responseBodyString != null) {
                        AsyncTaskToUi(action, responseBodyString);
                        Log.e("Requester", "onResponse: " + responseBodyString);
                    }
                } catch (IOException e) {
                    Log.e("Requester", "IOException: " + e.getMessage());
                    AsyncTaskToUi(RequestAction.netWorkIsDown, "");
                }
            }
        };

    }

    @Override
    public void downloadFile(String URL) {
    }

    @Override
    public void sendGetRequest(final RequestAction action) {
        // With no active network nothing is enqueued. The netWorkIsDown message goes out at once,
        // on the calling thread.
        if (SystemUtil.getActiveNetwork(context) != null){
            Map<String, Object> map = action.requestContent.getParameters();
            // Each pair is added as "&key=value", so the map {id=5} appends "&id=5" to the request
            // URL exactly as it is given. The pairs come out in the map's own iteration order, and
            // toString() on a null key or value throws.
            String content = "";
            for (Map.Entry<String, Object> m : map.entrySet()) {
                String key = m.getKey().toString();
                String value = m.getValue().toString();
                // The value is percent-encoded, so "&", "=", "#" or "+" in it stay part of the value.
                content += ("&"+key+"="+Uri.encode(value));
            }

            System.out.println("params="+content);
            // The query string is added straight after getRequestUrl(), with nothing inserted
            // between them.
            Request request = new Request.Builder().url(action.requestContent.getRequestUrl() + content ).build();
            //加入队列异步操作
            client.newCall(request).enqueue(httpBackState(action));
        }else {
            Log.e("断网", "sendPostRequest: ");
            dispatch.DispathMessage(RequestAction.netWorkIsDown.requestContent.getAnalysisType(),"");
        }
    }

    @Override
    public void sendPostRequest(final RequestAction action) {
        if (SystemUtil.getActiveNetwork(context) != null){
            // Parameters are sent as multipart form fields instead of in the URL.
            MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
            Map<String, Object> map = action.requestContent.getParameters();
            for (Map.Entry<String, Object> m : map.entrySet()) {
                String key = m.getKey().toString();
                String value = m.getValue().toString();
                // array parameters are sent as a comma separated list
                if(key.contains("[]")){
                    value = "";
                    String[] valuess = (String[]) m.getValue();
                    for(String v : valuess){
                        if(value.equals(""))
                            value = v;
                        else
                            value = value + "," + v;
                    }
                }
                // The key is sent unchanged, including "[]".
                multipartBody.addFormDataPart(key,value);
                System.out.println("key="+key+" value="+value);
            }
            RequestBody body = multipartBody.build();
            Request request = new Request.Builder().url(action.requestContent.getRequestUrl()).post(body).build();
            client.newCall(request).enqueue(httpBackState(action));
        }else {
            Log.e("断网", "sendPostRequest: ");
            // This is the same immediate, same-thread netWorkIsDown message that sendGetRequest
            // sends.
            dispatch.DispathMessage(RequestAction.netWorkIsDown.requestContent.getAnalysisType(),"");
        }

    }
}
