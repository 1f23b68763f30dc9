/*
 * Keeps a session string, a subscription flag and a chat onboarding flag in the app's default
 * shared preferences, and reads each one back with an empty or false default if it was never
 * written.
 */
package com.talveren.numerology.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talveren.numerology.Constants;

public class Session {

    private final SharedPreferences prefs;

    public Session(Context ctx) {
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public void setSession(String session) {
        // apply() updates the in-memory value at once and writes to disk later, so getSession sees
        // the new value straight away.
        prefs.edit().putString("session_new", session).apply();
    }

    public String getSession() {
        return prefs.getString("session_new", "");
    }

    public Boolean getSubscriptionState() {
        // A fresh install has no stored value, so it counts as unsubscribed.
        return prefs.getBoolean("UserSubscriptionState", false);
    }
    public void setSubscriptionState(Boolean state) {
        prefs.edit().putBoolean("UserSubscriptionState", state).apply();
    }

    public void setChatOnBoardingCompletedState(Boolean state) {
        prefs.edit().putBoolean(Constants.SESSION_CHAT_ONBOARDING, state).apply();
    }

    public Boolean getChatOnBoardingCompletedState() {
        return prefs.getBoolean(Constants.SESSION_CHAT_ONBOARDING, false);
    }

}
