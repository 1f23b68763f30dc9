package com.talveren.numerology

import android.os.Looper
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.squareup.picasso.PicassoProvider

import java.time.Duration

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The start: runs HomeActivity in Robolectric as a device would, waits for the banner reply,
 * then types each name of -Dnames (comma separated) into the name field and prints the results.
 * mvn -q test -Dtest=Start -Dnames=Ann,Bob [-Dapi.domain=http://127.0.0.1:8080/]
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val activity = launch()
        val pager = activity.findViewById<ViewPager>(R.id.noticeViewPager)
        // Stops at whichever comes first, banners or an error toast; after about five seconds with
        // neither, the adapter is still null and the failure branch prints.
        idleUntil { pager.adapter != null || ShadowToast.getLatestToast() != null }
        val adapter = pager.adapter
        if (adapter == null) {
            println("Banners failed: ${ShadowToast.getTextOfLatestToast()}")
        } else {
            println("Banner pages: ${adapter.count}")
            for (position in 0 until adapter.count) {
                (adapter.instantiateItem(pager, position) as View).performClick()
                // nextStartedActivity removes the intent it returns, so each line shows only that
                // page's link.
                println("Page ${position + 1}: ${shadowOf(activity).nextStartedActivity.dataString}")
            }
        }
        // With no names given, split yields one empty entry, which the filter drops along with
        // blanks from ",,".
        for (name in System.getProperty("names", "").split(',').filter { it.isNotBlank() }) {
            activity.etMainContent.setText(name)
            println("$name: ${activity.btnResult.text} | ${activity.btnResultSum.text}")
        }
    }
}

/** Builds HomeActivity through its whole start and plays the intro to its end. */
fun launch(): HomeActivity {
    // Robolectric creates no manifest providers; Picasso.get() needs its own
    Robolectric.setupContentProvider(PicassoProvider::class.java)
    val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    // the window is never shown here, so the drawable that autoplays is made visible by hand
    activity.animationView.drawable.setVisible(true, false)
    idleUntil { activity.animationView.visibility == View.GONE }
    return activity
}

/** Runs the main looper, for at most about five seconds, until done holds. */
fun idleUntil(done: () -> Boolean) {
    // 250 rounds × 20 ms of real sleep ≈ 5 s; the looper clock moves 25 s. It returns silently if
    // done never holds, so callers assert afterwards.
    repeat(250) {
        if (done()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // idleFor only moves the simulated clock; the sleep gives real threads (network, Picasso)
        // time to answer.
        Thread.sleep(20)
    }
}
