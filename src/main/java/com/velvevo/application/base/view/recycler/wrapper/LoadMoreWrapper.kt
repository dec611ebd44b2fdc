/*
 * Wraps another adapter and adds one footer row after its items to drive paging. The footer exists
 * only while the state is not hidden and the inner list has items. Binding it in the loading state
 * posts one request for the next page, and setLoadState moves between loading, no-more and failed,
 * telling the RecyclerView whether the footer was inserted, changed or removed. An observer on the
 * inner adapter repeats its change events here and falls back to a full refresh when the footer
 * comes or goes with them. Inner positions equal outer ones because the footer comes last.
 */
package com.velvevo.application.base.view.recycler.wrapper

import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * description: 给列表加一个“加载更多”的尾项。尾项显示时请求下一页；没有更多时显示提示文字，加载失败时点击重试
 */
class LoadMoreWrapper(inner: RecyclerView.Adapter<*>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun interface OnLoadMoreListener {
        fun onLoadMoreRequested()
    }

    @Suppress("UNCHECKED_CAST")
    private val innerAdapter = inner as RecyclerView.Adapter<RecyclerView.ViewHolder>

    var onLoadMoreListener: OnLoadMoreListener? = null

    /**
     * One of STATE_HIDDEN, STATE_LOADING, STATE_NO_MORE, STATE_FAIL.
     */
    var state = STATE_HIDDEN
        private set

    /**
     * Set once the next page was asked for; cleared when the state changes, so each page is asked for once.
     */
    private var requested = false

    var noMoreMsg = "没有更多了"

    /**
     * Colour resource behind the footer; -1 keeps it transparent.
     */
    var footerBgColorRes = -1

    /**
     * Whether the RecyclerView was last told that the footer is there.
     */
    private var footerShown = false

    init {
        innerAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = refreshAll()

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) =
                    notifyItemRangeChanged(positionStart, itemCount)

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) =
                    notifyItemRangeChanged(positionStart, itemCount, payload)

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                // The footer comes or goes with the first or last item: then the whole list is redrawn.
                if (hasFooter() != footerShown) refreshAll() else notifyItemRangeInserted(positionStart, itemCount)
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                // Removing the last inner items also removes the footer, since it needs a
                // non-empty list; e.g. clearing 10 items with the footer shown refreshes
                // everything instead of reporting 10 removals.
                if (hasFooter() != footerShown) refreshAll() else notifyItemRangeRemoved(positionStart, itemCount)
            }

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                // RecyclerView's move notice covers a single item, so moves of several items fall
                // back to a full refresh.
                if (itemCount == 1) notifyItemMoved(fromPosition, toPosition) else refreshAll()
            }
        })
    }

    /**
     * Re-reads hasFooter before the full refresh, so later single-range notices compare against
     * what the RecyclerView now shows.
     */
    private fun refreshAll() {
        footerShown = hasFooter()
        notifyDataSetChanged()
    }

    /**
     * Sets what the footer shows and asks for the next page again when it shows STATE_LOADING.
     */
    fun setLoadState(newState: Int) {
        state = newState
        // Clearing requested lets the next bind in STATE_LOADING ask for a page again, e.g. after
        // a tap on the failed footer.
        requested = false
        val hasFooter = hasFooter()
        val footerPosition = innerAdapter.itemCount
        when {
            // Old footerShown against new hasFooter: shown before and now means changed, before
            // only means removed, now only means inserted, neither means no notice.
            footerShown && hasFooter -> notifyItemChanged(footerPosition)
            footerShown -> notifyItemRemoved(footerPosition)
            hasFooter -> notifyItemInserted(footerPosition)
        }
        footerShown = hasFooter
    }

    /**
     * An empty inner list shows no footer whatever the state, so an empty page never asks for
     * more.
     */
    private fun hasFooter() = state != STATE_HIDDEN && innerAdapter.itemCount > 0

    override fun getItemCount(): Int = innerAdapter.itemCount + if (hasFooter()) 1 else 0

    private fun isFooter(position: Int) = hasFooter() && position >= innerAdapter.itemCount

    /**
     * The footer's view type must differ from every type the inner adapter returns, since
     * onCreateViewHolder routes by it.
     */
    override fun getItemViewType(position: Int): Int =
            if (isFooter(position)) ITEM_TYPE_LOAD_MORE else innerAdapter.getItemViewType(position)

    override fun getItemId(position: Int): Long =
            if (isFooter(position)) RecyclerView.NO_ID else innerAdapter.getItemId(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType != ITEM_TYPE_LOAD_MORE) {
            return innerAdapter.onCreateViewHolder(parent, viewType)
        }
        val context = parent.context
        val footer = TextView(context)
        val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44f, context.resources.displayMetrics).toInt()
        footer.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        footer.gravity = Gravity.CENTER
        footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        footer.setTextColor(Color.parseColor("#999999"))
        return FooterHolder(footer)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is FooterHolder) {
            innerAdapter.onBindViewHolder(holder, position)
            return
        }
        val footer = holder.itemView as TextView
        // Set on every bind, so a rebound footer drops an earlier colour when the resource is back
        // at -1.
        if (footerBgColorRes != -1) {
            footer.setBackgroundColor(ContextCompat.getColor(footer.context, footerBgColorRes))
        } else {
            footer.background = null
        }
        when (state) {
            STATE_LOADING -> {
                footer.text = "正在加载..."
                footer.setOnClickListener(null)
                // requested keeps it to one request per loading state, however often the footer is
                // rebound or scrolled back into view.
                if (!requested) {
                    requested = true
                    // Asked for after this layout pass: the listener may change the list.
                    footer.post { onLoadMoreListener?.onLoadMoreRequested() }
                }
            }
            STATE_FAIL -> {
                footer.text = "加载失败，点击重新加载"
                // A tap returns to loading, which rebinds the footer and so sends a new request.
                footer.setOnClickListener { setLoadState(STATE_LOADING) }
            }
            else -> {
                // STATE_NO_MORE and any unknown value show noMoreMsg; STATE_HIDDEN never gets here
                // since no footer is bound then.
                footer.text = noMoreMsg
                footer.setOnClickListener(null)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (holder is FooterHolder) onBindViewHolder(holder, position) else innerAdapter.onBindViewHolder(holder, position, payloads)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder !is FooterHolder) innerAdapter.onViewRecycled(holder)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        innerAdapter.onAttachedToRecyclerView(recyclerView)
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is GridLayoutManager) {
            // The footer takes a whole row; the other items keep the spans the screen gave them.
            val lookup = layoutManager.spanSizeLookup
            // Wraps the lookup in place when the adapter attaches, so the GridLayoutManager must
            // be set on the list before this adapter for its spans to be kept.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int =
                        if (isFooter(position)) layoutManager.spanCount else lookup.getSpanSize(position)
            }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        innerAdapter.onDetachedFromRecyclerView(recyclerView)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder is FooterHolder) {
            val params = holder.itemView.layoutParams
            // A staggered grid has no span lookup, so the footer is made full-span through its
            // layout params as it attaches.
            if (params is StaggeredGridLayoutManager.LayoutParams) params.isFullSpan = true
        } else {
            innerAdapter.onViewAttachedToWindow(holder)
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder !is FooterHolder) innerAdapter.onViewDetachedFromWindow(holder)
    }

    private class FooterHolder(itemView: TextView) : RecyclerView.ViewHolder(itemView)

    companion object {
        const val ITEM_TYPE_LOAD_MORE = Int.MAX_VALUE - 2
        const val STATE_HIDDEN = 0
        const val STATE_LOADING = 1
        const val STATE_NO_MORE = 2
        const val STATE_FAIL = 3
    }
}
