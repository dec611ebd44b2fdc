/*
 * Shows two recharge examples as images, each loaded from a fixed URL. initViews sizes both
 * ImageViews with setHeight(209, 344) when the page is created. doTimeTask later loads the images
 * through PUBLIC_IMAGE_LOADER. Tapping either "show" text opens WebviewStretchActivity with that
 * example's URL under "imageUrl".
 */
package com.erp.ccb.activity.mine.recharge

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.activity.mine.WebviewStretchActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.setHeight
import com.belteno.ccb.R

class RechargeExampleActivity : BaseActivity() {

    /**
     * Each URL is used twice: once to load the thumbnail and once as the "imageUrl" extra, so
     * changing one changes both.
     */
    private var url1 = "https://images.example/attachment/demo1.png"
    private var url2 = "https://images.example/attachment/demo2.png"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_example)
        toolbarStyle(0, "查看示例")
        initViews()
        initListeners()
    }


    private fun initListeners() {
        // Both listeners share one Bundle. Each tap overwrites "imageUrl", so the page that opens
        // always gets the URL of the text just tapped.
        val bundle = Bundle()
        findViewById<TextView>(R.id.example_one_show).setOnClickListener{
            bundle.putString("imageUrl", url1)
            jumpNewPage(this, WebviewStretchActivity::class.java, bundle)
        }
        findViewById<TextView>(R.id.example_two_show).setOnClickListener{
            bundle.putString("imageUrl", url2)
            jumpNewPage(this, WebviewStretchActivity::class.java, bundle)
        }

    }

    private fun initViews() {
        setHeight(this, 209, 344, findViewById(R.id.example_one_iv))
        setHeight(this, 209, 344, findViewById(R.id.example_two_iv))
    }

    override fun doTimeTask() {
        // The two -1 arguments are passed through to the loader unchanged.
        PUBLIC_IMAGE_LOADER.showImage(this, findViewById<ImageView>(R.id.example_one_iv), url1, -1, -1)
        PUBLIC_IMAGE_LOADER.showImage(this, findViewById<ImageView>(R.id.example_two_iv), url2, -1, -1)
    }
}
