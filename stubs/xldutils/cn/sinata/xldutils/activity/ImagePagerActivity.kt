// Stand-in for cn.sinata.xldutils.activity.ImagePagerActivity: swipeable full-screen pages of the
// images in extra "url" (a list of URLs or paths), opened at extra "position".
package cn.sinata.xldutils.activity

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide

class ImagePagerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val urls = (intent.getSerializableExtra("url") as? List<*>)?.map { it.toString() } ?: emptyList()
        val pager = ViewPager(this).apply {
            setBackgroundColor(Color.BLACK)
            adapter = object : PagerAdapter() {
                override fun getCount() = urls.size

                override fun isViewFromObject(view: View, obj: Any) = view === obj

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val image = ImageView(this@ImagePagerActivity).apply {
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        setOnClickListener { finish() }
                    }
                    Glide.with(this@ImagePagerActivity).load(urls[position]).into(image)
                    container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    return image
                }

                override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                    container.removeView(obj as View)
                }
            }
        }
        setContentView(pager)
        if (urls.isNotEmpty()) pager.currentItem = intent.getIntExtra("position", 0).coerceIn(0, urls.lastIndex)
    }
}
