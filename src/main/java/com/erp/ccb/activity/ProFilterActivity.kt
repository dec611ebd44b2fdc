/*
 * Lets the user edit a set of product filter values and hands the chosen set back to the screen
 * that opened it. The launching screen names itself in the "from" extra, and initView reads only
 * the filter extras that belong to that caller. Each filter whose field ends up non-null gets its
 * row shown, its pickers wired and its value returned. Category, brand and supplier values come
 * back from sub-screens through onActivityResult. Property, business type and stock are picked in
 * wheel dialogs, and dates in date pickers; the property list is first loaded through the
 * presenter. The filter button returns every present value as RESULT_OK extras.
 */
package com.erp.ccb.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.velvevo.application.base.view.wheel.listener.OnWheelClickedListener
import com.velvevo.erp.ccb.ProPropertyBean
import com.velvevo.erp.ccb.ProductPresenter
import com.velvevo.erp.ccb.ProductView
import com.velvevo.pub.util.finishAndAnimation
import com.velvevo.pub.util.jumpNewPageForResult
import com.erp.ccb.activity.home.SupplierListActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.business.ServiceTypeBean
import com.erp.ccb.util.createWheelDialog
import com.erp.ccb.util.getServiceTypeList
import com.erp.ccb.util.initFilterEditText
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_pro_filter.*
import java.util.Calendar

/**
 * 商品筛选
 */
class ProFilterActivity : BaseActivity(), ProductView {

    /**
     * Holds the "from" extra; initView uses it to choose which filter extras to read.
     */
    private var type: String? = null
    /**
     * Read from the "switch" extra, defaulting to true, but only for the three callers in the last
     * branch of initView; otherwise it stays true.
     */
    private var switch_: Boolean = true
    //筛选参数属性项
    private var productCondition:String? = null
    /**
     * For every filter field, null means the caller did not supply that filter, so its row is
     * never shown and never returned. An empty string means the user cleared it, and it is still
     * returned.
     */
    internal var productCategoryName:String? = null
    private var productCategoryCode:String? = null
    private var productBrandName:String? = null
    internal var productBrandId:String? = null
    private var productPropertyName:String? = null
    private var productPropertyId:String? = null
    private var productSupplierName:String? = null
    private var productSupplierId:String? = null
    internal var productServiceTypeName:String? = null
    private var productServiceType:String? = null
    /**
     * Holds a key of stockMap, "0" or "1", not the label shown to the user.
     */
    internal var havingStock: String? = null
    /**
     * Dates are kept as yyyy-MM-dd strings once picked; start and end both have to be non-null for
     * the date row to be set up.
     */
    internal var start: String? = null
    internal var end: String? = null

    /**
     * Used only to fetch the property list; doTimeTask attaches this activity to it.
     */
    private val productPresenter = ProductPresenter()
    /**
     * Assigned only in proPropertySuccess, together with propertyList. showPropertyDialog reads it
     * only after propertyList is non-null, so it is never read while still uninitialised.
     */
    private lateinit var propertyArray: Array<String>
    /**
     * Built when the activity is constructed; its order defines the indices used by bizTypeArray
     * and the business-type wheel.
     */
    internal val bizTypeList: ArrayList<ServiceTypeBean> = getServiceTypeList()
    /**
     * Built lazily in showBizTypeDialog from the names in bizTypeList, index for index, so wheel
     * index i maps back to bizTypeList[i].value.
     */
    internal var bizTypeArray: Array<String>? = null
    /**
     * Stays null until the first property fetch succeeds, and acts as the "already loaded" flag
     * for showPropertyDialog.
     */
    internal var propertyList:List<ProPropertyBean>? = null

