/*
 * Presents the activity's top-level entries as groups, and for each group, the second-level list
 * stored under its id in categoryArray as children. Both collections are the activity's own
 * instances, so the adapter shows whatever the activity has filled once notifyDataSetChanged runs.
 * Rows are inflated once and then reused through a view holder kept in the view tag. Each group
 * row also carries an "all" control that ends the activity with that group as the choice, without
 * opening its children.
 */
package com.erp.ccb.activity.mine.customer

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.collection.SimpleArrayMap
import com.velvevo.erp.ccb.ProCategoryBean
import com.velvevo.pub.util.finishAndAnimation
import com.belteno.ccb.R

internal class ProvinceExpandableListAdapter(
    val activity: ProvinceCityActivity,
    val categoryList: List<ProCategoryBean>,
    val categoryArray: SimpleArrayMap<String, List<ProCategoryBean>>
) : BaseExpandableListAdapter() {

    override fun getChildrenCount(groupPosition: Int): Int {
        // Assumes every group id has an entry; the activity calls notifyDataSetChanged only once
        // categoryArray holds as many entries as there are groups.
        return categoryArray[categoryList[groupPosition].id]!!.size
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        // Same lookup as getChildrenCount; childPosition must be below that count.
        return categoryArray[categoryList[groupPosition].id]!![childPosition]
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Ids are the positions within the group.
        return childPosition.toLong()
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View? {
        var mConvertView = convertView
        val childrenViewHolder: ChildsViewHolder
        if (mConvertView == null) {
            // A row is inflated only when no recycled view is given, and parent must then be
            // non-null.
            mConvertView = LayoutInflater.from(parent!!.context)
                .inflate(R.layout.exlist_activity_province_children, null)
            childrenViewHolder = ChildsViewHolder()
            childrenViewHolder.childCode = mConvertView.findViewById(R.id.category_code) as TextView
            childrenViewHolder.childName = mConvertView.findViewById(R.id.category_name) as TextView
            // Kept in the tag so a recycled row reuses the found views instead of looking them up
            // again.
            mConvertView.tag = childrenViewHolder
        } else {
            childrenViewHolder = mConvertView.tag as ChildsViewHolder
        }
        // Code and name are set on every call, since a recycled row still shows the previous
        // child's text.
        childrenViewHolder.childCode.text =
            categoryArray[categoryList[groupPosition].id]!![childPosition].code
        childrenViewHolder.childName.text =
            categoryArray[categoryList[groupPosition].id]!![childPosition].name
        return mConvertView
    }

    override fun getGroup(groupPosition: Int): Any {
        return categoryList[groupPosition]
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupCount(): Int {
        // Zero until the activity adds the top level, so no rows are drawn before loading.
        return categoryList.size
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View? {
        var mConvertView = convertView
        val groupsViewHolder: GroupsViewHolder
        if (mConvertView == null) {
            mConvertView = LayoutInflater.from(parent!!.context)
                .inflate(R.layout.exlist_activity_province_parent, null)
            groupsViewHolder = GroupsViewHolder()
            // The arrow's id comes from a different R class than the other views in this row.
            groupsViewHolder.imageView = mConvertView.findViewById(com.velvevo.oss.R.id.imageView) as ImageView
            groupsViewHolder.parentCode = mConvertView.findViewById(R.id.category_code) as TextView
            groupsViewHolder.parentName = mConvertView.findViewById(R.id.category_name) as TextView
            groupsViewHolder.categoryAll = mConvertView.findViewById(R.id.category_all) as TextView
            mConvertView.tag = groupsViewHolder
        } else {
            groupsViewHolder = mConvertView.tag as GroupsViewHolder
        }
        // Groups with no children show no arrow; unlike getChildrenCount, this check also
        // tolerates a missing entry.
        if (categoryArray[categoryList[groupPosition].id] == null || categoryArray[categoryList[groupPosition].id]!!.isEmpty()) {
            groupsViewHolder.imageView.visibility = View.GONE
        } else {
            groupsViewHolder.imageView.visibility = View.VISIBLE
            // Down arrow when expanded, right arrow when collapsed.
            if (isExpanded) {
                groupsViewHolder.imageView.setImageResource(R.drawable.stock_select_down)
            } else {
                groupsViewHolder.imageView.setImageResource(R.drawable.stock_select_right)
            }
        }
        groupsViewHolder.parentCode.text = categoryList[groupPosition].code
        groupsViewHolder.parentName.text = categoryList[groupPosition].name
        // The listener is replaced on every bind, so a recycled row returns the group it now shows
        // rather than the one it was created for.
        groupsViewHolder.categoryAll.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent()
                intent.putExtra(BUNDLE_PFA_PRO_PROVINCE_NAME, categoryList[groupPosition].name)
                // This path returns the group's id, as expanding a leaf group in the activity does.
                intent.putExtra(BUNDLE_PFA_PRO_PROVINCE_CODE, categoryList[groupPosition].id)
                activity.setResult(Activity.RESULT_OK, intent)
                finishAndAnimation(activity)
            }
        })
        return mConvertView
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        // Children must be selectable for taps to reach the activity's OnChildClickListener.
        return true
    }
}
