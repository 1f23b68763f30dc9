/*
 * Receives a request's outcome: parsed JSON on success, or code, message and body on failure.
 */
package com.talveren.numerology.network;

import org.json.JSONObject;

public interface AppNetworkResponse {

    void onResSuccess(JSONObject jsonObject, int reqCode);

    void onResFailure(String errCode, String errMsg, int reqCode, JSONObject jsonObject);
}
