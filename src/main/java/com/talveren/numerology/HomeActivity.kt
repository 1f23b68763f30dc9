/*
 * Lets the user type a name or number and shows its letter-value total and that total reduced to
 * one digit, above a carousel of banners fetched over the network. onCreate wires the views, tints
 * the sum button and sends the banner request. After that, every text edit runs calculateValue and
 * then digSum and picks a new tint. The result views stay hidden until the Lottie animation ends.
 * The banner reply comes back through the AppNetworkResponse callbacks, which match it by the
 * LIVE_NOTICE request code and hand matching image and link lists to ImagesAdapter.
 */
package com.talveren.numerology

import android.animation.Animator
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.viewpager.widget.ViewPager

import com.airbnb.lottie.LottieAnimationView
import com.talveren.numerology.data.LiveNotice
import com.talveren.numerology.network.AppNetworkResponse
import com.talveren.numerology.network.Volley
import com.talveren.numerology.utils.Session
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText

import java.util.Arrays
import java.util.Locale
import java.util.Random

import org.json.JSONObject

class HomeActivity : AppCompatActivity(),AppNetworkResponse {

    /**
     * Chaldean letter values, one sorted char array per number
     */
    private val letters1: CharArray = charArrayOf('1', 'A', 'I', 'J', 'Q', 'Y')

    /**
     * Arrays.binarySearch in calculateValue works only on sorted arrays, so each digit stays first
     * (digits sort before capitals) and the letters stay in alphabetical order; together the
     * arrays cover A to Z once each.
     */
    private val letters2: CharArray = charArrayOf('2', 'B', 'K', 'R')

    private val letters3: CharArray = charArrayOf('3', 'C', 'G', 'L', 'S')

    private val letters4: CharArray = charArrayOf('4', 'D', 'M', 'T')

    private val letters5: CharArray = charArrayOf('5', 'E', 'H', 'N', 'X')

    private val letters6: CharArray = charArrayOf('6', 'U', 'V', 'W')

    private val letters7: CharArray = charArrayOf('7', 'O', 'Z')

    private val letters8: CharArray = charArrayOf('8', 'F', 'P')

    /**
     * No letter is worth 9, so only the digit '9' itself scores 9.
     */
    private val letters9: CharArray = charArrayOf('9')

    lateinit var btnResult: AppCompatButton

    lateinit var btnResultSum: AppCompatButton

    lateinit var etMainContent: TextInputEditText

    private lateinit var txtChaldean: TextView

    private lateinit var imgShare : ImageView
    private lateinit var imgRate : ImageView
    private lateinit var imgInfo : ImageView

    private lateinit var noticeViewPager: ViewPager
    private lateinit var tabLayout: TabLayout

    lateinit var animationView: LottieAnimationView

    private lateinit var sessionNew: Session

    /**
     * setView must run first: changeColor reads btnResultSum and getLiveNotice reads sessionNew,
     * both lateinit, and reading either earlier throws UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        setView()
        changeColor()
        getLiveNotice()
    }

    private fun setView(){
        sessionNew = Session(this)

        etMainContent = findViewById(R.id.etMainContent)
        btnResultSum = findViewById(R.id.btn_result_sum)
        btnResult = findViewById(R.id.btn_result)
        animationView = findViewById(R.id.animation_view)

        txtChaldean = findViewById(R.id.txtChaldean)

        imgShare = findViewById(R.id.imgShare)
        imgRate = findViewById(R.id.imgRate)
        imgInfo = findViewById(R.id.imgInfo)

        noticeViewPager = findViewById(R.id.noticeViewPager)

        tabLayout = findViewById(R.id.tabLayout)

        // Raises the sum button above its sibling views so it is drawn over any it overlaps.
        btnResultSum.bringToFront()

        // The result views start hidden, and the animation end listener below reveals them.
        btnResult.visibility = View.INVISIBLE
        btnResultSum.visibility = View.INVISIBLE
        txtChaldean.visibility = View.INVISIBLE

        etMainContent.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs after every edit, including one that empties the field, and each call gives the
            // sum button a new random tint.
            override fun afterTextChanged(s: Editable?) {
                changeColor()
                // Empty text shows a zero total instead of running the calculation, the same
                // values the animation end listener sets first.
                if (s!!.isNotEmpty()){
                    // Calculate Number
                    val result = calculateValue(s.toString())

                    val str = this@HomeActivity.getString(R.string.total)
                    val sResult = String.format(str,result)

                    btnResult.text = sResult
                    // For example, "ZZZZ" totals 4 × 7 = 28, and the sum button shows 28 → 10 → 1.
                    btnResultSum.text = digSum(result).toString()
                }else{
                    val str = this@HomeActivity.getString(R.string.total)
                    val sResult = String.format(str,0)

                    btnResult.text = sResult
                    btnResultSum.text = "0"
                }
            }

        })

        animationView.addAnimatorListener(object : Animator.AnimatorListener{
            override fun onAnimationStart(animation: Animator) {

            }

            // When the intro animation finishes, shows the result views with zero values and sets
            // the animation view to GONE so it no longer takes up layout space.
            override fun onAnimationEnd(animation: Animator) {
                btnResult.visibility = View.VISIBLE
                btnResultSum.visibility = View.VISIBLE
                txtChaldean.visibility = View.VISIBLE

                animationView.visibility = View.GONE

                val str = this@HomeActivity.getString(R.string.total)
                val sResult = String.format(str,0)

                btnResult.text = sResult
                btnResultSum.text = "0"

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })


        imgShare.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                var shareBody: String? =
                    "APPMAKER.example will help you through calculating your Mulank/Bhagyank number, Lucky Name & Mobile Number."
                shareBody += "\n\nStay Blessed \n\n"
                // Adds a store link built from this app's package name.
                shareBody += "https://play.google.com/store/apps/details?id=" + applicationContext.packageName
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                startActivity(Intent.createChooser(sharingIntent, "Share via"))
            }

        })
        imgRate.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                val rateIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this@HomeActivity.packageName))
                try {
                    startActivity(rateIntent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                        this@HomeActivity,
                        " unable to find market app",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

        })
        imgInfo.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                val uri = Uri.parse("https://appmaker.example/about/")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }

        })
    }

    /**
     * Sends the banner list request with the stored session value; the activity passes itself as
     * the response handler, and LIVE_NOTICE is the code its callbacks check.
     */
    private fun getLiveNotice() {
        Volley.getInstance().getSession(
            Constants.apiLiveNotice,
            this,
            sessionNew.session,
            Constants.LIVE_NOTICE
        )
    }

