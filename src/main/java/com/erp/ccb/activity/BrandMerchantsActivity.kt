/*
 * Shows a brand merchant sign-up form that collects a name, an 11-character phone number and one
 * or more of thirteen category tags, then hands them to BrandMerchantsPresenter. onCreate must
 * inflate the layout before initView and initListener run, since both look views up by id. Every
 * text change and every tag tap goes through changeSubmitEnabled, which keeps the submit button
 * enabled only while all three inputs pass. Scrolling swaps a floating back button for a toolbar
 * whose white background fades in over the first 200 pixels, and the two phone labels open the
 * dialer.
 */
package com.erp.ccb.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.velvevo.application.base.view.VelveVoEditText
import com.velvevo.erp.ccb.BrandMerchantsPresenter
import com.velvevo.pub.util.getStatusHeight
import com.velvevo.pub.util.showToast
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R

class BrandMerchantsActivity : BaseActivity() {

    /**
     * Attached to this activity in onCreate before any listener exists, so it is ready by the time
     * submit can be tapped.
     */
    private val mBrandMerchantsPresenter: BrandMerchantsPresenter =
        BrandMerchantsPresenter()

    /**
     * Lazy so the thirteen lookups run on first use in initListener, after setContentView;
     * evaluated any earlier, findViewById would find no views.
     */
    private val mCategoryArray by lazy {
        arrayOf<TextView>(
            findViewById<TextView>(R.id.tv_category_0),
            findViewById(R.id.tv_category_1),
            findViewById(R.id.tv_category_2),
            findViewById(R.id.tv_category_3),
            findViewById(R.id.tv_category_4),
            findViewById(R.id.tv_category_5),
            findViewById(R.id.tv_category_6),
            findViewById(R.id.tv_category_7),
            findViewById(R.id.tv_category_8),
            findViewById(R.id.tv_category_9),
            findViewById(R.id.tv_category_10),
            findViewById(R.id.tv_category_11),
            findViewById(R.id.tv_category_12)
        )
    }
    /**
     * Tags the user has toggled on, in tap order; submit joins their texts in this order and
     * changeSubmitEnabled requires it to be non-empty.
     */
    private val mSelectCategoryList: MutableList<TextView> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand_merchants)
        toolbarStyle(
            0, "品牌商入驻",
            isShowBack = true
        )
        // On Lollipop and later, pushes the floating back button down by getStatusHeight() so it
        // sits that far lower than the layout places it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val params = findViewById<ImageView>(R.id.iv_back).layoutParams as ConstraintLayout.LayoutParams
            params.topMargin += getStatusHeight()
            findViewById<ImageView>(R.id.iv_back).layoutParams = params
        }
        mBrandMerchantsPresenter.attachView(this)

        initView()

        initListener()
    }

    private fun initView() {
        // Starts hidden to match the scrollY < 10 state of the scroll listener.
        findViewById<ConstraintLayout>(R.id.toolbar).visibility = View.GONE
        // Assigning flags replaces the whole paint flag set with underline only, rather than
        // adding underline to the existing flags.
        findViewById<TextView>(R.id.tv_brand_merchants_phone_1).paint.flags =
            Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.tv_brand_merchants_phone_2).paint.flags =
            Paint.UNDERLINE_TEXT_FLAG
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            clickBack()
        }
        // Three bands: below 10 only the back button shows; from 10 to 200 the toolbar shows with
        // alpha rising linearly, e.g. scrollY 100 gives 255 * 0.5 = 127 and scrollY 10 gives 12;
        // above 200 the background is the solid white resource.
        findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            when {
                scrollY < 10 -> {
                    findViewById<ConstraintLayout>(R.id.toolbar).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
                }
                scrollY in 10..200 -> {
                    findViewById<ConstraintLayout>(R.id.toolbar).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
                    val alpha =
                        (255 * (scrollY.toFloat() / 200.toFloat())).toInt()
                    val color = Color.argb(alpha, 255, 255, 255)
                    findViewById<ConstraintLayout>(R.id.toolbar).setBackgroundColor(color)
                }
                else -> {
                    findViewById<ConstraintLayout>(R.id.toolbar).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.toolbar).setBackgroundResource(R.color.white)
                }
            }
        }
        findViewById<VelveVoEditText>(R.id.et_user).editText.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Re-checks the submit state first, then shows the hint while the trimmed name has
            // fewer than 2 characters, including when it is empty.
            override fun afterTextChanged(s: Editable?) {
                changeSubmitEnabled()
                val text = findViewById<VelveVoEditText>(R.id.et_user).editText.text.toString()
                if (text.trim().length <= 1) {
                    findViewById<TextView>(R.id.tv_user_hint).text = "姓名不小于2个字！"
                } else {
                    findViewById<TextView>(R.id.tv_user_hint).text = ""
                }
            }

        })
        findViewById<VelveVoEditText>(R.id.et_phone).editText.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                changeSubmitEnabled()
                val text = findViewById<VelveVoEditText>(R.id.et_phone).editText.text.toString()
                // Only the trimmed length is checked, so any 11 characters clear the hint,
                // matching the rule in changeSubmitEnabled.
                if (text.trim().length != 11) {
                    findViewById<TextView>(R.id.tv_phone_hint).text = "请输入正确手机号！"
                } else {
                    findViewById<TextView>(R.id.tv_phone_hint).text = ""
                }
            }

        })
        mCategoryArray.forEach {
            // Each tap toggles: a selected tag is removed and restyled grey, an unselected one is
            // added and restyled red, then the submit state is refreshed.
            it.setOnClickListener { view ->
                if (mSelectCategoryList.contains(view as TextView)) {
                    mSelectCategoryList.remove(view)
                    view.setBackgroundResource(R.drawable.shape_corner4_solid_f5f5f5)
                    view.setTextColor(resources.getColor(R.color.tv_text_3))
                } else {
                    mSelectCategoryList.add(view)
                    view.setBackgroundResource(R.drawable.layer_select_bg)
                    view.setTextColor(resources.getColor(R.color.colorRed))
                }
                changeSubmitEnabled()
            }
        }
        findViewById<TextView>(R.id.tv_brand_merchants_phone_1).setOnClickListener {
            // ACTION_DIAL opens the dialer with the label's text filled in; it does not place the
            // call.
            val data: Uri =
                Uri.parse("tel:" + (it as TextView).text)
            val intent: Intent =
                Intent(Intent.ACTION_DIAL, data)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tv_brand_merchants_phone_2).setOnClickListener {
            val data: Uri =
                Uri.parse("tel:" + (it as TextView).text)
            val intent: Intent =
                Intent(Intent.ACTION_DIAL, data)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.submit).setOnClickListener {
            val text = StringBuilder()
            // Joins selected tag texts with commas and no trailing comma, e.g. tapping A then B
            // gives "A,B".
            mSelectCategoryList.onEachIndexed { index, textView ->
                if (index == mSelectCategoryList.lastIndex) {
                    text.append(textView.text.toString())
                } else {
                    text.append(textView.text.toString() + ",")
                }
            }
            // Sends the trimmed name and phone plus the joined tags; the trailing lambda shows a
            // toast and finishes the activity, and the presenter decides when it runs.
            mBrandMerchantsPresenter.applyBrandMerchants(
                true,
                findViewById<VelveVoEditText>(R.id.et_user).editText.text.toString().trim(),
                findViewById<VelveVoEditText>(R.id.et_phone).editText.text.toString().trim(),
                text.toString()
            ) {
                showToast("提交申请成功")
                finish()
            }
        }
    }

    /**
     * Enables submit only when the trimmed name is longer than 1, the trimmed phone is exactly 11
     * long and at least one tag is selected; e.g. a 10-digit phone keeps it disabled.
     */
    private fun changeSubmitEnabled() {
        val name =
            findViewById<VelveVoEditText>(R.id.et_user).editText.text.toString().trim().length > 1
        val phone =
            findViewById<VelveVoEditText>(R.id.et_phone).editText.text.toString().trim().length == 11
        findViewById<TextView>(R.id.submit).isEnabled = name && phone && mSelectCategoryList.isNotEmpty()
    }
}
