/*
 * Fills a ViewPager with one center-cropped ImageView per banner URL, loaded by Picasso, and opens
 * the banner's link when it is tapped. The images list sets the page count and the links list is
 * read at the same index, so the two must line up. Each page's view is also its key object, and
 * isViewFromObject and destroyItem both depend on that.
 */
package com.talveren.numerology

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.squareup.picasso.Picasso

class ImagesAdapter(private val context: Context,
                    private var images: List<String>,
                    private var links: List<String>): PagerAdapter() {

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the ImageView itself as the page key, so a plain equality check
        // finds the page.
        return view == obj
    }

    override fun getCount(): Int {
        return images.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP

        // Pages 0 to 3 each get their own placeholder while the image downloads, and pages from 4
        // on reuse the first one.
        if(position == 0){
            Picasso.get().load(images[position]).placeholder(R.drawable.banner01).into(imageView)
        } else if(position == 1){
            Picasso.get().load(images[position]).placeholder(R.drawable.banner02).into(imageView)
        } else if(position == 2){
            Picasso.get().load(images[position]).placeholder(R.drawable.banner03).into(imageView)
        } else if(position == 3){
            Picasso.get().load(images[position]).placeholder(R.drawable.banner04).into(imageView)
        } else {
            Picasso.get().load(images[position]).placeholder(R.drawable.banner01).into(imageView)
        }

        container.addView(imageView)
        // Stores the position as the view id so the click listener can look up the matching link;
        // for example, page 2 opens links[2].
        imageView.id = position

        imageView.setOnClickListener {
            val id = it.id
            val url = links[id]

            val webIntent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(webIntent)
        }
        return imageView

    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Casts back to View because instantiateItem returned the view as the key.
        container.removeView(`object` as View)
    }

}
