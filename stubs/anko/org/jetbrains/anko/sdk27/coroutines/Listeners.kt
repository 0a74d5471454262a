// Stand-in for org.jetbrains.anko.sdk27.coroutines.onClick: a plain click listener.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) {
    setOnClickListener { handler(it) }
}
