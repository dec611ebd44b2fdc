/*
 * Message key matched in MixtureViewPager.receive.
 */
package com.erp.ccb.view

const val NOTIFY_MIXTURE_VIEW_PAGER_VIDEO_VISIBILITY = "mixture_view_pager_video_visibility"