    /**
     * Maps each stock key to its label, in insertion order.
     */
    internal var stockMap: LinkedHashMap<String, String>? = null//是否有货

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pro_filter)
        toolbarStyle(1, "商品筛选", "重置", null, null, true)
        // initView runs first because the reset and filter listeners test the fields it fills; the
        // reset also reads stockMap, which is only built there.
        initView()
        initListener()
    }
    /**
     * 初始化视图
     */
    private fun initView() {
        // The caller must send "from"; a missing extra throws at this !!. The same holds for every
        // extra read below for the matching caller.
        type = intent.getStringExtra("from")!!
        // A "from" value not listed here reads nothing, so every field stays null and no filter
        // row is shown. For example, "TypeProListActivity1" reads brand but not category, so the
        // category row stays hidden and category is never returned.
        when (type) {
            "TypeProListActivity1" -> {
                productCondition = intent.getStringExtra("productCondition")!!
                productBrandName = intent.getStringExtra("productBrandName")!!
                productBrandId = intent.getStringExtra("productBrandId")!!
                productPropertyName = intent.getStringExtra("productPropertyName")!!
                productPropertyId = intent.getStringExtra("productPropertyId")!!
                productServiceTypeName = intent.getStringExtra("productServiceTypeName")!!
                productServiceType = intent.getStringExtra("productServiceType")!!
                havingStock = intent.getStringExtra("havingStock")!!
            }
            "TypeProListActivity2" -> {
                productCondition = intent.getStringExtra("productCondition")!!
                productCategoryName = intent.getStringExtra("productCategoryName")!!
                productCategoryCode = intent.getStringExtra("productCategoryCode")!!
                productPropertyName = intent.getStringExtra("productPropertyName")!!
                productPropertyId = intent.getStringExtra("productPropertyId")!!
                productServiceTypeName = intent.getStringExtra("productServiceTypeName")!!
                productServiceType = intent.getStringExtra("productServiceType")!!
                havingStock = intent.getStringExtra("havingStock")!!
            }
            "NewProListActivity",
            "PreManagerProListActivity",
            "CollectListActivity","HotPromoteListActivity" -> {
                productCondition = intent.getStringExtra("productCondition")!!
                productCategoryName = intent.getStringExtra("productCategoryName")!!
                productCategoryCode = intent.getStringExtra("productCategoryCode")!!
                productBrandName = intent.getStringExtra("productBrandName")!!
                productBrandId = intent.getStringExtra("productBrandId")!!
                productPropertyName = intent.getStringExtra("productPropertyName")!!
                productPropertyId = intent.getStringExtra("productPropertyId")!!
                // The PreManager caller sends no stock flag, so havingStock stays null and the
                // stock row stays hidden for it.
                if ("PreManagerProListActivity" != type){
                    havingStock = intent.getStringExtra("havingStock")!!                }
            }
            "DirectProListActivity",
            "SupplierProListActivity",
            "PlatformBusinessesActivity" -> {
                productCondition = intent.getStringExtra("productCondition")!!
                productCategoryName = intent.getStringExtra("productCategoryName")!!
                productCategoryCode = intent.getStringExtra("productCategoryCode")!!
                productBrandName = intent.getStringExtra("productBrandName")!!
                productBrandId = intent.getStringExtra("productBrandId")!!
                productPropertyName = intent.getStringExtra("productPropertyName")!!
                productPropertyId = intent.getStringExtra("productPropertyId")!!
                // Only the direct list has a supplier filter; supplier name and id are read as a
                // pair.
                if (type == "DirectProListActivity"){
                    productSupplierName = intent.getStringExtra("productSupplierName")!!
                    productSupplierId = intent.getStringExtra("productSupplierId")!!
                }
                // Only these two callers supply order dates, so only they get the date filter.
                if (type == "SupplierProListActivity" || type == "PlatformBusinessesActivity"){
                    start = intent.getStringExtra("start")!!
                    end = intent.getStringExtra("end")!!
                }
                switch_ = intent.getBooleanExtra("switch",true)
            }
        }
        // proCondition is a free-text field: the filter button sends its typed text, not this
        // field.
        if (productCondition != null) {
            //商品销售名称view
            rl_proCondition.visibility = View.VISIBLE
            initFilterEditText(proCondition, true)
            proCondition.editText.setText(productCondition)
        }
        if (productSupplierName != null) {
            //商品供应商view
            rl_supplier.visibility = View.VISIBLE
            initFilterEditText(supplier)
            supplier.editText.setText(productSupplierName)
            // Request code 2 is routed to the supplier case in onActivityResult; the row and its
            // edit text both open the same screen.
            rl_supplier.setOnClickListener { jumpNewPageForResult(this@ProFilterActivity, SupplierListActivity::class.java, requestCode = 2) }
            supplier.editText.setOnClickListener { jumpNewPageForResult(this@ProFilterActivity, SupplierListActivity::class.java, requestCode = 2) }
            // Empties name and id together so the returned pair stays consistent; the field stays
            // non-null, so it is still returned as an empty value.
            supplier.setClearListener(View.OnClickListener {
                productSupplierName = ""
                productSupplierId = ""
            })
        }
        if (productCategoryName != null) {
            //商品分类view
            rl_proCategory.visibility = View.VISIBLE
            initFilterEditText(proCategory)
            proCategory.editText.setText(productCategoryName)
            // Request code 0 matches the category case in onActivityResult.
            rl_proCategory.setOnClickListener { jumpNewPageForResult(this@ProFilterActivity, ProCategoryActivity::class.java, requestCode = 0) }
            proCategory.editText.setOnClickListener { jumpNewPageForResult(this@ProFilterActivity, ProCategoryActivity::class.java, requestCode = 0) }
            proCategory.setClearListener(View.OnClickListener {
                productCategoryName = ""
                productCategoryCode = ""
            })
        }
        if (productBrandName != null) {
            //商品品牌view
            rl_proBrand.visibility = View.VISIBLE
            initFilterEditText(proBrand)
            proBrand.editText.setText(productBrandName)
            // Request code 1 matches the brand case in onActivityResult.
            rl_proBrand.setOnClickListener { jumpNewPageForResult(this@ProFilterActivity, ProBrandActivity::class.java, requestCode = 1) }
            proBrand.editText.setOnClickListener { jumpNewPageForResult(this@ProFilterActivity, ProBrandActivity::class.java, requestCode = 1) }
            proBrand.setClearListener(View.OnClickListener {
                productBrandName = ""
                productBrandId = ""
            })
        }
        if (productPropertyName != null) {
            //商品特性view
            rl_proProperty.visibility = View.GONE
            initFilterEditText(proProperty)
            proProperty.editText.setText(productPropertyName)
            // No clear listener is set for property, so only the reset button empties it.
            rl_proProperty.setOnClickListener { showPropertyDialog() }
            proProperty.editText.setOnClickListener { showPropertyDialog() }
        }
        if (productServiceTypeName != null) {
            //商品业务类型view
            rl_proBizType.visibility = View.VISIBLE
            initFilterEditText(proBizType)
            proBizType.editText.setText(productServiceTypeName)
            rl_proBizType.setOnClickListener { showBizTypeDialog() }
            proBizType.editText.setOnClickListener { showBizTypeDialog() }
            proBizType.setClearListener(View.OnClickListener {
                productServiceTypeName = ""
                productServiceType = ""
            })
        }
        if (havingStock != null){
            //是否有货
            rl_stock.visibility = View.VISIBLE
            //点击选择是否有货
            rl_stock.setOnClickListener {
                // Keys and labels come from the same LinkedHashMap, so they line up by index:
                // index 1 gives key "1" and label "仅看有货".
                val stockKeys = stockMap!!.keys.toTypedArray()
                val stockNames = stockMap!!.values.toTypedArray()
                // Starts the wheel on the current key's index; if havingStock is not a key,
                // indexOf returns -1 and Math.max falls back to 0.
                createWheelDialog(this, stockNames, OnWheelClickedListener { wheelView, index ->
                    havingStock = stockKeys[index]
                    stock.text = stockNames[index]
                }, Math.max(stockKeys.indexOf(havingStock), 0))
            }
            // Builds stockMap before the label lookup on the next line; the click handler reads it
            // later, too.
            initStock()
            // Shows the label for the passed key; a key other than "0" or "1" looks up nothing and
            // gives a null label.
            stock.text = stockMap!![havingStock!!]
        }
        if (start != null && end != null) {
            //下单时间view
            rl_direct_time.visibility = View.GONE
            direct_start_time.text = start
            direct_end_time.text = end
            direct_start_time.setOnClickListener {
                // Each picker opens on today's date, not on the date already chosen.
                val calendar = Calendar.getInstance()
                // DatePicker months are zero-based, so the listener adds 1; month 0 with day 5 is
                // written as "-01-05" in the yyyy-MM-dd string.
                DatePickerDialog(this, DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->
                    start = String.format("%04d-%02d-%02d", year, month + 1, day)
                    direct_start_time.text = start
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
            }
            direct_end_time.setOnClickListener {
                val calendar = Calendar.getInstance()
                DatePickerDialog(this, DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->
                    end = String.format("%04d-%02d-%02d", year, month + 1, day)
                    direct_end_time.text = end
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
            }
        }
    }
    /**
     * 初始化是否有货集合
     */
    private fun initStock() {
        // A LinkedHashMap keeps "0" (all) before "1" (in stock only), which fixes the wheel order
        // and indices.
        stockMap = LinkedHashMap()
        stockMap!!["0"] = "全部"
        stockMap!!["1"] = "仅看有货"
    }
    /**
     * 初始化监听事件
     */
    private fun initListener() {
        // Reset touches only the filters this caller supplied, and sets them to "" rather than
        // null, so they remain visible and are still returned as cleared.
        toolbar_text.setOnClickListener {//点击重置按钮
            if (productCondition != null) {//商品销售名称重置
                productCondition = ""
                proCondition.editText.setText("")
            }
            if (productCategoryName != null) {//商品分类重置
                productCategoryName = ""
                productCategoryCode = ""
                proCategory.editText.setText("")
            }
            if (productBrandName != null) {//商品品牌重置
                productBrandName = ""
                productBrandId = ""
                proBrand.editText.setText("")
            }
            if (productPropertyName != null) {//商品特性重置
                productPropertyId = ""
                productPropertyName = ""
                proProperty.editText.setText("")
            }
            if (productSupplierName != null){//供应商重置
                productSupplierId =""
                productSupplierName = ""
                supplier.editText.setText("")
            }
            if (productServiceTypeName != null) {//商品业务类型重置
                productServiceType = ""
                productServiceTypeName = ""
                proBizType.editText.setText("")
            }
            if (havingStock != null){//是否有货重置
                // Resetting stock means choosing key "0", the "全部" entry, instead of clearing it.
                havingStock = "0"
                stock.text = stockMap!![havingStock!!]
            }
            // Only start is tested, because initView sets start and end together.
            if (start != null) {
                //下单时间重置
                start = ""
                end = ""
                direct_start_time.text = ""
                direct_end_time.text = ""
                // After the texts are cleared, the hints show again so the empty date rows still
                // have labels.
                direct_start_time.hint = getString(R.string.account_time_start)
                direct_end_time.hint = getString(R.string.account_time_end)
            }
        }
        filter.setOnClickListener {//点击筛选按钮
            val intent = Intent()
            // Sends the trimmed text currently in the edit text, so whatever the user typed is
            // returned even though productCondition itself is never updated by typing.
            if (productCondition != null) {
                //商品销售名称view
                intent.putExtra("productCondition", proCondition.editText.text.toString().trim())
            }
            if (productCategoryName != null) {
                //商品分类view
                intent.putExtra("productCategoryName", productCategoryName)
                intent.putExtra("productCategoryCode", productCategoryCode)
            }
            if (productBrandName != null) {
                //商品品牌view
                intent.putExtra("productBrandName", productBrandName)
                intent.putExtra("productBrandId", productBrandId)
            }
            if (productPropertyName != null) {
                //商品特性view
                intent.putExtra("productPropertyName", productPropertyName)
                intent.putExtra("productPropertyId", productPropertyId)
            }
            // Reads the shown texts, which the date listeners and the reset keep equal to start
            // and end.
            if (start != null && end != null) {
                //下单时间view
                intent.putExtra("start", direct_start_time.text.toString())
                intent.putExtra("end", direct_end_time.text.toString())
            }
            if (productSupplierName != null) {
                intent.putExtra("productSupplierName", productSupplierName)
                intent.putExtra("productSupplierId", productSupplierId)
            }
            if (productServiceTypeName != null) {
                //商品业务类型view
                intent.putExtra("productServiceTypeName", productServiceTypeName)
                intent.putExtra("productServiceType", productServiceType)
            }
            if (havingStock != null){
                //是否有货
                intent.putExtra("havingStock", havingStock)
            }
            // Only extras for the filters present on this screen are sent, so the caller can tell
            // "not offered" (no extra) from "cleared" (empty string).
            setResult(Activity.RESULT_OK,intent)
            finishAndAnimation()
        }
    }

    /**
     * 弹出选择器 属性
     */
    private fun showPropertyDialog() {
        // Once the list is loaded, the dialog opens at once; before that, a tap only starts the
        // fetch.
        if (propertyList != null) {
            //选中位置
            var selectPos = 0
            val proName = proProperty.editText.text.toString().trim()
            // Preselects the entry whose name equals the current text; an empty or unknown text
            // leaves the selection at 0.
            if (proName.isNotEmpty()) {//控制初始默认选中位置
                for (i in propertyArray.indices) {
                    if (proName == propertyArray[i]) {
                        selectPos = i
                        break
                    }
                }
            }
            // Wheel index i selects propertyArray[i] and propertyList[i], which share indices
            // because both were filled from the same list.
            createWheelDialog(this, propertyArray, OnWheelClickedListener { wheelView, index ->
                productPropertyName = propertyArray[index]
                productPropertyId = propertyList!![index].id
                proProperty.editText.setText(productPropertyName)
            }, selectPos)

        } else {//联网
            // The result comes back through proPropertySuccess, which opens the dialog itself, so
            // this tap shows nothing straight away.
            productPresenter.proProperty("http://appapi.mall.example/select/productPropertyList/")
        }
    }

    /**
     * 弹出选择器 业务类型
     */
    private fun showBizTypeDialog() {
        // Built only once; later calls reuse the same names array.
        if (bizTypeArray == null) {
            bizTypeArray = Array(bizTypeList.size, { "" })
            for (i in bizTypeList.indices) {
                bizTypeArray!![i] = bizTypeList[i].name
            }
        }
        //选中位置
        var selectPos = 0
        val bizTypeName = proBizType.editText.text.toString().trim()
        // Same preselection rule as the property dialog: an exact name match, or else index 0.
        if (bizTypeName.isNotEmpty()) {//控制初始默认选中位置
            for (i in bizTypeArray!!.indices) {
                if (bizTypeName == bizTypeArray!![i]) {
                    selectPos = i
                    break
                }
            }
        }
        createWheelDialog(this, bizTypeArray!!, OnWheelClickedListener { wheelView, index ->
            productServiceTypeName = bizTypeArray!![index]
            // The code returned is the value at the same index in bizTypeList, while the screen
            // shows the name.
            productServiceType = bizTypeList[index].value
            proBizType.editText.setText(productServiceTypeName)
        }, selectPos)
    }
    override fun doTimeTask() {
        // Registers this activity with the presenter through attachView.
        productPresenter.attachView(this)
    }

    /**
     * Stores the list, builds propertyArray in the same order, then calls showPropertyDialog
     * again; propertyList is now non-null, so that call opens the wheel instead of fetching again.
     */
    override fun proPropertySuccess(beanList: List<ProPropertyBean>) {
        propertyList = beanList
        propertyArray = Array(propertyList!!.size, { "" })
        for (i in propertyList!!.indices) {
            propertyArray[i] = propertyList!![i].name
        }
        showPropertyDialog()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null result, such as when a sub-screen closes without returning data, leaves the
        // current values unchanged.
        if(data != null){
            // Request codes 0, 1 and 2 match the ones set in initView for category, brand and
            // supplier; each case stores name and id together and updates the shown text.
            when (requestCode) {
                0 -> {//品类
                    productCategoryName = data.getStringExtra("productCategoryName")!!
                    productCategoryCode = data.getStringExtra("productCategoryCode")!!
                    proCategory.editText.setText(productCategoryName)
                }
                1 -> {//品牌
                    productBrandName = data.getStringExtra("productBrandName")!!
                    productBrandId = data.getStringExtra("productBrandId")!!
                    proBrand.editText.setText(productBrandName)
                }
                2 -> {//供应商
                    productSupplierName = data.getStringExtra("productSupplierName")!!
                    productSupplierId = data.getStringExtra("productSupplierId")!!
                    supplier.editText.setText(productSupplierName)
                }
            }
        }
    }
}
