/*
 * A menu with a grid of emojis above a bar of group tabs and a delete key. groups and the tabs
 * share the same indexes. Tapping a tab makes its group current and swaps the grid's adapter. Grid
 * taps look up the tapped emoji in the current group and pass it to the listener.
 */
package com.velvevo.chat.emojicon

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import com.hyphenate.helpdesk.emojicon.Emojicon

/**
 * 表情菜单：上面是当前分组的表情网格，下面是分组标签和删除键
 */
class EmojiconMenu : EmojiconMenuBase {

    private val groups = ArrayList<EmojiconGroupEntity>()
    private var emojiconColumns = 7
    private var bigEmojiconColumns = 4
    private var currentGroup = 0
    /**
     * The grid takes weight 1 with height 0, so it fills whatever height the tab bar leaves.
     */
    private val grid: GridView
    private val tabs: LinearLayout

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        orientation = VERTICAL
        grid = GridView(context)
        // The position always refers to the current group, because showGroup sets currentGroup and
        // the adapter together.
        grid.setOnItemClickListener { _, _, position, _ ->
            listener?.onExpressionClicked(groups[currentGroup].emojiconList[position])
        }
        addView(grid, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))

        val bar = LinearLayout(context)
        tabs = LinearLayout(context)
        val tabScroll = HorizontalScrollView(context)
        tabScroll.addView(tabs)
        // The tabs scroll sideways inside weight 1, so the delete key at the end always stays
        // visible.
        bar.addView(tabScroll, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        val delete = createCell("⌫")
        delete.setOnClickListener { listener?.onDeleteImageClicked() }
        bar.addView(delete)
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * 以 groupList 重建分组，显示第一组；columns 为普通表情和大表情每行的个数
     */
    fun init(groupList: List<EmojiconGroupEntity>, emojiconColumns: Int, bigEmojiconColumns: Int) {
        // Groups and tabs are cleared before they are re-added, so the first group added becomes
        // index 0 again and is shown.
        this.emojiconColumns = emojiconColumns
        this.bigEmojiconColumns = bigEmojiconColumns
        groups.clear()
        tabs.removeAllViews()
        for (group in groupList) {
            addEmojiconGroup(group)
        }
    }

    /**
     * 追加一个分组标签；第一个分组加入时即显示
     */
    fun addEmojiconGroup(group: EmojiconGroupEntity) {
        groups.add(group)
        // The index is captured for this tab's click, and it stays valid because groups only grows
        // until the next init.
        val index = groups.size - 1
        val tab = createCell(group.name ?: "")
        if (group.icon != -1) {
            tab.setCompoundDrawablesWithIntrinsicBounds(group.icon, 0, 0, 0)
        }
        tab.setOnClickListener { showGroup(index) }
        tabs.addView(tab)
        if (index == 0) {
            showGroup(0)
        }
    }

    private fun showGroup(index: Int) {
        currentGroup = index
        val group = groups[index]
        // Big expression groups use bigEmojiconColumns; every other type uses emojiconColumns (7
        // and 4 before init).
        grid.numColumns = if (group.type == Emojicon.Type.BIG_EXPRESSION) bigEmojiconColumns else emojiconColumns
        grid.adapter = object : ArrayAdapter<Emojicon>(context, 0, group.emojiconList) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // Cells are reused only when they are TextViews built by createCell, so each
                // cell's size and padding stay the same.
                val cell = convertView as? TextView ?: createCell("")
                cell.text = getItem(position)?.emojiText ?: ""
                return cell
            }
        }
    }

    private fun createCell(text: String): TextView {
        val cell = TextView(context)
        cell.text = text
        cell.gravity = Gravity.CENTER
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
        // This converts 8 dp to pixels, used for grid cells, tabs and the delete key alike.
        val padding = (8 * resources.displayMetrics.density).toInt()
        cell.setPadding(padding, padding, padding, padding)
        return cell
    }
}
