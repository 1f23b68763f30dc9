/*
 * Keeps one process-wide Volley request queue, with no cache, and sends GET requests for JSON that
 * carry a session header. Each outcome is reported to an AppNetworkResponse along with the
 * caller's request code. getInstance builds and starts the queue on first use. getSession's error
 * handler recovers a status code and a message from whatever body came back.
 */
package com.talveren.numerology.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

public class Volley {

    private static Volley instance;

    /**
     * With NoCache every request goes to the network; start() in the constructor sets the queue's
     * dispatchers running before any add.
     */
    private final RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));

    private Volley() {
        queue.start();
    }

    public static synchronized Volley getInstance() {
        if (instance == null) {
            instance = new Volley();
        }
        return instance;
    }

    public void getSession(String url, AppNetworkResponse listener, String session, int reqCode) {
        queue.add(new JsonObjectRequest(Request.Method.GET, url, null,
                response -> listener.onResSuccess(response, reqCode),
                error -> {
                    NetworkResponse response = error.networkResponse;
                    // Without a network response, for example on a timeout, the error's own string
                    // is the text; otherwise the raw bytes are decoded with the platform charset.
                    String text = response == null ? String.valueOf(error) : new String(response.data);
                    JSONObject body = null;
                    try {
                        body = new JSONObject(text);
                    } catch (JSONException e) {
                    }
                    // The code is null when no reply arrived; a body {"message":"Banners are
                    // offline"} yields that message, while non-JSON text is passed through whole.
                    listener.onResFailure(response == null ? null : String.valueOf(response.statusCode),
                            body == null ? text : body.optString("message", text), reqCode, body);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return Collections.singletonMap("session", session);
            }
        });
    }
}
