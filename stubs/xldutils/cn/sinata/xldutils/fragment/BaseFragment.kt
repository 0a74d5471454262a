// Stand-in for cn.sinata.xldutils.fragment.BaseFragment: inflates contentViewId() and calls
// onFirstVisibleToUser() once, the first time the fragment is resumed, not hidden and (inside a
// ViewPager) the current page.
package cn.sinata.xldutils.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper

abstract class BaseFragment : Fragment(), RequestHelper {

    private var resumed = false
    private var shown = false

    abstract fun contentViewId(): Int

    /** Called once, when the fragment is first shown to the user. */
    abstract fun onFirstVisibleToUser()

    override fun requestContext(): Context? = context

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(contentViewId(), container, false)

    override fun onResume() {
        super.onResume()
        resumed = true
        checkFirstVisible()
    }

    override fun onPause() {
        resumed = false
        super.onPause()
    }

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        checkFirstVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        checkFirstVisible()
    }

    /** Hides the host activity's loading dialog. */
    fun dismissDialog() {
        (activity as? BaseActivity)?.dismissDialog()
    }

    @Suppress("DEPRECATION")
    private fun checkFirstVisible() {
        if (!shown && resumed && view != null && userVisibleHint && !isHidden) {
            shown = true
            onFirstVisibleToUser()
        }
    }
}
