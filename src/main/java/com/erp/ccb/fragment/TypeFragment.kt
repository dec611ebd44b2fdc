package com.erp.ccb.fragment

//分类边栏 标题
const val TYPE_VIEW_TYPE_HEAD = 0
//分类边栏 内容
const val TYPE_VIEW_TYPE_RECYCLER = 1
//右侧 品牌栏
const val TYPE_VIEW_TYPE_BRAND = 2
/**
 * Code that saves and code that reads this key must use this exact string.
 */
const val SP_TYPE_CATEGORY_PAGENAME = "categoryPageName"
