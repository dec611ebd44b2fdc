/*
 * Abstract base activity that sets up a shared toolbar, keeps its cart badge in step with
 * cart-count broadcasts, and reports screenshots while the activity is in the foreground.
 * Subclasses call toolbarStyle, which picks the visible toolbar views by style number, applies a
 * status-bar colour or transparency, and stores isOpenScreenShot. onCreate creates the
 * ScreenShotListenManager, and then onResume and onPause start and stop it.
 * isHasScreenShotListener makes sure each start pairs with one stop. isShowCart is set only by the
 * cart styles, and it gates every badge refresh done by initCartNum.
 */
package com.erp.ccb.base

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvevo.application.base.view.VelveVoEditText
import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.NetworkCallback
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.getActionBarHeight
import com.velvevo.pub.util.getStatusHeight
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.activity.CartActivity
import com.erp.ccb.util.ScreenShotListenManager
import com.erp.ccb.util.getCartNum
import com.belteno.ccb.R

/**
 * Named style codes for toolbarStyle. Its when matches the bare numbers 0 to 10, so these values
 * must stay equal to those branches.
 */
const val TOOLBAR_BACK_TITLE: Int = 0
const val TOOLBAR_BACK_TITLE_TEXT: Int = 1
const val TOOLBAR_BACK_SEARCH_TEXT: Int = 2
const val TOOLBAR_BACK_SEARCH_CART: Int = 3
const val TOOLBAR_BACK_SEARCH_CART_TYPE: Int = 4
const val TOOLBAR_BACK_RADIO_GROUP: Int = 5
const val TOOLBAR_BACK_TITLE_CART: Int = 6
const val TOOLBAR_BACK_TITLE_SEARCH_TEXT: Int = 7
const val TOOLBAR_BACK_SEARCH_SCAN: Int = 8
const val TOOLBAR_BACK_TITLE_SETTING: Int = 9
const val TOOLBAR_BACK_SEARCH2_TEXT: Int = 10

abstract class BaseActivity : VelveVoActivity() {

