// Stand-in for cn.sinata.xldutils.adapter.HFRecyclerAdapter: a RecyclerView adapter over the
// caller's own list, one layoutId row per item, with a row click listener.
package cn.sinata.xldutils.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.adapter.util.ViewHolder

abstract class HFRecyclerAdapter<T>(data: ArrayList<T>, @LayoutRes private val layoutId: Int) : RecyclerView.Adapter<ViewHolder>() {

    fun interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    /** The caller's list itself: changes to it show after a notify call. */
    protected val mData: MutableList<T> = data

    lateinit var context: Context

    protected var mOnItemClickListener: OnItemClickListener? = null

    /** [position] is the index into the data. */
    abstract fun onBind(holder: ViewHolder, position: Int, data: T)

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }

    override fun getItemCount() = mData.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        return ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        context = holder.itemView.context
        holder.itemView.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) mOnItemClickListener?.onItemClick(it, pos)
        }
        onBind(holder, position, mData[position])
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        context = recyclerView.context
    }
}
