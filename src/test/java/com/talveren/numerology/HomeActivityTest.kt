/*
 * Robolectric tests that start HomeActivity with launch() and check what a user would see. They
 * cover the intro ending on zeroed, tinted result buttons, the Chaldean total and its single digit
 * for typed names, and banner pages fetched from a local HTTP server. They also cover the share,
 * rate and info intents and Session's values persisting in default shared preferences. Network
 * tests stop serve()'s server in finally, so the next test can bind the same port.
 */
package com.talveren.numerology

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.LayerDrawable
import android.preference.PreferenceManager
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.talveren.numerology.utils.Session

import java.net.InetSocketAddress
import java.net.URI
import java.util.Collections

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @Test
    fun introEndsOnTintedResultsAtZero() {
        val activity = launch()
        assertEquals(View.GONE, activity.animationView.visibility)
        // Once the intro animation is gone, both result buttons and the Chaldean label must be
        // showing.
        for (view in listOf(activity.btnResult, activity.btnResultSum, activity.findViewById<View>(R.id.txtChaldean))) {
            assertEquals(View.VISIBLE, view.visibility)
        }
        assertEquals("Total: 0", activity.btnResult.text.toString())
        assertEquals("0", activity.btnResultSum.text.toString())
        // the theme gives the button a ripple whose layers take the filter
        val tint = (activity.btnResultSum.background as LayerDrawable).getDrawable(0).colorFilter
        // Any entry of color_array applied with SRC_IN passes, so the check holds whichever colour
        // is chosen.
        assertTrue(activity.resources.getIntArray(R.array.color_array)
            .any { PorterDuffColorFilter(it, PorterDuff.Mode.SRC_IN) == tint })
    }

    @Test
    fun nameShowsChaldeanTotalAndItsSingleDigit() {
        val activity = launch()
        // the whole letter table, digits, and a total of 38 that reduces twice (11, then 2)
        for ((name, total, digit) in listOf(Triple("abcdefghijklmnopqrstuvwxyz", 103, "4"),
                Triple("1234567890", 45, "9"), Triple("zzzzz c", 38, "2"))) {
            // The buttons are read straight after setText with no looper idling, so the
            // recalculation must happen synchronously on each text change.
            activity.etMainContent.setText(name)
            assertEquals("Total: $total", activity.btnResult.text.toString())
            assertEquals(digit, activity.btnResultSum.text.toString())
        }
        // Clearing the field must reset both buttons to 0 rather than leave the last result.
        activity.etMainContent.setText("")
        assertEquals("Total: 0", activity.btnResult.text.toString())
        assertEquals("0", activity.btnResultSum.text.toString())
    }

    @Test
    fun bannersBecomePagesThatShowTheirImageAndOpenTheirLink() {
        // The token is stored before launch, so the banner request made during startup already
        // carries it in its session header.
        Session(RuntimeEnvironment.getApplication()).session = "token"
        // Each banner's image URL points at the same local server, so image fetches show up in
        // requests next to the API call.
        val banners = (1..3).joinToString(",") {
            """{"banner_id":"$it","banner_image":"${Constants.apiDomain}banner$it.png","banner_link":"https://courses.example/$it"}"""
        }
        // The server's handler thread appends while the test thread reads, hence the synchronized
        // list.
        val requests = Collections.synchronizedList(mutableListOf<String>())
        val server = serve(200, """{"data":{"banners":[$banners]}}""") {
            requests += "${it.requestURI.path} ${it.requestHeaders.getFirst("session")}"
        }
        try {
            val activity = launch()
            val pager = activity.findViewById<ViewPager>(R.id.noticeViewPager)
            // The reply arrives off the main thread; idleUntil pumps the main looper until the
            // pager gets its adapter.
            idleUntil { pager.adapter != null }
            assertTrue(requests.contains("${URI(Constants.apiLiveNotice).path} token"))
            assertEquals(3, pager.adapter!!.count)
            assertEquals(3, activity.findViewById<TabLayout>(R.id.tabLayout).tabCount)
            (pager.adapter!!.instantiateItem(pager, 1) as View).performClick()
            idleUntil { requests.any { it.startsWith("/banner2.png") } }
            assertTrue(requests.any { it.startsWith("/banner2.png") })
            val opened = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals("https://courses.example/2", opened.dataString)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun bannerErrorShowsItsMessage() {
        // A 500 whose JSON body holds a message; the test expects exactly that message as the
        // toast, not the status code.
        val server = serve(500, """{"message":"Banners are offline"}""") {}
        try {
            launch()
            idleUntil { ShadowToast.getLatestToast() != null }
            assertEquals("Banners are offline", ShadowToast.getTextOfLatestToast())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun shareSendsTheTextWithTheStoreLink() {
        val activity = launch()
        activity.findViewById<View>(R.id.imgShare).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!
            .endsWith("https://play.google.com/store/apps/details?id=com.talveren.numerology"))
    }

    @Test
    fun rateOpensTheMarketOrSaysThereIsNone() {
        val activity = launch()
        val rate = activity.findViewById<View>(R.id.imgRate)
        rate.performClick()
        assertEquals("market://details?id=com.talveren.numerology", shadowOf(activity).nextStartedActivity.dataString)
        // With activity checking on, a start whose intent resolves to no activity throws, so the
        // second click has no market app and must fall back to a toast.
        shadowOf(activity.application).checkActivities(true)
        rate.performClick()
        // The leading space is part of the expected text.
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun infoOpensTheAboutPage() {
        val activity = launch()
        activity.findViewById<View>(R.id.imgInfo).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://appmaker.example/about/", opened.dataString)
    }

    @Test
    fun sessionKeepsItsValuesUnderTheConstantsKeys() {
        val context = RuntimeEnvironment.getApplication()
        Session(context).apply {
            session = "token"
            subscriptionState = true
            chatOnBoardingCompletedState = true
        }
        // A fresh Session reading the values back shows they were persisted, not only held in the
        // first object.
        val session = Session(context)
        assertEquals("token", session.session)
        assertTrue(session.subscriptionState)
        assertTrue(session.chatOnBoardingCompletedState)
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        assertTrue(prefs.getBoolean(Constants.SESSION_USER_SUBSCRIPTION, false))
        assertTrue(prefs.getBoolean(Constants.SESSION_CHAT_ONBOARDING, false))
    }

    /** Answers every path on the port of Constants.apiDomain with body, handing on each request. */
    private fun serve(status: Int, body: String, request: (HttpExchange) -> Unit): HttpServer {
        // The app's requests reach this server because it listens on the port taken from
        // Constants.apiDomain; a backlog of 0 leaves the queue length to the system.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", URI(Constants.apiDomain).port), 0)
        server.createContext("/") {
            // The hook runs before the reply is sent, so a request is recorded before the app can
            // react to it.
            request(it)
            val bytes = body.toByteArray()
            it.sendResponseHeaders(status, bytes.size.toLong())
            // Closing the body stream through use ends the exchange after exactly bytes.size
            // bytes.
            it.responseBody.use { out -> out.write(bytes) }
        }
        server.start()
        return server
    }
}
