/*
 * Feeds a two-level category picker: groups come from categoryList in order, and each group's
 * children are the list stored in categoryArray under that group's id. Rows are inflated once and
 * reused through holder objects kept in the view tag, then refilled on every bind. Tapping the
 * category_all view of any group or child row sets RESULT_OK on the activity with that row's name
 * and code as extras and closes it through finishAndAnimation.
 */
package com.erp.ccb.activity

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter

import androidx.collection.SimpleArrayMap

import com.velvevo.erp.ccb.ProCategoryBean
import com.velvevo.pub.util.finishAndAnimation
import com.belteno.ccb.R

/**
 * categoryArray maps a parent category id to its children; groupPosition indexes categoryList, and
 * that element's id is the key for every child lookup.
 */
internal class CategoryExpandableListAdapter(val activity: ProCategoryActivity, val categoryList: List<ProCategoryBean>, val categoryArray: SimpleArrayMap<String, List<ProCategoryBean>>) : BaseExpandableListAdapter() {

    override fun getGroup(groupPosition: Int): Any? {
        return categoryList[groupPosition]
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Needs an entry for every group id: a missing key makes the !! throw
        // NullPointerException, so a group without children needs an empty list, giving count 0.
        return categoryArray[categoryList[groupPosition].id]!!.size
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return categoryArray[categoryList[groupPosition].id]!![childPosition]
    }

    override fun getGroupCount(): Int {
        return categoryList.size
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val holder: ChildViewHolder
        val view: View
        if (convertView == null) {
            view = LayoutInflater.from(parent!!.context).inflate(R.layout.exlist_activity_category_children, null)
            holder = ChildViewHolder()
            holder.childCode = view.findViewById(R.id.category_code)
            holder.childName = view.findViewById(R.id.category_name)
            holder.categoryAll = view.findViewById(R.id.category_all)
            // Keeping the holder in the tag lets a recycled convertView skip the findViewById
            // lookups.
            view.tag = holder
        } else {
            holder = convertView.tag as ChildViewHolder
            view = convertView
        }
        //配置子列表项数据
        val parentId = categoryList[groupPosition].id
        holder.childCode.text = categoryArray[parentId]!![childPosition].code
        holder.childName.text = categoryArray[parentId]!![childPosition].name
        // The listener is replaced on each bind because a recycled view may still carry the
        // previous row's handler; the closure keeps parentId and childPosition and reads the map
        // at click time.
        holder.categoryAll.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent()
                intent.putExtra("productCategoryName", categoryArray[parentId]!![childPosition].name)
                intent.putExtra("productCategoryCode", categoryArray[parentId]!![childPosition].code)
                // The caller reads the choice back under the keys productCategoryName and
                // productCategoryCode.
                activity.setResult(Activity.RESULT_OK, intent)
                finishAndAnimation(activity)
            }
        })

        return view
    }






    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     *  显示分组数据的方法
     * 参数说明：
     *     groupPosition : 分组索引
     *     isExpanded :当前分组是否展开
     *     convertView :复用view ，从上面传过来的（未复用过则为null）
     *     parent : 当前这个分组组件(父组件)
     * 返回值：组件对象
     */
    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View? {
        // 把自定义的分组布局文件转换成view对象
        val holder: GroupViewHolder
        val view: View
        if (convertView == null) {
            view = LayoutInflater.from(parent!!.context).inflate(R.layout.exlist_activity_category_parent, null)
            // 创建容器,目的: 分组数据缓存
            holder = GroupViewHolder()
            // 初始化view视图
            holder.imageView = view.findViewById(com.velvevo.oss.R.id.imageView)
            holder.parentCode = view.findViewById(R.id.category_code)
            holder.parentName = view.findViewById(R.id.category_name)
            holder.categoryAll = view.findViewById(R.id.category_all)
            // 设置容器数据
            view.tag = holder
        } else {
            // holder去容器中(tag设置的值)取
            holder = convertView.tag as GroupViewHolder
            view = convertView
        }

        // Unlike getChildrenCount, a null or empty list is tolerated here: such a group hides its
        // arrow, so a leaf category shows no expand indicator.
        val categoryBeanList =categoryArray[categoryList[groupPosition].id]
        if (categoryBeanList==null || categoryBeanList.isEmpty()){
            holder.imageView.visibility=View.GONE
        }else{
            holder.imageView.visibility=View.VISIBLE
            // With children present, the arrow points down when expanded and right when collapsed,
            // set on every bind since the view may be reused.
            if (isExpanded) {
                holder.imageView.setImageResource(R.drawable.stock_select_down)
            } else {
                holder.imageView.setImageResource(R.drawable.stock_select_right)
            }
        }
        holder.parentCode.text = categoryList[groupPosition].code
        holder.parentName.text = categoryList[groupPosition].name
        // A group row can itself be picked, returning the parent category's name and code just as
        // a child row does.
        holder.categoryAll.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent()
                intent.putExtra("productCategoryName", categoryList[groupPosition].name)
                intent.putExtra("productCategoryCode", categoryList[groupPosition].code)
                activity.setResult(Activity.RESULT_OK, intent)
                finishAndAnimation(activity)
            }
        })

        return view
    }


}
