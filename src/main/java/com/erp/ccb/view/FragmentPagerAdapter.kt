package com.erp.ccb.view

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.MediaController
import android.widget.VideoView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.notifyReceivers
import com.erp.ccb.activity.BUNDLE_IA_IMAGE_CURRENT_ITEM
import com.erp.ccb.activity.BUNDLE_IA_IMAGE_URL_LIST
import com.erp.ccb.activity.ImageActivity

/**
 * The pages of MixtureViewPager: the video first when there is one, then one page per large
 * image. A tap on an image opens ImageActivity on the small images at that position.
 */
class FragmentPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var minImgList: ArrayList<String> = arrayListOf()
    private var maxImgList: ArrayList<String> = arrayListOf()
    private var videoUrl = ""

    fun initData(minImgList: ArrayList<String>, maxImgList: ArrayList<String>, videoUrl: String) {
        this.minImgList = minImgList
        this.maxImgList = maxImgList
        this.videoUrl = videoUrl
        notifyDataSetChanged()
    }

    override fun getCount(): Int = maxImgList.size + if (videoUrl.isNotEmpty()) 1 else 0

    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()
        if (videoUrl.isNotEmpty() && position == 0) {
            bundle.putString(ARG_URL, videoUrl)
            return VideoPageFragment().apply { arguments = bundle }
        }
        val index = if (videoUrl.isNotEmpty()) position - 1 else position
        bundle.putString(ARG_URL, maxImgList[index])
        bundle.putInt(ARG_INDEX, index)
        bundle.putStringArrayList(ARG_LIST, minImgList)
        return ImagePageFragment().apply { arguments = bundle }
    }

    //数据变化后重新生成所有页
    override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE

    class ImagePageFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val imageView = ImageView(inflater.context)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            val args = requireArguments()
            PUBLIC_IMAGE_LOADER.showImage(inflater.context, imageView, args.getString(ARG_URL, ""))
            imageView.setOnClickListener {
                val list = args.getStringArrayList(ARG_LIST) ?: return@setOnClickListener
                if (list.isEmpty()) return@setOnClickListener
                val bundle = Bundle()
                bundle.putStringArrayList(BUNDLE_IA_IMAGE_URL_LIST, list)
                bundle.putInt(BUNDLE_IA_IMAGE_CURRENT_ITEM, args.getInt(ARG_INDEX).coerceAtMost(list.size - 1))
                jumpNewPage(requireContext(), ImageActivity::class.java, bundle)
            }
            return imageView
        }
    }

    /**
     * Plays the video; while it is the current page MixtureViewPager hides its index label.
     */
    class VideoPageFragment : Fragment() {
        private var videoView: VideoView? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val view = VideoView(inflater.context)
            view.setMediaController(MediaController(inflater.context).apply { setAnchorView(view) })
            view.setVideoURI(Uri.parse(requireArguments().getString(ARG_URL, "")))
            videoView = view
            return view
        }

        override fun onResume() {
            super.onResume()
            notifyReceivers(NOTIFY_MIXTURE_VIEW_PAGER_VIDEO_VISIBILITY, dcId = true)
        }

        override fun onPause() {
            super.onPause()
            videoView?.pause()
            notifyReceivers(NOTIFY_MIXTURE_VIEW_PAGER_VIDEO_VISIBILITY, dcId = false)
        }

        override fun onDestroyView() {
            super.onDestroyView()
            videoView?.stopPlayback()
            videoView = null
        }
    }

    private companion object {
        const val ARG_URL = "url"
        const val ARG_INDEX = "index"
        const val ARG_LIST = "list"
    }
}
