/*
 * Every model request passes through here. request builds a JsonRequest with a fresh id, and send
 * hands it to the process's one SDK client and returns the answer. dataOf, isSuccess and failed
 * then read that answer. Callers chain send into dataOf, so a failed or empty reply reads as an
 * empty payload.
 */
package com.belrazo.binder.model;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.LinkedHashMap;
import java.util.UUID;

/**
 * Builds and sends the requests of the model layer (request types: see MxBinderSdk).
 */
public final class Requests {
    private Requests() {
    }

    public static JsonRequest request(String type, String objectId, String itemId) {
        JsonRequest req = new JsonRequest(type);
        // Each request gets a random UUID, so no two requests share an id.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objectId);
        req.setItemId(itemId);
        return req;
    }

    /** Sends the request and returns the response the SDK delivers to its listener. */
    public static JsonResponse send(JsonRequest req) {
        // A one-slot array lets the listener, an anonymous class, store the response.
        final JsonResponse[] holder = new JsonResponse[1];
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                holder[0] = response;
            }
        });
        // The answer counts only if the listener ran before sendRequest returned. Otherwise the
        // caller gets a SERVER_ERROR response with code 500 and "no response".
        if (holder[0] == null) {
            return JsonResponse.error(JsonResponse.ResponseCodeType.SERVER_ERROR, 500, "no response");
        }
        return holder[0];
    }

    /** The response's data on success, else an empty payload. */
    public static JsonResponseData dataOf(JsonResponse response) {
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS && response.getDatas() != null) {
            return response.getDatas();
        }
        // Builds a new empty map each time, so callers never receive null.
        return new JsonResponseData(new LinkedHashMap<String, Object>());
    }

    public static boolean isSuccess(JsonResponse response) {
        return response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS;
    }

    /** Hands an error response to the callback; returns true when it was an error. */
    public static boolean failed(JsonResponse response, Interactor.Callback<?> callback) {
        if (isSuccess(response)) {
            return false;
        }
        // A null callback is allowed, and the result is still true.
        if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
        return true;
    }
}