    /**
     * Set to true only by styles 3, 4 and 6. While it is false, initCartNum returns at once, so
     * cart broadcasts leave the toolbar untouched.
     */
    private var isShowCart: Boolean = false
    private var mContext: Context? = null
    /**
     * Created in onCreate. The start and stop helpers check isInitialized before they touch it.
     */
    private lateinit var screenShotListenManager: ScreenShotListenManager
    /**
     * True between a startListen and its matching stopListen, so repeated resumes or pauses never
     * start or stop the listener twice.
     */
    private var isHasScreenShotListener = false
    /**
     * Copied from toolbarStyle's isScreenShot. It defaults to false, so onResume starts listening
     * only if toolbarStyle ran before that resume.
     */
    var isOpenScreenShot = false
    /**
     * 0.back and title
     * 1.back, title and right text
     * 2.search text and right text
     * 3.search with cart
     * 4.search with cart and recycler type switch
     * 5.radio group tabs
     * 6.title with cart
     * 7.title, right text and right image
     * 8.search with scan
     * 9.title with settings
     * 10.search with right text
     */
    fun toolbarStyle(style: Int, title: String? = "", text: String? = "",
                     rbLeft: String? = "", rbRight: String? = "", isShadow: Boolean = false,
                     isShowTitleBar: Boolean = false, cartFragmentCurrentItem: Int = 1,
                     statusBarColor: String? = "#CCCCCC", isTransparent: Boolean = false
                     , backgroundRes: Int = -1, isScreenShot: Boolean = true, isShowBack: Boolean = true) {

        // Each branch only makes views visible and sets texts and listeners. No branch hides views
        // an earlier call showed, so a second call with another style adds to the first. A style
        // outside 0 to 10 matches no branch, and only the steps after the when run.
        when (style) {
            0 -> {
                findViewById<ImageView>(R.id.toolbar_back).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { clickBack() }
                findViewById<TextView>(R.id.toolbar_title).visibility = View.VISIBLE
                findViewById<TextView>(R.id.toolbar_title).text = title
            }
            1 -> {
                findViewById<ImageView>(R.id.toolbar_back).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { clickBack() }
                findViewById<TextView>(R.id.toolbar_title).visibility = View.VISIBLE
                findViewById<TextView>(R.id.toolbar_title).text = title
                findViewById<TextView>(R.id.toolbar_text).visibility = View.VISIBLE
                findViewById<TextView>(R.id.toolbar_text).text = text
            }
            2 -> {
                findViewById<ImageView>(R.id.toolbar_back).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { clickBack() }
                findViewById<VelveVoEditText>(R.id.toolbar_search_text).visibility = View.VISIBLE
                findViewById<TextView>(R.id.toolbar_text).visibility = View.VISIBLE
                findViewById<TextView>(R.id.toolbar_text).text = text
            }
            3 -> {
                findViewById<ImageView>(R.id.toolbar_back).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { clickBack() }
                findViewById<VelveVoEditText>(R.id.toolbar_search).visibility = View.VISIBLE
                findViewById<TextView>(R.id.search_tv).visibility = View.VISIBLE
                // The listener reads title when it is tapped and builds a new bundle for
                // CartActivity on every tap.
                findViewById<ImageView>(R.id.toolbar_cart).setOnClickListener {
                    val bundle = Bundle().apply {
                        // BUNDLE_CAR_CURRENTITEM = 1 is passed only when title is non-empty. With
                        // the default empty title, the bundle stays empty.
                        if (!title.isNullOrEmpty()) putInt("BUNDLE_CAR_CURRENTITEM", 1)
                    }
                    jumpNewPage(this, CartActivity::class.java, bundle)
                }
                isShowCart = true
                findViewById<ImageView>(R.id.toolbar_cart).visibility = View.VISIBLE
                // isShowCart is set just before this call. Without that, initCartNum would return
                // without drawing the badge.
                initCartNum()
            }
            4 -> {
                findViewById<ImageView>(R.id.toolbar_back).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { clickBack() }
                findViewById<VelveVoEditText>(R.id.toolbar_search).visibility = View.VISIBLE
                findViewById<TextView>(R.id.search_tv).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.toolbar_cart).setOnClickListener {
                    val bundle = Bundle().apply {
                        if (!title.isNullOrEmpty()) putInt("BUNDLE_CAR_CURRENTITEM", 1)
                    }
                    jumpNewPage(this, CartActivity::class.java, bundle)
                }
                isShowCart = true
                findViewById<ImageView>(R.id.toolbar_cart).visibility = View.VISIBLE
                initCartNum()
                findViewById<VelveVoImageState>(R.id.toolbar_recycler_type).visibility = View.VISIBLE
            }
            5 -> {
                findViewById<ImageView>(R.id.toolbar_back).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { clickBack() }
                findViewById<RadioGroup>(R.id.toolbar_rg).visibility = View.VISIBLE
                findViewById<RadioButton>(R.id.toolbar_rb_left).text = rbLeft
                findViewById<RadioButton>(R.id.toolbar_rb_right).text = rbRight
                // Unlike styles 1, 2, 7 and 10, this style shows the right text only when text is
                // non-empty.
                if (!text.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.toolbar_text).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.toolbar_text).text = text
                }
            }
            6 -> {
                findViewById<ImageView>(R.id.toolbar_back).visibility = View.VISIBLE
                findViewById<TextView>(R.id.toolbar_title).visibility = View.VISIBLE
                findViewById<TextView>(R.id.toolbar_title).text = title
                findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { clickBack() }

                findViewById<ImageView>(R.id.toolbar_cart).setOnClickListener {
                    val bundle = Bundle().apply {
                        // Style 6 passes cartFragmentCurrentItem as given, which defaults to 1.
                        // Styles 3 and 4 instead decide from the title.
                        putInt("BUNDLE_CAR_CURRENTITEM", cartFragmentCurrentItem)
                    }
                    jumpNewPage(this, CartActivity::class.java, bundle)
                }
                isShowCart = true
                findViewById<ImageView>(R.id.toolbar_cart).visibility = View.VISIBLE
                initCartNum()

            }
            7 -> {
                findViewById<ImageView>(R.id.toolbar_back).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { clickBack() }
                findViewById<TextView>(R.id.toolbar_title).visibility = View.VISIBLE
                findViewById<TextView>(R.id.toolbar_title).text = title
                findViewById<TextView>(R.id.toolbar_text).visibility = View.VISIBLE
                findViewById<TextView>(R.id.toolbar_text).text = text
                findViewById<ImageView>(R.id.toolbar_right_img).visibility = View.VISIBLE
            }
            8 -> {
                findViewById<ImageView>(R.id.toolbar_back).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { clickBack() }
                findViewById<VelveVoEditText>(R.id.toolbar_search).visibility = View.VISIBLE
                findViewById<TextView>(R.id.search_tv).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.toolbar_scan).visibility = View.VISIBLE
            }
            9 -> {
                findViewById<ImageView>(R.id.toolbar_back).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { clickBack() }
                findViewById<TextView>(R.id.toolbar_title).visibility = View.VISIBLE
                findViewById<TextView>(R.id.toolbar_title).text = title
                findViewById<ImageView>(R.id.toolbar_setting).visibility = View.VISIBLE
            }
            10 -> {
                findViewById<ImageView>(R.id.toolbar_back).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { clickBack() }
                findViewById<TextView>(R.id.toolbar_text).visibility = View.VISIBLE
                findViewById<TextView>(R.id.toolbar_text).text = text
                findViewById<VelveVoEditText>(R.id.toolbar_search).visibility = View.VISIBLE
                findViewById<TextView>(R.id.search_tv).visibility = View.VISIBLE
            }
        }
        // isShowBack = false hides the back button that every style above shows.
        if (!isShowBack) findViewById<ImageView>(R.id.toolbar_back).visibility = View.GONE
        // Transparent mode ignores statusBarColor. The non-transparent path uses only the colour
        // string.
        if (isTransparent){
            changeTransparent(true)
            // changeTransparent runs first, and then the toolbar is resized to cover the
            // status-bar area.
            changeToolbarHeight()
        } else {
            initToolBarColor(statusBarColor)
        }

        // remove the toolbar shadow unless one is requested
        if (!isShadow && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Elevation is applied only from Lollipop on, so older versions are left unchanged.
            findViewById<ConstraintLayout>(R.id.toolbar).elevation = 0.0f
        }

        // -1 is the sentinel for keeping the layout's own background. Any other value is used as a
        // drawable resource id.
        if (backgroundRes != -1){
            findViewById<ConstraintLayout>(R.id.toolbar).setBackgroundResource(backgroundRes)
        }

        // Stored last. A change here takes effect only at the next onResume or onPause, because
        // listening starts and stops there.
        isOpenScreenShot = isScreenShot

    }

    // status bar color
    fun initToolBarColor(statusBarColor:String?) {
        // A null or empty colour leaves the status bar as it is. A non-empty string that
        // Color.parseColor cannot read, such as CCCCCC without the leading #, throws
        // IllegalArgumentException.
        if (statusBarColor.isNullOrEmpty())return
        changeLightBar(Color.parseColor(statusBarColor))
    }

    fun initToolBarRlColor() {
        // Applies the same fixed colour that toolbarStyle uses by default.
        changeLightBar(Color.parseColor("#CCCCCC"))
    }

    // extend the toolbar under the transparent status bar
    fun changeToolbarHeight() {
        // Below Lollipop, the toolbar keeps its layout height and padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            val header = findViewById<ConstraintLayout>(R.id.toolbar).layoutParams as ConstraintLayout.LayoutParams
            // Height = status bar + action bar. For example, a 24 px status bar and a 56 px action
            // bar give an 80 px toolbar.
            header.height = getStatusHeight() + getActionBarHeight()
            // The params are assigned back so that the new height is laid out.
            findViewById<ConstraintLayout>(R.id.toolbar).layoutParams = header

            val rl = findViewById<ConstraintLayout>(R.id.toolbar)
            // Top padding equal to the status-bar height pushes the toolbar content below the
            // status bar, which is 24 px in the example above.
            rl.setPadding(0,getStatusHeight(),0,0)
        }
    }

    // refresh the cart badge when the cart count changes
    override fun receive(type: String, list: List<String>?, orderQty: String, index: Int, any: Any?) {
        // Only add_cart_num is handled. Every other type, and the list, orderQty, index and any
        // arguments, are ignored here.
        when(type){
            "add_cart_num" ->{
                initCartNum()
            }
        }
    }

    private fun initCartNum(){
        if (!isShowCart)return
        val cartNum = getCartNum()
        // getCartNum gives text. Exactly "0" hides the badge. Any other string, for example "12",
        // is shown verbatim, so "00" or an empty string still makes the badge visible.
        when(cartNum){
            "0" -> findViewById<TextView>(R.id.toolbar_cart_num).visibility = View.GONE
            else -> {
                // Visibility is set only when it is not already VISIBLE. The text is updated on
                // every call.
                if (findViewById<TextView>(R.id.toolbar_cart_num).visibility != View.VISIBLE)findViewById<TextView>(R.id.toolbar_cart_num).visibility = View.VISIBLE
                findViewById<TextView>(R.id.toolbar_cart_num).text = cartNum
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The guard makes sure the manager is created once for this activity instance, with the
        // activity as its context.
        if (!this::screenShotListenManager.isInitialized) {
            LogUtil_d("BaseActivity", "=========onCreate")
            screenShotListenManager = ScreenShotListenManager.newInstance(this)
        }
        mContext = this

    }

    override fun onResume() {
        super.onResume()
        // Listening follows the foreground lifecycle and is started on each resume, subject to
        // isOpenScreenShot and the flag checks.
        startScreenShotListen()
    }

    override fun onPause() {
        super.onPause()
        // Stopped on each pause, so no screenshot is reported while the activity is in the
        // background.
        stopScreenShotListen()
    }

    /**
     * Stop listening for screenshots
     */
    private fun stopScreenShotListen() {
        Log.d("BaseActivity", "====screenShotListenManager.stopScreenShotListen")
        // Stops only a listener that startScreenShotListen started, as tracked by the flag.
        // Clearing the flag lets the next resume start again.
        if (isOpenScreenShot && isHasScreenShotListener && this::screenShotListenManager.isInitialized) {
            Log.d("BaseActivity", "====screenShotListenManager.stopScreenShotListen1")
            screenShotListenManager?.stopListen()
            isHasScreenShotListener = false
        }


    }

    /**
     * Start listening for screenshots
     */
    private fun startScreenShotListen() {
        Log.d("BaseActivity", "====screenShotListenManager.startScreenShotListen")
        // A new listener object is set on each start. The flag blocks a second start before the
        // next pause.
        if (isOpenScreenShot && !isHasScreenShotListener && this::screenShotListenManager.isInitialized) {
            Log.d("BaseActivity", "====screenShotListenManager.startScreenShotListen1")
            screenShotListenManager.setListener(object : ScreenShotListenManager.OnScreenShotListener {
                override fun onShot(imagePath: String?) {
                    // imagePath may be null. It is only logged, and it is not sent with the
                    // request below.
                    LogUtil_d("BaseActivity", "-> onShot: imagePath\uff1a$imagePath")
                    Log.d("BaseActivity", "-> onShot: imagePath\uff1a$imagePath")
                    // Each screenshot sends one JSON POST with null parameters. The parseResponse,
                    // fail and after callbacks have empty bodies, so the outcome of the request is
                    // not acted on.
                    PUBLIC_NETWORK_MANAGER.postJson(this,"http://api.shop.example/home/pic/ev",null,object :NetworkCallbackImpl(){
                        override fun parseResponse(response: String?, responseHeaders: Map<String, List<String>>, any: Any?, url: String, params: Any?, callback: NetworkCallback?, code: Int) {
                        }

                        override fun fail(t: Throwable?) {
                        }

                        override fun after() {
                        }

                    })
                }
            })

            screenShotListenManager.startListen()
            // The flag is set only after startListen returns. If startListen throws, the flag
            // stays false.
            isHasScreenShotListener = true
        }

    }

}
