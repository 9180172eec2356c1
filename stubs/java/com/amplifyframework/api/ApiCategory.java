// Stand-in for AWS Amplify's API category. API Gateway and the services behind it can't be had: post keeps
// each request (API name, path, body), readable through getPostedRequests, and answers success with an empty body.
package com.amplifyframework.api;

import android.os.Handler;
import android.os.Looper;

import com.amplifyframework.api.rest.RestOperation;
import com.amplifyframework.api.rest.RestOptions;
import com.amplifyframework.api.rest.RestResponse;
import com.amplifyframework.core.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApiCategory {

    private static final List<PostedRequest> postedRequests = Collections.synchronizedList(new ArrayList<>());

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean configured;

    public void setConfigured() {
        configured = true;
    }

    public RestOperation post(String apiName, RestOptions request, Consumer<RestResponse> onResponse, Consumer<ApiException> onFailure) {
        if (!configured) {
            mainHandler.post(() -> onFailure.accept(new ApiException("API category is not configured",
                    new IllegalStateException("Amplify.configure ran without AWSApiPlugin"))));
        } else {
            postedRequests.add(new PostedRequest(apiName, request.getPath(), request.getData()));
            mainHandler.post(() -> onResponse.accept(new RestResponse()));
        }
        return new RestOperation();
    }

    /** The requests posted so far, oldest first. */
    public static List<PostedRequest> getPostedRequests() {
        synchronized (postedRequests) {
            return new ArrayList<>(postedRequests);
        }
    }

    public static class PostedRequest {

        public final String apiName;
        public final String path;
        public final byte[] body;

        PostedRequest(String apiName, String path, byte[] body) {
            this.apiName = apiName;
            this.path = path;
            this.body = body;
        }
    }
}
