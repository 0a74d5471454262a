// Stand-in for cn.sinata.xldutils.adapter.util.ViewHolder: a row's views, looked up once by id.
package cn.sinata.xldutils.adapter.util

import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val views = SparseArray<View>()

    fun bind(id: Int): View = find(id)

    @Suppress("UNCHECKED_CAST")
    @JvmName("bindAs")
    fun <T : View> bind(id: Int): T = find(id) as T

    fun setText(id: Int, text: CharSequence?) {
        (find(id) as TextView).text = text
    }

    private fun find(id: Int): View = views.get(id)
        ?: (itemView.findViewById<View>(id) ?: throw IllegalArgumentException("no view 0x${Integer.toHexString(id)} in the row"))
            .also { views.put(id, it) }
}