    /**
     * Adds up each character's value: letters and the digits 1 to 9 add their number, while '0',
     * spaces, punctuation and non-Latin letters add nothing. For example, "Ab 1" gives A=1 + B=2 +
     * space 0 + '1'=1 = 4.
     */
    private fun calculateValue( value : String) : Int{
        var total = 0

        /**
         * Get The Text Call toUpperCase Method
         * Convert To Array Of Character
         */

        val locale = Locale.US
        // A fixed locale keeps upper-casing the same whatever the device language, so 'i' always
        // becomes 'I' and never the dotted capital used under a Turkish locale.
        val valsUpper = value.toUpperCase(locale)
        val vals = valsUpper.toCharArray()

        /**
         * Iterate over each character and add its value
         */

        vals.forEach { symbol ->
            try {
                // The first match wins; since no character is in two arrays, the order of these
                // checks does not change the total.
                if ( Arrays.binarySearch(letters1,symbol) >= 0 ){
                    total += 1
                }else if ( Arrays.binarySearch(letters2,symbol) >= 0 ){
                    total += 2
                }else if ( Arrays.binarySearch(letters3,symbol) >= 0 ){
                    total += 3
                }else if ( Arrays.binarySearch(letters4,symbol) >= 0 ){
                    total += 4
                }else if ( Arrays.binarySearch(letters5,symbol) >= 0 ){
                    total += 5
                }else if ( Arrays.binarySearch(letters6,symbol) >= 0 ){
                    total += 6
                }else if ( Arrays.binarySearch(letters7,symbol) >= 0 ){
                    total += 7
                }else if ( Arrays.binarySearch(letters8,symbol) >= 0 ){
                    total += 8
                }else if ( Arrays.binarySearch(letters9,symbol) >= 0 ){
                    total += 9
                }
            } catch (e: Throwable) {
            }
        }
        return total
    }

    // Repeatedly sums the digits until a single digit remains
    private fun digSum( number : Int ) : Int{

        var number = number
        var sum = 0
        // Each pass moves the last digit of number into sum, and when number runs out while sum
        // still has two digits, sum becomes the new number. Tracing 38: sum goes 8, then 11 with
        // number 0; it restarts on 11, giving 1 then 2, so it returns 2. An input of zero or less
        // skips the loop and returns 0.
        while (number > 0 || sum > 9) {
            if (number == 0) {
                number = sum
                sum = 0
            }
            sum += number % 10
            number /= 10
        }
        return sum

    }

    private fun changeColor(){
        val colors = this@HomeActivity.resources.getIntArray(R.array.color_array)
        // Picks an index from 0 to size − 1, so an empty color_array would make nextInt throw.
        val randomAndroidColor = colors[Random().nextInt(colors.size)]
        val colorFilter = PorterDuffColorFilter(randomAndroidColor, PorterDuff.Mode.SRC_IN)
        // SRC_IN tints the existing background drawable and keeps its shape and transparency.
        btnResultSum.background.setColorFilter(colorFilter)
    }

    /**
     * Expects data.banners[] with string fields banner_id (which must parse as an integer),
     * banner_image and banner_link. A missing key or a bad id throws, is caught below, and leaves
     * the pager without an adapter.
     */
    override fun onResSuccess(jsonObject: JSONObject?, reqCode: Int) {
        if (reqCode == Constants.LIVE_NOTICE) {
            val liveNoticeList: MutableList<LiveNotice> = ArrayList()

            try {
                val dataObject = jsonObject!!.getJSONObject("data")
                val bannersArray = dataObject.getJSONArray("banners")
                for (i in 0 until bannersArray.length()) {
                    val bannerObject = bannersArray.getJSONObject(i)

                    val bannerId = bannerObject.getString("banner_id").toInt()
                    val bannerImage = bannerObject.getString("banner_image")
                    val bannerLink = bannerObject.getString("banner_link")

                    val liveNotice = LiveNotice(
                        bannerId,
                        bannerImage,
                        bannerLink
                    )
                    liveNoticeList.add(liveNotice)
                }

                //setting data to View Pager Adapter
                val viewPagerAdapter = ImagesAdapter(this, liveNoticeList.map { it.banner_image }, liveNoticeList.map { it.banner_link })
                noticeViewPager.adapter = viewPagerAdapter

                //attaching tabLayout with viewPager for Slider indicators
                tabLayout.setupWithViewPager(noticeViewPager)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onResFailure(
        errCode: String?,
        errMsg: String?,
        reqCode: Int,
        jsonObject: JSONObject?
    ) {
        // Handles only the banner request and shows errMsg as-is in a short toast.
        if (reqCode == Constants.LIVE_NOTICE) {
            Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show()
        }
    }
}
