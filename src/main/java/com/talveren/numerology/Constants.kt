/*
 * Holds the banner API endpoint, built from an overridable domain property, the request code for
 * that call and two session key names.
 */
package com.talveren.numerology

class Constants {

    companion object{
        val apiDomain = System.getProperty("api.domain", "https://numerology-api.example/")
        val apiLiveNotice = "${apiDomain}bannerapp/api_v1/banners/list"

        val LIVE_NOTICE = 304
        const val SESSION_USER_SUBSCRIPTION = "UserSubscriptionState"
        const val SESSION_CHAT_ONBOARDING = "ChatOnBoardingState"
    }
}
