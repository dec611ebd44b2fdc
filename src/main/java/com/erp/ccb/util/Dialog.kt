/*
 * Builds the app's pop-up dialogs as top-level functions. Each builder inflates a layout, wraps it
 * in an AlertDialog, sizes the window, wires its buttons and returns results through
 * caller-supplied listeners. Those listeners are mostly InputClickListener, whose string arguments
 * carry the entered text, a selected code or the DIALOG_CONFIRM marker. Window sizing uses
 * setCustomDialogAttributes (centred, a share of screen width), setDialogAttributes (full width,
 * bottom or centre) or setBottomDialogAttributes; the first two request FEATURE_NO_TITLE, so each
 * caller here runs them before show(). The product quantity dialog writes the file-level format,
 * defaultCount and zero, so their values carry over between calls. Every builder except
 * createPayWaitDialog shows its dialog itself.
 */
package com.erp.ccb.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvevo.application.base.view.VelveVoEditText
import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.application.base.view.wheel.WheelView
import com.velvevo.application.base.view.wheel.adapter.ArrayWheelAdapter
import com.velvevo.application.base.view.wheel.listener.OnWheelChangedListener
import com.velvevo.application.base.view.wheel.listener.OnWheelClickedListener
import com.velvevo.erp.ccb.CouponBean
import com.velvevo.erp.ccb.CustomerPresenter
import com.velvevo.erp.ccb.MineTraceBean
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.PromotionBean
import com.velvevo.image.recalculateWidthAndHeight
import com.velvevo.pub.util.PUBLIC_IMAGE_ERROR
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.PUBLIC_NETWORK_ANIM_RES
import com.velvevo.pub.util.parseCalender
import com.velvevo.pub.util.parseDate
import com.velvevo.pub.util.retScreenWidthPx
import com.velvevo.pub.util.setBottomDialogAttributes
import com.erp.ccb.view.DecimalInputTextWatcher
import com.belteno.ccb.R

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.math.BigDecimal
import java.util.Calendar

/**
 * Marker string passed as the first listener argument when the positive action was taken, so
 * callers can tell it apart from an empty string sent on close.
 */
const val DIALOG_CONFIRM = "DIALOG_CONFIRM"

//数量输入格式，随商品小数位数变化
internal var format = DecimalFormat("0.00")
/**
 * Step added or subtracted by the product dialog's +/- buttons in decimal mode. It starts at 0.00
 * and is replaced only when a product with a non-zero qtyDecimalPlace opens the dialog. Until then
 * a press changes only the formatting.
 */
internal var defaultCount = BigDecimal("0.00")
/**
 * Floor for the decimal +/- buttons and fallback for text that is not a number. Its scale matches
 * format, so a reset value shows with the right number of digits.
 */
internal var zero = BigDecimal("0.00")

///输入框dialog弹框
fun createInputDialog(activity: Activity
                      , input: String
                      , cancel: View.OnClickListener? = null
                      , confirm: InputClickListener? = null) {
    // Integer-only quantity dialog. The text is pre-selected and the soft keyboard is forced
    // visible, so typing replaces the old value at once. Cancel dismisses here, but confirm leaves
    // dismissal to the listener.
    val view = LayoutInflater.from(activity).inflate(R.layout.dialog_input_button, null)
    val dialog = AlertDialog.Builder(activity).setView(view)
                .create()
    setCustomDialogAttributes(dialog).setWindowAnimations(R.style.PubDialogStyle_Scale_Alpha)

    val et = view.findViewById<EditText>(R.id.dialog_input)
    et.setText(input)
    et.isFocusable = true
    et.isFocusableInTouchMode = true
    et.requestFocus()
    et.selectAll()

    // Confirm fires on key up only. Key down returns false and passes through, so a single Enter
    // press confirms once. The raw text is passed on unchecked, with the dialog, which the
    // listener closes.
    et.setOnKeyListener { _, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
            // Both InputClickListener overloads are invoked, one after the other, so an
            // implementation may handle either the (text, dialog) form or the form that also gets
            // the EditText.
            confirm?.onClick(et.text.toString(), dialog)
            confirm?.onClick(et.text.toString(), dialog, et)
            true
        } else {
            false
        }
    }
    view.findViewById<TextView>(R.id.dialog_sub).setOnClickListener {
        // Text that is not a whole number counts as 0. For example, "2.5" gives 0, so minus does
        // nothing and plus gives "1". The value is never taken below 0.
        val count = et.text.toString().toIntOrNull() ?: 0
        if (count > 0) {
            et.setText((count - 1).toString())
        }
    }
    view.findViewById<TextView>(R.id.dialog_add).setOnClickListener {
        et.setText(((et.text.toString().toIntOrNull() ?: 0) + 1).toString())
    }
    view.findViewById<TextView>(R.id.dialog_cancel).setOnClickListener {
        cancel?.onClick(it)
        dialog.dismiss()
    }
    view.findViewById<TextView>(R.id.dialog_confirm).setOnClickListener {
        confirm?.onClick(et.text.toString(), dialog)
        confirm?.onClick(et.text.toString(), dialog, et)
    }
    // The window is non-null here because AlertDialog.create() has built it. The keyboard opens
    // with the dialog instead of waiting for a tap.
    dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

///输入框dialog弹框
fun createInputDialog(activity: Activity
                      , input: String
                      , product: ProductBean//判断当前输入框是否为整数输入
                      , cancel: View.OnClickListener? = null
                      , confirm: InputClickListener? = null) {
    // Quantity dialog whose input rules come from the product. qtyDecimalPlace chooses integer or
    // decimal entry and the +/- step size; fragQty and minOrderQty only feed the hint text. The
    // entered value is passed on as typed; nothing here enforces the minimum or the multiple.
    val view = LayoutInflater.from(activity).inflate(R.layout.dialog_input_button, null)
    val dialog = AlertDialog.Builder(activity).setView(view)
            .create()
    setCustomDialogAttributes(dialog).setWindowAnimations(R.style.PubDialogStyle_Scale_Alpha)


    val et = view.findViewById<EditText>(R.id.dialog_input)
    val tip = view.findViewById<TextView>(R.id.dialog_frag_qty)
    val qtyDecimal = product.qtyDecimalPlace
    val minOrderQty = product.minOrderQty

    //有小数位数、起订量或倍数限制时显示提示
    val hasLimit = !(qtyDecimal.isNullOrEmpty() || product.fragQty == null
            || (product.fragQty == "1" && product.qtyDecimalPlace == "0"))
            || (!minOrderQty.isNullOrEmpty() && product.minOrderQty.toDouble() > 1)
    // Rewrites the shared format, step and floor for this product. "1" gives 0.0 steps, "2" gives
    // 0.00, and any other non-zero value gives 0.000. A null, empty or "0" value leaves whatever
    // the previous call set.
    if (!qtyDecimal.isNullOrEmpty() && product.qtyDecimalPlace != "0") {
        if (product.qtyDecimalPlace == "1") {
            format = DecimalFormat("0.0")
            defaultCount = BigDecimal("1.0")
            zero = BigDecimal("0.0")
        } else if (product.qtyDecimalPlace == "2") {
            format = DecimalFormat("0.00")
            defaultCount = BigDecimal("1.00")
            zero = BigDecimal("0.00")
        } else {
            format = DecimalFormat("0.000")
            defaultCount = BigDecimal("1.000")
            zero = BigDecimal("0.000")
        }
    }
    if (hasLimit) {
        tip.visibility = View.VISIBLE
        // The input type is set only when the hint shows. Otherwise the layout's own input type
        // stays.
        if (qtyDecimal.isNullOrEmpty() || product.qtyDecimalPlace == "0") {
            et.inputType = InputType.TYPE_CLASS_NUMBER
        } else {
            et.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER
            // The watcher is attached before the initial text is set, so it also sees that text.
            // toInt throws if qtyDecimalPlace is not numeric.
            et.addTextChangedListener(DecimalInputTextWatcher(et, 6, product.qtyDecimalPlace.toInt()))
        }

        // The hint has three forms: "not less than minOrderQty", "must be a multiple of fragQty",
        // or both. For example, minOrderQty "1" with fragQty "3" gives only the multiple rule.
        // minOrderQty "5" with fragQty "2" gives both.
        tip.text = if (product.minOrderQty == "1" || product.fragQty == "1" || minOrderQty.isNullOrEmpty()) {
            if (product.fragQty == "1") {
                Html.fromHtml("<font>不能小于</font><strong><font size=\"3\" color=\"red\">" + product.minOrderQty + "</font></strong>")
            } else {
                Html.fromHtml("<font>必须是</font><strong><font size=\"3\" color=\"red\">" + product.fragQty + "</font></strong><font>的整数倍</font>")
            }
        } else {
            // Reached only when minOrderQty and fragQty are both set and neither is "1". toFloat
            // throws on non-numeric text.
            if (product.minOrderQty.toFloat() > 1) {
                Html.fromHtml("<font>不能小于</font><strong><font size=\"3\" color=\"red\">" + product.minOrderQty + "</font></strong><font>,且必须是</font><strong><font size=\"3\" color=\"red\">" + product.fragQty + "</font></strong><font>的整数倍</font>")
            } else {
                Html.fromHtml("<font>不能小于</font><strong><font size=\"3\" color=\"red\">" + product.minOrderQty + "</font></strong>")
            }
        }
    }

    // Set after the input type and watcher, and before focus and selectAll further down, so the
    // whole value is selected when the dialog opens.
    et.setText(input)

    et.setOnKeyListener { _, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
            confirm?.onClick(et.text.toString(), dialog)
            confirm?.onClick(et.text.toString(), dialog, et)
            true
        } else {
            false
        }
    }
    view.findViewById<TextView>(R.id.dialog_sub).setOnClickListener {
        // Text that is not a number falls back to the shared zero, so an empty field behaves as 0
        // in both buttons.
        val count = et.text.toString().toBigDecimalOrNull() ?: zero
        if (product.qtyDecimalPlace == "0") {
            // Integer mode truncates any fraction before stepping. For example, "2.7" becomes 2,
            // so minus gives "1", and it never goes below "0".
            et.setText(maxOf(count.toInt() - 1, 0).toString())
        } else {
            // With one decimal place, "0.5" minus 1.0 is -0.5. max clamps it to 0.0, so the field
            // shows "0.0".
            et.setText(format.format(count.subtract(defaultCount).max(zero)))
        }
    }
    view.findViewById<TextView>(R.id.dialog_add).setOnClickListener {
        val count = et.text.toString().toBigDecimalOrNull() ?: zero
        if (product.qtyDecimalPlace == "0") {
            et.setText((count.toInt() + 1).toString())
        } else {
            // Plus has no upper bound. The result is rounded to format's number of digits, so
            // "2.35" under the one-decimal format shows with one decimal.
            et.setText(format.format(count.add(defaultCount)))
        }
    }
    view.findViewById<TextView>(R.id.dialog_cancel).setOnClickListener {
        cancel?.onClick(it)
        dialog.dismiss()
    }
    view.findViewById<TextView>(R.id.dialog_confirm).setOnClickListener {
        confirm?.onClick(et.text.toString(), dialog)
        confirm?.onClick(et.text.toString(), dialog, et)
    }
    et.isFocusable = true
    et.isFocusableInTouchMode = true
    et.requestFocus()
    et.selectAll()
    dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

/**
 * The JvmName is needed because this extension compiles to a static method with the same JVM
 * signature as the Activity-first top-level overload above.
 */
@JvmName("activityCreateInputDialog")
fun Activity.createInputDialog(input: String, product: ProductBean, cancel: View.OnClickListener? = null,
                               act: InputClickListener? = null) = createInputDialog(this, input, product, cancel, act)

///购物车dialog弹框
fun createCartDialog(activity: Activity
                     , firstItem: String, secondItem: String
                     , firstOnClick: View.OnClickListener? = null
                     , secondOnClick: View.OnClickListener? = null) {
    // Two-option menu. Each option runs its listener, then dismisses.
    val view = LayoutInflater.from(activity).inflate(R.layout.dialog_cart_item, null)
    val dialog = AlertDialog.Builder(activity).setView(view)
                .create()
    setCustomDialogAttributes(dialog).setWindowAnimations(R.style.PubDialogStyle_Scale_Alpha)

    val tv1 = view.findViewById<TextView>(R.id.dialog_first)
    val tv2 = view.findViewById<TextView>(R.id.dialog_second)
    val line = view.findViewById<TextView>(R.id.dialog_line)
    // An empty label hides that option and the divider between the two. If both are empty, nothing
    // can be tapped and the dialog stays open.
    if (firstItem.isEmpty()) {
        tv1.visibility = View.GONE
        line.visibility = View.GONE
    }
    if (secondItem.isEmpty()) {
        tv2.visibility = View.GONE
        line.visibility = View.GONE
    }
    tv1.text = firstItem
    tv1.setOnClickListener {
        firstOnClick?.onClick(it)
        dialog.dismiss()
    }
    tv2.text = secondItem
    tv2.setOnClickListener {
        secondOnClick?.onClick(it)
        dialog.dismiss()
    }

    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

///底部滚轮dialog选择
fun createWheelDialog(activity: Activity
                      , data: Array<String>, click: OnWheelClickedListener
                      , index: Int = 0, visibleItems: Int = 5
                      , drawShadows: Boolean = true) {
    var current = 0
    // current mirrors the wheel's selection. The change listener updates it while scrolling, and
    // OK reports it.
    val view = LayoutInflater.from(activity).inflate(R.layout.dialog_filter_select, null)
    val dialog = AlertDialog.Builder(activity).setView(view)
                .create()
    setBottomDialogAttributes(dialog)

    view.findViewById<TextView>(R.id.cancel).setOnClickListener { dialog.dismiss() }
    view.findViewById<TextView>(R.id.ok).setOnClickListener {
        dialog.dismiss()
        // OK reports with a null wheel. An item tap reports with the wheel itself, so the listener
        // can tell the two paths apart.
        click.onItemClicked(null, current)
    }

    val wheel = view.findViewById<WheelView>(R.id.wheel)
    val adapter = ArrayWheelAdapter(activity, data)
    adapter.setTextColor(Color.parseColor("#E61E10"))
    wheel.viewAdapter = adapter
    wheel.currentItem = index
    // The value is read back from the wheel instead of copied from index, so OK reports whatever
    // item the wheel settled on.
    current = wheel.currentItem
    wheel.visibleItems = visibleItems
    wheel.setDrawShadows(drawShadows)
    wheel.isCyclic = false
    // Tapping an item selects and confirms in one step: the dialog closes and the listener gets
    // that item's index.
    wheel.addClickingListener(OnWheelClickedListener { wheelView, itemIndex ->
        current = itemIndex
        dialog.dismiss()
        click.onItemClicked(wheelView, current)
    })
    wheel.addChangingListener(OnWheelChangedListener { _, _, newValue -> current = newValue })

    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

///退货底部滚轮dialog选择
fun createReturnWheelDialog(activity: Activity
                            , data: Array<String>, click: OnWheelClickedListener
                            , index: Int = 0, title: String = "请选择", visibleItemDefault: Int = 5
                            , drawShadows: Boolean = true) {
    var current = 0
    // Bottom wheel with a title. Its height and starting item adapt to the list size.
    val view = LayoutInflater.from(activity).inflate(R.layout.dialog_wheel_return_select, null)
    val dialog = AlertDialog.Builder(activity).setView(view)
                .create()
    setBottomDialogAttributes(dialog)

    view.findViewById<TextView>(R.id.title).text = title
    val wheel = view.findViewById<WheelView>(R.id.wheel)
    val adapter = ArrayWheelAdapter(activity, data)
    adapter.setTextColor(Color.parseColor("#E61E10"))
    wheel.viewAdapter = adapter
    // stopScrolling is called when the list is shorter than the visible count.
    if (data.size < visibleItemDefault) {
        wheel.stopScrolling()
    }
    // The number of visible rows is the list size, clamped to at least 3 and at most
    // visibleItemDefault. With a default of 5: 2 items give 3 rows, 4 items give 4, and 9 items
    // give 5.
    val visibleItems = if (data.size < visibleItemDefault) {
        if (data.size > 3) {
            data.size
        } else {
            3
        }
    } else {
        visibleItemDefault
    }
    current = index
    // An index of 0 is treated as "no choice", and the wheel starts near the middle. 8 items with
    // a default of 5 start at 5/2 = 2, and 4 items start at 2. Item 0 therefore can never be
    // preselected by the caller.
    if (current == 0 && data.isNotEmpty()) {
        current = if (data.size > visibleItemDefault) {
            visibleItemDefault / 2
        } else {
            data.size / 2
        }
    }
    wheel.currentItem = current
    wheel.visibleItems = visibleItems
    wheel.setDrawShadows(drawShadows)
    wheel.isCyclic = false
    wheel.addClickingListener(OnWheelClickedListener { wheelView, itemIndex ->
        current = itemIndex
        dialog.dismiss()
        click.onItemClicked(wheelView, current)
    })
    wheel.addChangingListener(OnWheelChangedListener { _, _, newValue -> current = newValue })

    view.findViewById<ImageView>(R.id.cancel).setOnClickListener { dialog.dismiss() }
    view.findViewById<TextView>(R.id.ok).setOnClickListener {
        dialog.dismiss()
        // As in createWheelDialog, OK reports with a null wheel and a tap reports with the wheel.
        click.onItemClicked(null, current)
    }

    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

///时间选择dialog弹框
fun createDatePickerDialog(activity: Activity
                                   , title: String
                                   , isMax: Boolean = false, maxDate: String? = ""
                                   , isMin: Boolean = false, minDate: String? = ""
                                   , date: String, dateFormat: String? = "yyyy.MM.dd"
                                   , clickListener: InputClickListener
                                   , cancelListener: InputClickListener? = null) {
    // A null format or limit counts as not given.
    val dateFormat = dateFormat ?: "yyyy.MM.dd"
    // Date picker whose initial date and optional bounds are parsed with dateFormat. The result is
    // sent back formatted with the same pattern.
    val view = LayoutInflater.from(activity).inflate(R.layout.dialog_datepicker, null)
    val datePicker = view.findViewById<DatePicker>(R.id.datePicker)
    val confirm = view.findViewById<TextView>(R.id.dialog_confirm)
    val dateCancel = view.findViewById<TextView>(R.id.date_cancel)
    val dialog: AlertDialog = AlertDialog.Builder(activity).setView(view).setTitle(title).create()
    // This setting is replaced by the false set just before show(), so a touch outside does not
    // close the dialog.
    dialog.setCanceledOnTouchOutside(true)
    dialog.window!!.setWindowAnimations(R.style.PubDialogStyle_Scale_Alpha)

    // A bound is applied only when its flag is true and its text is non-empty. Parsing uses the
    // same pattern as the initial date.
    if (isMax && !maxDate.isNullOrEmpty()) {//设置日历控件区间最大日期
        datePicker.maxDate = parseDate(maxDate, dateFormat).time
    }
    if (isMin && !minDate.isNullOrEmpty()) {//设置日历控件区间最小日期
        datePicker.minDate = parseDate(minDate, dateFormat).time
    }

    // The Calendar month is zero-based, matching what DatePicker.init expects, so no adjustment is
    // needed.
    val calender = parseCalender(date, dateFormat)
    datePicker.init(calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH), null)
    confirm.setOnClickListener {
        dialog.dismiss()
        // getInstance keeps the current time of day. Only the fields named in dateFormat reach the
        // listener, so with the default pattern the time is dropped.
        val selected = Calendar.getInstance()
        selected.set(datePicker.year, datePicker.month, datePicker.dayOfMonth)
        clickListener.onClick(SimpleDateFormat(dateFormat).format(selected.time), dialog)
    }
    dateCancel.setOnClickListener {
        dialog.dismiss()
        // Cancel uses the two-string overload with empty strings, not the (text, dialog) form that
        // confirm uses.
        cancelListener?.onClick("", "")
    }
    // The cancel button is shown only when a cancel listener exists, so without one the dialog
    // closes only through confirm.
    if (cancelListener != null) {
        dateCancel.visibility = View.VISIBLE
    } else {
        dateCancel.visibility = View.GONE
    }

    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

///订单说明输入dialog弹框
fun createOrderDesDialog(activity: Activity
                         , title: String = "温馨提示", input: String
                         , cancel: View.OnClickListener? = null
                         , confirm: InputClickListener? = null
                         , isInputTpreNum: Boolean = false
                         , isPassword: Boolean = false//是否是密码输入框
) {
    // Text-entry dialog with three possible fields. Confirm, whether by button or by Enter, passes
    // the text and then dismisses here.
    val view = LayoutInflater.from(activity).inflate(R.layout.dialog_order_descripsion, null)
    val dialog = AlertDialog.Builder(activity).setView(view)
                .create()
    setCustomDialogAttributes(dialog).setWindowAnimations(R.style.PubDialogStyle_Scale_Alpha)
    val rl = view.findViewById<RelativeLayout>(R.id.dialog_rl)
    val rl1 = view.findViewById<RelativeLayout>(R.id.dialog_rl1)
    val tvTitle = view.findViewById<TextView>(R.id.dialog_title)

    // isInputTpreNum shows the second container and picks the password field or the plain one
    // inside it. Otherwise the first container's field is used. All three are EditTexts, which the
    // later cast relies on.
    val content: TextView = if (isInputTpreNum) {
        rl1.visibility = View.VISIBLE
        if (isPassword) {
            view.findViewById<EditText>(R.id.dialog_input2)
        } else {
            view.findViewById<EditText>(R.id.dialog_input1)
        }.apply {
            this.visibility = View.VISIBLE
        }
    } else {
        rl.visibility = View.VISIBLE
        view.findViewById<EditText>(R.id.dialog_input)
    }

    tvTitle.text = title
    content.text = input
    (content as EditText).setSelection(input.length)

    // Unlike createInputDialog, this dialog dismisses itself after calling the listener. Only the
    // key-up Enter event confirms.
    content.setOnKeyListener { _, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
            confirm?.onClick(content.text.toString(), dialog)
            dialog.dismiss()
            true
        } else {
            false
        }
    }

    view.findViewById<TextView>(R.id.dialog_cancel).setOnClickListener {
        cancel?.onClick(it)
        dialog.dismiss()
    }
    view.findViewById<TextView>(R.id.dialog_confirm).setOnClickListener {
        confirm?.onClick(content.text.toString(), dialog)
        dialog.dismiss()
    }
    // No setCanceledOnTouchOutside call is made, so the dialog keeps its default outside-touch
    // behaviour.
    dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    dialog.show()
}

///错误信息dialog提示，title显示为错误信息（无图片）
fun createMsgDialog1(context: Context, title: String, content: String, isShowCancel: Boolean = true
                     , click1Content: String? = "取消", click2Content: String? = "确定"
                     , cancel: View.OnClickListener? = null, confirm: View.OnClickListener? = null): Dialog {
    // Message dialog with optional cancel. It returns the shown dialog so callers can dismiss it
    // themselves.
    val interval = LayoutInflater.from(context)
    val view: View = interval.inflate(R.layout.dialog_title_content, null)
    val dialog = AlertDialog.Builder(context).setView(view).create()
    setCustomDialogAttributes(dialog).setWindowAnimations(R.style.PubDialogStyle_Scale_Alpha)
    val tvTitle = view.findViewById<TextView>(R.id.dialog_title)
    tvTitle.text = title
    val tvContent = view.findViewById<TextView>(R.id.dialog_content)
    tvContent.text = content

    //取消按钮
    val tv1 = view.findViewById<TextView>(R.id.click1)
    // A null or empty label keeps the layout's default button text.
    if (!click1Content.isNullOrEmpty()) {
        tv1.text = click1Content
    }
    // When hidden, the cancel button gets no listener. The confirm button then is the only way
    // out.
    if (!isShowCancel) {
        tv1.visibility = View.GONE
    } else {
        tv1.setOnClickListener {
            cancel?.onClick(it)
            dialog.dismiss()
        }
    }

    //确定按钮
    val tv2 = view.findViewById<TextView>(R.id.click2)
    if (!click2Content.isNullOrEmpty()) {
        tv2.text = click2Content
    }
    tv2.setOnClickListener {
        confirm?.onClick(it)
        dialog.dismiss()
    }

    // Both buttons dismiss after their callbacks, and a touch outside does not close the dialog.
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
    return dialog
}

///退出登录提示弹框
fun createLogoutMsgDialog(context: Context): Dialog {
    val inFlater = LayoutInflater.from(context)
    val view: View = inFlater.inflate(R.layout.dialog_logout_msg, null)
    val dialog = AlertDialog.Builder(context).setView(view).create()
    setCustomDialogAttributes(dialog).setWindowAnimations(R.style.PubDialogStyle_Scale_Alpha)

    // The single button, with id ok, only dismisses, and the dialog is returned already shown.
    val cancel = view.findViewById<TextView>(R.id.ok)
    cancel.setOnClickListener { dialog.dismiss() }

    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
    return dialog
}

///纯文字展示提示
fun createOrderOptionDialog(activity: Activity
                            , title: String = "温馨提示", input: String
                            , cancel: View.OnClickListener? = null
                            , confirm: InputClickListener? = null) {
    // Read-only text dialog. The right button only closes it, and a left button appears when a
    // cancel listener is given.
    val view = LayoutInflater.from(activity).inflate(R.layout.dialog_order_option_descripsion, null)
    val dialog = AlertDialog.Builder(activity).setView(view)
                .create()
    setCustomDialogAttributes(dialog).setWindowAnimations(R.style.PubDialogStyle_Scale_Alpha)

    val content = view.findViewById<TextView>(R.id.dialog_tv)
    // The height is capped at 900 px and a scrolling movement method is set, so long text scrolls
    // inside the view and the dialog keeps a bounded height.
    content.maxHeight = 900
    content.movementMethod = ScrollingMovementMethod.getInstance()
    content.text = input
    val cancelTV = view.findViewById<TextView>(R.id.dialog_cancel)
    val line: ImageView = view.findViewById(R.id.dialog_confirm_iv_fenge)
    cancelTV.setOnClickListener {
        cancel?.onClick(it)
        dialog.dismiss()
    }
    // Without a cancel listener, the cancel button and its separator image are hidden.
    if (cancel == null) {
        cancelTV.visibility = View.GONE
        line.visibility = View.GONE
    }
    view.findViewById<TextView>(R.id.dialog_confirm).setOnClickListener { dialog.dismiss() }
    dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

///提示dialog
fun createHintDialog(activity: Activity
                     , title: String? = null, msg: String
                     , dismissListener: DialogInterface.OnDismissListener? = null) {
    val view = LayoutInflater.from(activity).inflate(R.layout.dialog_hint, null)
    val dialog = AlertDialog.Builder(activity).setView(view).create()
    setCustomDialogAttributes(dialog).setWindowAnimations(R.style.PubDialogStyle_Scale_Alpha)
    // An empty or null title keeps the layout's default title.
    if (!title.isNullOrEmpty()) {
        val dialogTitle = view.findViewById<TextView>(R.id.dialog_title)
        dialogTitle.text = title
    }
    val dialogContent = view.findViewById<TextView>(R.id.dialog_content)
    dialogContent.text = msg
    val cancel = view.findViewById<ImageView>(R.id.dialog_cancel)
    cancel.setOnClickListener { dialog.dismiss() }
    // The dismiss listener runs on every dismissal, including the close image.
    dialog.setOnDismissListener(dismissListener)
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

///首页广告dialog
fun createHomeDialog(activity: Activity, url: String
                     , confirm: InputClickListener? = null): Dialog {
    // Image dialog sized to the screen. Tapping the image and closing both dismiss, and the
    // listener tells them apart by the first argument.
    val view = LayoutInflater.from(activity).inflate(R.layout.dialog_home, null)
    val dialog = AlertDialog.Builder(activity).setView(view).create()
    setCustomDialogAttributes(dialog).setWindowAnimations(R.style.PubDialogStyle_Scale_Alpha)
    val dialogContent = view.findViewById<ImageView>(R.id.home_dialog)
    // The target width is computed with integer division first. A 1080 px screen gives 1080 / 5 *
    // 4 = 864.
    PUBLIC_IMAGE_LOADER.recalculateWidthAndHeight(activity, dialogContent, url
            , true, retScreenWidthPx() / 5 * 4)
    // The image tap sends DIALOG_CONFIRM, while the close button sends an empty string. Both pass
    // the dialog.
    dialogContent.setOnClickListener {
        dialog.dismiss()
        confirm?.onClick(DIALOG_CONFIRM, dialog)
    }
    val cancel = view.findViewById<ImageView>(R.id.dialog_cancel)
    cancel.setOnClickListener {
        dialog.dismiss()
        confirm?.onClick("", dialog)
    }
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
    return dialog
}

///查看物流
fun createTransprotDialog(context: Context, title: String, content: String
                          , maps: Map<String, Any>? = null) {
    // Shows a title, an optional text block and one row per map entry, in the map's iteration
    // order.
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_transprot_descripsion, null)
    val dialog = AlertDialog.Builder(context).setView(view).create()
    setCustomDialogAttributes(dialog).setWindowAnimations(R.style.PubDialogStyle_Scale_Alpha)
    val tvTitle = view.findViewById<TextView>(R.id.dialog_title)
    tvTitle.text = title
    val tvContent = view.findViewById<TextView>(R.id.dialog_content)
    val llContainer = view.findViewById<LinearLayout>(R.id.dialog_container)
    tvContent.text = content
    // Empty or null content hides the text block instead of leaving a blank line.
    if (TextUtils.isEmpty(content)) {
        tvContent.visibility = View.GONE
    } else {
        tvContent.visibility = View.VISIBLE
    }
    // The container is cleared before rows are added. A null or empty map hides it.
    if (maps != null && maps.isNotEmpty()) {
        llContainer.removeAllViews()
        llContainer.visibility = View.VISIBLE
        val iterator = maps.iterator()
        while (iterator.hasNext()) {
            val (mapKey, mapValue) = iterator.next()
            // Null values show as empty text.
            val value = mapValue?.toString() ?: ""
            val view = TransprotView(context, mapKey, value)
            llContainer.addView(view)
        }
    } else {
        llContainer.visibility = View.GONE
    }
    view.findViewById<ImageView>(R.id.dialog_cancel).setOnClickListener { dialog.dismiss() }
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

fun createReturnAmountDialog(context: Context, realReturnAmount: String, totalReturnAmount: String, giftDeductAmount: String, packingFeeDeductAmount: String, otherDeductAmount: String, otherDeductExplain: String) {
    // Read-only breakdown of a return refund. Each amount is shown through formatMoney with a
    // fixed label.
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_return_amount_info, null)
    val dialog = AlertDialog.Builder(context).setView(view).create()
    setCustomDialogAttributes(dialog).setWindowAnimations(R.style.PubDialogStyle_Scale_Alpha)

    val return_real_amount = view.findViewById<TextView>(R.id.return_real_amount)
    val return_apply_amount = view.findViewById<TextView>(R.id.return_apply_amount)
    val return_gift_amount = view.findViewById<TextView>(R.id.return_gift_amount)
    val return_pack_amount = view.findViewById<TextView>(R.id.return_pack_amount)
    val return_other_amount = view.findViewById<TextView>(R.id.return_other_amount)
    val return_other_amount_description = view.findViewById<TextView>(R.id.return_other_amount_description)

    if (otherDeductAmount.isNotEmpty() && otherDeductAmount.toDouble() > 0) {
        return_other_amount_description.visibility = View.VISIBLE
        return_other_amount_description.text = "其他扣除金额说明：${otherDeductExplain}"
    } else {
        return_other_amount_description.visibility = View.GONE
    }

    return_real_amount.text = "退款金额：${formatMoney(context, realReturnAmount)}"
    return_apply_amount.text = "申请退款金额：${formatMoney(context, totalReturnAmount)}"
    return_gift_amount.text = "赠品扣除金额：${formatMoney(context, giftDeductAmount)}"
    return_pack_amount.text = "打包费扣除金额：${formatMoney(context, packingFeeDeductAmount)}"
    return_other_amount.text = "其他扣除金额：${formatMoney(context, otherDeductAmount)}"

    view.findViewById<ImageView>(R.id.dialog_cancel).setOnClickListener { dialog.dismiss() }

    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

fun createCouponsDialog(activity: Context, coupon: CouponBean, isUnused: Boolean) {
    // Shows one coupon's kind, value, validity range and description.
    val view = LayoutInflater.from(activity).inflate(R.layout.dialog_coupon, null)
    val dialog = AlertDialog.Builder(activity).setView(view).create()
    setCustomDialogAttributes(dialog).setWindowAnimations(R.style.PubDialogStyle_Scale_Alpha)

    val dialog_coupon_detail = view.findViewById<View>(R.id.dialog_coupon_detail_rl) as LinearLayout
    val dialog_coupon_king = view.findViewById<View>(R.id.dialog_coupon_king) as TextView
    val dialog_coupon_price = view.findViewById<View>(R.id.dialog_coupon_price) as TextView
    val dialog_coupon_use_time = view.findViewById<View>(R.id.dialog_coupon_use_time) as TextView
    val dialog_coupon_description = view.findViewById<View>(R.id.dialog_coupon_description) as TextView

    val cancel = view.findViewById<View>(R.id.dialog_coupon_cancel) as RelativeLayout
    cancel.setOnClickListener { dialog.dismiss() }
    // When isUnused is false, the card switches to a different background and every text line
    // turns grey.
    if (!isUnused) {
        val color = activity.resources.getColor(R.color.customer_gray)
        dialog_coupon_detail.setBackgroundResource(R.drawable.layer_dialog_hint_bg)
        dialog_coupon_king.setTextColor(color)
        dialog_coupon_price.setTextColor(color)
        dialog_coupon_use_time.setTextColor(color)
        dialog_coupon_description.setTextColor(color)
    }
    dialog_coupon_king.text = activity.getString(R.string.dialog_coupon_kind) + coupon.categoryName
    dialog_coupon_price.text = activity.getString(R.string.dialog_coupon_price) + formatMoney(activity, coupon.value)
    dialog_coupon_use_time.text = activity.getString(R.string.dialog_coupon_use_time) + coupon.begDate + "至" + coupon.endDate
    dialog_coupon_description.text = coupon.description
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

///分享底部一张图片dialog
fun createShareOneBitmapDialog(context: Context, mainUrl: String, path: String) {
    // Image-share dialog. Both share buttons and the close button only dismiss.
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_share_image_one, null)
    val dialog = AlertDialog.Builder(context).setView(view).create()
    setBottomDialogAttributes(dialog)

    val close = view.findViewById<ImageView>(R.id.dialog_close)
    close.setOnClickListener { dialog.dismiss() }
    val image = view.findViewById<ImageView>(R.id.dialog_share_img)
    PUBLIC_IMAGE_LOADER.showImage(context, image, mainUrl, -1, PUBLIC_IMAGE_ERROR)

    view.findViewById<ImageView>(R.id.dialog_share_to_wechat).setOnClickListener { dialog.dismiss() }
    view.findViewById<ImageView>(R.id.dialog_share_to_friend).setOnClickListener { dialog.dismiss() }
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

///分享底部多张图片dialog
fun createShareMoreBitmapDialog(context: Context) {
    // Every button here only dismisses.
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_share_image_more, null)
    val dialog = AlertDialog.Builder(context).setView(view).create()
    setBottomDialogAttributes(dialog)

    val close = view.findViewById<ImageView>(R.id.dialog_close)
    close.setOnClickListener { dialog.dismiss() }
    val openWechat = view.findViewById<TextView>(R.id.dialog_open)
    openWechat.setOnClickListener { dialog.dismiss() }
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

///分享底部视频dialog
fun createShareVideoDialog(context: Context) {
    // Every button here only dismisses.
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_share_video, null)
    val dialog = AlertDialog.Builder(context).setView(view).create()
    setBottomDialogAttributes(dialog)

    val close = view.findViewById<ImageView>(R.id.dialog_close)
    close.setOnClickListener { dialog.dismiss() }
    val openWechat = view.findViewById<TextView>(R.id.dialog_open)
    openWechat.setOnClickListener { dialog.dismiss() }
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

///账户充值dialog弹框
fun createRechargeDialog(activity: Activity, availableBalance: BigDecimal, taotalPayAmount: BigDecimal,
                         maxRechargeAmount: String = "20000", riskControlSatusWx: Boolean,
                         riskControlSatusAlipay: Boolean, riskControlSatusXm: Boolean = true,
                         riskControlSatusAlipayMicro: Boolean = true, confirm: InputClickListener? = null) {
    // Payment-method dialog: account balance plus up to four external methods. payType holds the
    // code of the chosen method: "0" balance, "1" weixinSelect, "2" zhifubaoSelect, "3"
    // weixinXmSelect, "4" zhifubaoMiniSelect. mTaotalPayAmount is the amount left for the external
    // method, and both are sent as strings on pay.
    var mTaotalPayAmount = BigDecimal("0")
    val view = LayoutInflater.from(activity).inflate(R.layout.dialog_recharge, null)
    val dialog = AlertDialog.Builder(activity).setView(view).create()
    setBottomDialogAttributes(dialog)

    val available_con = view.findViewById<TextView>(R.id.recharge_available_balance)//可用余额
    val payBtn = view.findViewById<Button>(R.id.pay_btn)
    val balance = view.findViewById<VelveVoImageState>(R.id.amount_select)
    val weixinSelect = view.findViewById<VelveVoImageState>(R.id.weixin_select)
    val weixinXmSelect = view.findViewById<VelveVoImageState>(R.id.weixin_xm_select)
    val zhifubaoSelect = view.findViewById<VelveVoImageState>(R.id.zhifubao_select)
    val zhifubaoMiniSelect = view.findViewById<VelveVoImageState>(R.id.zhifubao_mini_select)
    dialog.window!!.setWindowAnimations(R.style.PubDialogStyle_Scale_Alpha)

    //是否显示微信支付
    if (!riskControlSatusWx) {
        view.findViewById<ConstraintLayout>(R.id.rl_recharge_wechat).visibility = View.GONE
    }
    //是否显示微信信誉购支付
    if (!riskControlSatusXm) {
        view.findViewById<ConstraintLayout>(R.id.rl_recharge_wechat_xm).visibility = View.GONE
    }
    //是否显示支付宝
    if (!riskControlSatusAlipay) {
        view.findViewById<ConstraintLayout>(R.id.rl_recharge_ali).visibility = View.GONE
    }
    //是否显示支付宝信誉购
    if (!riskControlSatusAlipayMicro) {
        view.findViewById<ConstraintLayout>(R.id.rl_recharge_ali_mini).visibility = View.GONE
    }

    // A balance of 0 or less disables and unchecks the balance option and greys its texts.
    if (availableBalance.toString().toFloat() <= 0) {//账户可用余额小于等于0
        balance.setNoCheckedDrawable(R.mipmap.pay_un_select)
        balance.isCheck = false
        balance.isEnabled = false
        view.findViewById<ImageView>(R.id.amount_pay).setImageResource(R.mipmap.amount_pay_default)
        available_con.setTextColor(activity.resources.getColor(R.color.tv_text_9))
        view.findViewById<TextView>(R.id.amount_desc).setTextColor(activity.resources.getColor(R.color.tv_text_9))
        view.findViewById<TextView>(R.id.amount_title).setTextColor(activity.resources.getColor(R.color.tv_text_9))
        view.findViewById<TextView>(R.id.recharge_available_balance).setTextColor(activity.resources.getColor(R.color.tv_text_9))
    }

    ///初始化支付方式为账户余额支付（全额），余额不足，支付方式设置为微信
    var isAmountEnough = false
    var payType = ""

    // Amounts are compared as Float. For example, a balance of 100 and a total of 50 count as
    // enough.
    if (availableBalance.toString().toFloat() >= taotalPayAmount.toString().toFloat()) {
        isAmountEnough = true
        // Above maxRechargeAmount with enough balance, every external option is disabled and
        // greyed. Balance stays checked and cannot be changed. For example, a total of 25000 and a
        // balance of 30000 with the default limit of 20000 allow balance only.
        if (taotalPayAmount.toString().toFloat() > maxRechargeAmount.toFloat()) {//当单笔支付金额大于maxRechargeAmount，则只能选择账户余额支付
            balance.isCheck = true
            balance.isEnabled = false
            weixinSelect.isCheck = false
            weixinSelect.isEnabled = false
            view.findViewById<ImageView>(R.id.weixin_pay).setImageResource(R.mipmap.weixin_pay_default)
            view.findViewById<TextView>(R.id.weixin_desc).setTextColor(activity.resources.getColor(R.color.tv_text_9))

            weixinXmSelect.isCheck = false
            weixinXmSelect.isEnabled = false
            view.findViewById<ImageView>(R.id.weixin_xm_pay).setImageResource(R.mipmap.weixin_pay_default)
            view.findViewById<TextView>(R.id.weixin_xm_desc).setTextColor(activity.resources.getColor(R.color.tv_text_9))

            zhifubaoSelect.isCheck = false
            zhifubaoSelect.isEnabled = false
            view.findViewById<ImageView>(R.id.zhifubao_pay).setImageResource(R.mipmap.zhifubao_pay_default)
            view.findViewById<TextView>(R.id.zhifubao_desc).setTextColor(activity.resources.getColor(R.color.tv_text_9))

            zhifubaoMiniSelect.isCheck = false
            zhifubaoMiniSelect.isEnabled = false
            view.findViewById<ImageView>(R.id.zhifubao_mini_pay).setImageResource(R.mipmap.zhifubao_pay_default)
            view.findViewById<TextView>(R.id.zhifubao_mini_desc).setTextColor(activity.resources.getColor(R.color.tv_text_9))
        }
        payType = "0"//余额支付
        mTaotalPayAmount = taotalPayAmount
        // Paying fully from balance leaves nothing for an external method, so the button shows
        // 0.00 while mTaotalPayAmount keeps the full total.
        payBtn.text = "确认支付" + formatMoney(activity, "0.00")

    } else {//支付金额大于余额
        isAmountEnough = false

        // With too little balance, the first available external method is preselected, in the
        // order 1, 3, 2, 4. If all four flags are false, "4" is still chosen although its row is
        // hidden.
        if (riskControlSatusWx) {//微信支付
            payType = "1"
            weixinSelect.isCheck = true
        } else if (riskControlSatusXm) {//微信信誉购支付
            payType = "3"
            weixinXmSelect.isCheck = true
        } else if (riskControlSatusAlipay) {//支付宝支付
            payType = "2"
            zhifubaoSelect.isCheck = true
        } else {//支付宝信誉购支付
            payType = "4"
            zhifubaoMiniSelect.isCheck = true
        }

        // Above the limit with too little balance, balance is forced on, so an external method can
        // only cover the rest. For example, a balance of 1000 and a total of 25000 leave 24000.
        if (taotalPayAmount.toString().toFloat() > maxRechargeAmount.toFloat()) {//当单笔支付金额大于maxRechargeAmount，则选中账户余额支付
            balance.isCheck = true
            balance.isEnabled = false
        }
        // The remainder assumes the balance is used in full. For example, a balance of 30 and a
        // total of 50 leave 20.
        mTaotalPayAmount = taotalPayAmount.subtract(availableBalance)
        payBtn.text = "确认支付" + formatMoney(activity, mTaotalPayAmount.toString())
    }
    available_con.text = formatMoney(activity, availableBalance.toString())

    // With enough balance, checking balance makes it the only choice, with nothing due. With too
    // little balance, toggling balance only swaps the amount due between the remainder and the
    // full total, and payType keeps the external method.
    balance.setListener(VelveVoImageState.OnCheckedChangeListener {
        if (isAmountEnough) {
            if (it) {
                payType = "0"
                checkWechatAndAliSingleSelect(balance, weixinSelect, weixinXmSelect, zhifubaoSelect, zhifubaoMiniSelect)
                mTaotalPayAmount = taotalPayAmount
                showPayText(activity, BigDecimal("0.00"), payBtn)
            }
        } else {
            // For example, a balance of 30 and a total of 50 give 20 when checked and 50 when
            // unchecked.
            mTaotalPayAmount = if (it) taotalPayAmount.subtract(availableBalance) else taotalPayAmount
            showPayText(activity, mTaotalPayAmount, payBtn)
        }
    })
    // Each external option has the same pattern. With enough balance, it becomes the only choice
    // and the full total is due. With too little balance, it clears only the other external
    // options, so balance can stay combined with it. Unchecking an option leaves payType
    // unchanged.
    weixinSelect.setListener(VelveVoImageState.OnCheckedChangeListener {
        if (it) {
            payType = "1"
            if (isAmountEnough) {
                checkWechatAndAliSingleSelect(weixinSelect, balance, weixinXmSelect, zhifubaoSelect, zhifubaoMiniSelect)
                mTaotalPayAmount = taotalPayAmount
                showPayText(activity, mTaotalPayAmount, payBtn)
            } else {
                // Balance is left alone here, so the amount set by the balance listener still
                // applies.
                weixinXmSelect.isCheck = false
                zhifubaoSelect.isCheck = false
                zhifubaoMiniSelect.isCheck = false
            }
        }
    })
    weixinXmSelect.setListener(VelveVoImageState.OnCheckedChangeListener {
        if (it) {
            payType = "3"
            if (isAmountEnough) {
                checkWechatAndAliSingleSelect(weixinXmSelect, balance, weixinSelect, zhifubaoSelect, zhifubaoMiniSelect)
                mTaotalPayAmount = taotalPayAmount
                showPayText(activity, mTaotalPayAmount, payBtn)
            } else {
                weixinSelect.isCheck = false
                zhifubaoSelect.isCheck = false
                zhifubaoMiniSelect.isCheck = false
            }
        }
    })
    zhifubaoSelect.setListener(VelveVoImageState.OnCheckedChangeListener {
        if (it) {
            payType = "2"
            if (isAmountEnough) {
                checkWechatAndAliSingleSelect(zhifubaoSelect, balance, weixinSelect, weixinXmSelect, zhifubaoMiniSelect)
                mTaotalPayAmount = taotalPayAmount
                showPayText(activity, mTaotalPayAmount, payBtn)
            } else {
                weixinSelect.isCheck = false
                weixinXmSelect.isCheck = false
                zhifubaoMiniSelect.isCheck = false
            }
        }
    })
    zhifubaoMiniSelect.setListener(VelveVoImageState.OnCheckedChangeListener {
        if (it) {
            payType = "4"
            if (isAmountEnough) {
                checkWechatAndAliSingleSelect(zhifubaoMiniSelect, balance, weixinSelect, weixinXmSelect, zhifubaoSelect)
                mTaotalPayAmount = taotalPayAmount
                showPayText(activity, mTaotalPayAmount, payBtn)
            } else {
                weixinSelect.isCheck = false
                weixinXmSelect.isCheck = false
                zhifubaoSelect.isCheck = false
            }
        }
    })

    view.findViewById<ImageView>(R.id.dialog_close).setOnClickListener { dialog.dismiss() }
    // The dialog closes before the listener gets payType and the amount due.
    payBtn.setOnClickListener {
        dialog.dismiss()
        confirm?.onClick(payType, mTaotalPayAmount.toString())
    }
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

///确认支付金额变化
fun showPayText(activity: Activity, payAmout: BigDecimal, commit: Button) {
    // Shares the "confirm payment" label and money formatting used when the recharge dialog first
    // opens.
    commit.text = "确认支付" + formatMoney(activity, payAmout.toString())
}

///选中微信或支付宝，其它都设置为闭合状态
fun checkWechatAndAliSingleSelect(select: VelveVoImageState?, unSelect1: VelveVoImageState?, unSelect2: VelveVoImageState?, unSelect3: VelveVoImageState?, unSelect4: VelveVoImageState?) {
    // Every argument is non-null asserted, so a missing view throws here. The selected view is
    // checked last, since callers also pass it among the ones to clear.
    unSelect1!!.isCheck = false
    unSelect2!!.isCheck = false
    unSelect3!!.isCheck = false
    unSelect4!!.isCheck = false
    select!!.isCheck = true
}

///选中微信或支付宝或微信信誉购支付宝信誉购，其它都设置为闭合状态
fun checkSingleSelect(select: VelveVoImageState?, unSelect1: VelveVoImageState?, unSelect2: VelveVoImageState?, unSelect3: VelveVoImageState?, unSelect4: VelveVoImageState?, unSelect5: VelveVoImageState?) {
    // Same rule as checkWechatAndAliSingleSelect, for five others. Every argument is non-null
    // asserted, and the chosen view also gets the selected drawable before it is checked.
    unSelect1!!.isCheck = false
    unSelect2!!.isCheck = false
    unSelect3!!.isCheck = false
    unSelect4!!.isCheck = false
    unSelect5!!.isCheck = false
    select!!.setCheckedDrawable(R.mipmap.pay_select)
    select.isCheck = true
}

///前往充值选择微信或支付宝dialog弹框
fun createGoRechargeDialog(activity: Activity, availableBalance: BigDecimal, taotalPayAmount: BigDecimal, maxRechargeAmount: String = "20000"
                           , confirm: InputClickListener? = null) {
    // Prompt to top up the account. The amount shown and sent is the total minus the balance; for
    // example, a balance of 300 and a total of 1000 give 700.
    val view = LayoutInflater.from(activity).inflate(R.layout.dialog_go_recharge, null)
    val dialog = AlertDialog.Builder(activity).setView(view).create()
    setCustomDialogAttributes(dialog).setWindowAnimations(R.style.PubDialogStyle_Scale_Alpha)

    val available_balance = view.findViewById<TextView>(R.id.available_balance)//账户可用余额
    val taotal_pay_amount = view.findViewById<TextView>(R.id.taotal_pay_amount)//订单总金额
    val pay_amount = view.findViewById<TextView>(R.id.pay_amount)//支付金额
    val recharge_content = view.findViewById<TextView>(R.id.recharge_content)//前往充值提示语
    val commitBtn = view.findViewById<Button>(R.id.pay_btn)

    val mTaotalPayAmount = taotalPayAmount.subtract(availableBalance)
    val html = "<font>因微信和支付宝政策限制，当单笔支付金额大于</font><font>$maxRechargeAmount" +
            "</font><font>元时，可能出现支付失败的情况。请先充值到您的资金账户。充值成功后，再进行订货。</font>"
    val spannedHtml = Html.fromHtml(html)
    pay_amount.text = formatMoney(activity, mTaotalPayAmount.toString())
    taotal_pay_amount.text = "订单总金额：" + formatMoney(activity, taotalPayAmount.toString())
    available_balance.text = "账户可用余额：" + formatMoney(activity, availableBalance.toString())
    // toString on the parsed HTML drops its formatting, leaving plain text with maxRechargeAmount
    // inserted.
    recharge_content.text = spannedHtml.toString()
    commitBtn.setOnClickListener {
        dialog.dismiss()
        confirm?.onClick(DIALOG_CONFIRM, mTaotalPayAmount.toString())
    }
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

///支付等待弹框
fun createPayWaitDialog(activity: Activity, animRes: Int = 0, confirm: InputClickListener? = null): Dialog {
    // Builds a non-cancellable waiting dialog with a running animation and returns it without
    // showing it, so the caller decides when to show and dismiss it.
    val view = LayoutInflater.from(activity).inflate(R.layout.pay_wait_dialog, null)
    val networkImageView = view.findViewById<ImageView>(R.id.iv_dialog_network)
    networkImageView.setBackgroundResource(PUBLIC_NETWORK_ANIM_RES)
    // The cast requires PUBLIC_NETWORK_ANIM_RES to be an animation drawable, and fails otherwise.
    val anim = networkImageView.background as AnimationDrawable
    anim.start()
    val dialog = AlertDialog.Builder(activity).setView(view).create()
    // Back and outside touches are both blocked, so only code can close this dialog.
    dialog.setCancelable(false)
    dialog.setCanceledOnTouchOutside(false)
    setCustomDialogAttributes(dialog)
    return dialog
}

///取消订单弹框
fun createOrderCancelDialog(activity: Activity, confirm: InputClickListener? = null) {
    // Single-choice cancel-reason dialog. Commit sends the chosen code "1" to "5", or an empty
    // string if none is selected.
    val view = LayoutInflater.from(activity).inflate(R.layout.dialog_order_cancel, null)
    val dialog = AlertDialog.Builder(activity).setView(view).create()
    // Uses the full-width, bottom-anchored window.
    setDialogAttributes(dialog).setWindowAnimations(R.style.PubDialogStyle_Scale_Alpha)

    val cancelResoan1 = view.findViewById<VelveVoImageState>(R.id.order_cancel1)
    val cancelResoan2 = view.findViewById<VelveVoImageState>(R.id.order_cancel2)
    val cancelResoan3 = view.findViewById<VelveVoImageState>(R.id.order_cancel3)
    val cancelResoan4 = view.findViewById<VelveVoImageState>(R.id.order_cancel4)
    val cancelResoan5 = view.findViewById<VelveVoImageState>(R.id.order_cancel5)

    val cancelCommit = view.findViewById<Button>(R.id.cancel_commit)
    val close = view.findViewById<ImageView>(R.id.dialog_close)
    var cancelReson = ""
    // Each reason clears the other four and enables or disables commit, then records its own code.
    // Unchecking it resets the code to empty.
    cancelResoan1.setListener(VelveVoImageState.OnCheckedChangeListener {
        cancelSelect(cancelResoan2, cancelResoan3, cancelResoan4, cancelResoan5, it, cancelCommit, activity)
        cancelReson = if (it) "1" else ""
    })
    cancelResoan2.setListener(VelveVoImageState.OnCheckedChangeListener {
        cancelSelect(cancelResoan1, cancelResoan3, cancelResoan4, cancelResoan5, it, cancelCommit, activity)
        cancelReson = if (it) "2" else ""
    })
    cancelResoan3.setListener(VelveVoImageState.OnCheckedChangeListener {
        cancelSelect(cancelResoan1, cancelResoan2, cancelResoan4, cancelResoan5, it, cancelCommit, activity)
        cancelReson = if (it) "3" else ""
    })
    cancelResoan4.setListener(VelveVoImageState.OnCheckedChangeListener {
        cancelSelect(cancelResoan1, cancelResoan2, cancelResoan3, cancelResoan5, it, cancelCommit, activity)
        cancelReson = if (it) "4" else ""
    })
    cancelResoan5.setListener(VelveVoImageState.OnCheckedChangeListener {
        cancelSelect(cancelResoan1, cancelResoan2, cancelResoan3, cancelResoan4, it, cancelCommit, activity)
        cancelReson = if (it) "5" else ""
    })
    // The listener runs before dismissal and receives the dialog as well.
    cancelCommit.setOnClickListener {
        confirm?.onClick(cancelReson, dialog)
        dialog.dismiss()
    }
    close.setOnClickListener { dialog.dismiss() }

    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

/**
 * Unchecks the four given views and styles commit from the new state: red and enabled when
 * checked, grey and disabled when not.
 */
fun cancelSelect(view1: VelveVoImageState, view2: VelveVoImageState, view3: VelveVoImageState, view4: VelveVoImageState, it: Boolean, cancelCommit: Button, activity: Activity) {
    view1.isCheck = false
    view2.isCheck = false
    view3.isCheck = false
    view4.isCheck = false
    if (it) {
        cancelCommit.setBackgroundColor(activity.resources.getColor(R.color.colorRed))
        cancelCommit.isEnabled = true
    } else {
        cancelCommit.setBackgroundColor(activity.resources.getColor(R.color.customer_gray_1))
        cancelCommit.isEnabled = false
    }
}

///隐私弹框
fun createSecretDialog(context: Context, cancel: View.OnClickListener? = null
                       , confirm: View.OnClickListener? = null): Dialog {
    // Consent dialog. Reject and agree each run their listener, then dismiss, and the dialog is
    // returned already shown.
    val inFlater = LayoutInflater.from(context)
    val view: View = inFlater.inflate(R.layout.dialog_secret, null)
    val dialog = AlertDialog.Builder(context).setView(view).create()
    setCustomDialogAttributes(dialog).setWindowAnimations(R.style.PubDialogStyle_Scale_Alpha)

    val dialogContent = view.findViewById<TextView>(R.id.dialog_content)
    // The content text goes through setSpannableString with the string resource.
    setSpannableString(context, dialogContent, context.getString(R.string.dialog_secret_content))

    val reject = view.findViewById<TextView>(R.id.secret_reject)
    val dialogPolicy = view.findViewById<TextView>(R.id.dialog_policy)
    val dialogServiceAgreement = view.findViewById<TextView>(R.id.dialog_service_agreement)
    dialogPolicy.setOnClickListener { }
    dialogServiceAgreement.setOnClickListener { }
    reject.setOnClickListener {
        cancel?.onClick(it)
        dialog.dismiss()
    }
    val agree = view.findViewById<TextView>(R.id.secret_agree)
    agree.setOnClickListener {
        confirm?.onClick(it)
        dialog.dismiss()
    }
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
    return dialog
}

///再次隐私弹框
fun createSecretAnotherDialog(context: Context, cancel: View.OnClickListener? = null
                              , confirm: View.OnClickListener? = null): Dialog {
    // Same reject/agree wiring as createSecretDialog, without the content text and links.
    val inFlater = LayoutInflater.from(context)
    val view: View = inFlater.inflate(R.layout.dialog_secret_another, null)
    val dialog = AlertDialog.Builder(context).setView(view).create()
    setCustomDialogAttributes(dialog).setWindowAnimations(R.style.PubDialogStyle_Scale_Alpha)

    val reject = view.findViewById<TextView>(R.id.secret_reject)
    reject.setOnClickListener {
        cancel?.onClick(it)
        dialog.dismiss()
    }
    val agree = view.findViewById<TextView>(R.id.secret_agree)
    agree.setOnClickListener {
        confirm?.onClick(it)
        dialog.dismiss()
    }
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
    return dialog
}

///物流反馈弹框
fun createTransportDialog(activity: Activity, traceBean: MineTraceBean, isExsitTransPort: Boolean): Dialog {
    // Tracking dialog. It either lists the receive address followed by each trace step, or shows a
    // single message when isExsitTransPort is false.
    val view = LayoutInflater.from(activity).inflate(R.layout.dialog_transport, null)
    val dialog = AlertDialog.Builder(activity).setView(view).create()
    // This dialog is full width and centred.
    setDialogAttributes(dialog, false).setWindowAnimations(R.style.PubDialogStyle_Scale_Alpha)

    val container = view.findViewById<LinearLayout>(R.id.dialog_transport_container)
    val sv = view.findViewById<ScrollView>(R.id.trace_scrollview)
    val tvState = view.findViewById<TextView>(R.id.transport_status)
    val tvCompanyCode = view.findViewById<TextView>(R.id.trace_company_code)
    val notExsitConstraintLayout = view.findViewById<ConstraintLayout>(R.id.trace_not_exist_cl)
    val notExsitDescription = view.findViewById<TextView>(R.id.transport_address)
    val notExsitTime = view.findViewById<TextView>(R.id.transport_time)
    if (isExsitTransPort) {
        notExsitConstraintLayout.visibility = View.GONE
        sv.visibility = View.VISIBLE
        tvState.text = traceBean.status
        tvCompanyCode.text = traceBean.logisticsName + "：" + traceBean.logisticsNo

        // This local view shadows the outer one only inside this branch. The close-button lookup
        // after the if/else still uses the dialog's root view.
        var view = LayoutInflater.from(activity).inflate(R.layout.layout_item_trace_first, null)
        val receive_address = view.findViewById<TextView>(R.id.transport_address)
        receive_address.text = traceBean.receiveAddress
        container.addView(view)

        for (index in traceBean.details.indices) {
            val traceDetailBean = traceBean.details[index]
            // Branch order matters: index 0 wins over lastIndex. A single step therefore gets the
            // second-row layout. Three steps get second, centre, last.
            view = when (index) {
                0 -> {
                    LayoutInflater.from(activity).inflate(R.layout.layout_item_trace_second, null)
                }
                traceBean.details.lastIndex -> {
                    LayoutInflater.from(activity).inflate(R.layout.layout_item_trace_last, null)
                }
                else -> {
                    LayoutInflater.from(activity).inflate(R.layout.layout_item_trace_center, null)
                }
            }
            val address = view.findViewById<TextView>(R.id.transport_address)
            val time = view.findViewById<TextView>(R.id.transport_time)
            // With requireAppend, msg is used as a format pattern and code fills its placeholder.
            if (traceDetailBean.requireAppend) {
                address.text = String.format(traceDetailBean.msg, traceDetailBean.code)
            } else {
                address.text = traceDetailBean.msg
            }
            time.text = traceDetailBean.traceTime
            container.addView(view)
        }
    } else {
        // The fallback shows traceBean's own msg and traceTime instead of the details list.
        notExsitConstraintLayout.visibility = View.VISIBLE
        sv.visibility = View.GONE
        tvCompanyCode.visibility = View.GONE
        tvState.text = "暂无物流状态"
        notExsitDescription.text = traceBean.msg
        notExsitTime.text = traceBean.traceTime
    }
    view.findViewById<ImageView>(R.id.dialog_cancel).setOnClickListener { dialog.dismiss() }

    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
    return dialog
}

//优惠信息dialog弹框
fun createPreferentialDialog(context: Context, list: List<PromotionBean>
                             , callback: (PromotionBean) -> Unit = {}) {
    // Lists promotions. Tapping a row closes the dialog and hands that promotion to callback.
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_preferential, null)
    val dialog = AlertDialog.Builder(context).setView(view).create()
    setBottomDialogAttributes(dialog)
    val llPromotion = view.findViewById<LinearLayout>(R.id.ll_promotion_container)
    val close = view.findViewById<ImageView>(R.id.dialog_close)
    close.setOnClickListener { dialog.dismiss() }
    for (item in list) {
        val viewItem = LayoutInflater.from(context).inflate(R.layout.layout_dialog_preferential, null)
        val logo = viewItem.findViewById<ImageView>(R.id.preferential_icon)
        logo.visibility = View.VISIBLE
        // A promotionType of 1 picks the first icon, and every other value picks the second.
        logo.setImageResource(if (item.promotionType == 1) R.mipmap.direct_full_gift else R.mipmap.direct_bug_gift)
        val content = viewItem.findViewById<TextView>(R.id.preferential_content)
        content.text = item.promotionName
        viewItem.setOnClickListener {
            dialog.dismiss()
            callback(item)
        }
        llPromotion.addView(viewItem)
    }
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

fun createMessageCaptachaDialog(activity: Activity, bitmap: Bitmap, oldSn: String
                                , loginPresenter: CustomerPresenter
                                , callback: (String, String, Dialog) -> Unit) {
    // Image-captcha dialog. It keeps the current sn in step with the image shown, and leaves
    // dismissal to callback, which receives the dialog.
    val view = LayoutInflater.from(activity).inflate(R.layout.dialog_send_message_captacha, null)
    val dialog = AlertDialog.Builder(activity).setView(view).create()
    // This dialog is wider than the default, at 0.9 of the screen width.
    setCustomDialogAttributes(dialog, 0.9f).setWindowAnimations(R.style.PubDialogStyle_Scale_Alpha)
    val cancelImg = view.findViewById<ImageView>(R.id.cancle)
    var messageBt = view.findViewById<TextView>(R.id.ok)
    val refresh = view.findViewById<TextView>(R.id.code_refresh)
    var edt = view.findViewById<VelveVoEditText>(R.id.message_code)
    var codeImg = view.findViewById<ImageView>(R.id.message_iv)
    var sn = oldSn

    // The confirm button is enabled only while the field has text.
    edt.editText.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            messageBt.isEnabled = !s.isNullOrEmpty()
        }
    })
    codeImg.setImageBitmap(bitmap)
    cancelImg.setOnClickListener { dialog.dismiss() }
    // A refresh swaps in the new image and sn together, so a later submit pairs the typed code
    // with the image it was read from.
    refresh.setOnClickListener {
        loginPresenter.getImageCaptcha { newBitmap, newSn ->
            codeImg.setImageBitmap(newBitmap)
            sn = newSn
        }
    }
    // The captured sn is read at tap time, so it reflects the most recent refresh.
    messageBt.setOnClickListener {
        callback(edt.editText.text.toString(), sn, dialog)
    }
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

fun createPromotionDialog(context: Context, list: List<PromotionBean>, promotionId: String
                          , confirm: InputClickListener? = null) {
    // Single-choice promotion list that starts from promotionId. Confirm sends DIALOG_CONFIRM and
    // the selected id, which is empty if none is chosen.
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_promotion, null)
    val dialog = AlertDialog.Builder(context).setView(view).create()
    setBottomDialogAttributes(dialog)

    var llPromotion = view.findViewById<LinearLayout>(R.id.ll_promotion_container)
    view.findViewById<ImageView>(R.id.dialog_close).setOnClickListener { dialog.dismiss() }

    var selectPromotionId = promotionId
    //记录每个选项视图，用于单选切换
    val selectViewState = mutableMapOf<String, View>()
    // Views are stored in the map under their position as a string, which the listener compares to
    // find the other rows.
    var count = 0
    for (item in list) {
        val viewItem = LayoutInflater.from(context).inflate(R.layout.layout_dialog_promotion, null)
        val checkState = viewItem.findViewById<VelveVoImageState>(R.id.promotion_select)
        val content = viewItem.findViewById<TextView>(R.id.preferential_content)
        content.text = item.promotionName
        // The preselected row is checked before its listener is attached, so no listener runs for
        // it.
        if (selectPromotionId == item.promotionId)
            checkState.isCheck = true
        // position is captured per row, so each listener refers to its own item instead of the
        // final count.
        val position = count
        checkState.setListener(VelveVoImageState.OnCheckedChangeListener {
            // Checking a row records its id and unchecks every other stored row. Rows added after
            // this one are reached too, since the map is read at tap time.
            if (it) {
                selectPromotionId = list[position].promotionId
                for ((key, itemView) in selectViewState) {
                    if (key != position.toString()) {
                        itemView.findViewById<VelveVoImageState>(R.id.promotion_select).isCheck = false
                    }
                }
            } else if (selectPromotionId == list[position].promotionId) {
                // The id is cleared only if this row still holds the selection, so clearing
                // another row cannot wipe a newer choice.
                selectPromotionId = ""
            }
        })
        llPromotion.addView(viewItem)
        selectViewState.put(count.toString(), viewItem)
        count++
    }
    view.findViewById<Button>(R.id.confirm_bt).setOnClickListener {
        confirm?.onClick(DIALOG_CONFIRM, selectPromotionId)
        dialog.dismiss()
    }
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

//赠品列表弹框
fun createDirPromotionTips(activity: Activity, dataList: List<ProductBean>, isShowGift: Boolean = false
                           , confirm: InputClickListener? = null) {
    // Read-only list of products in a RecyclerView. Confirm closes the dialog, then sends
    // DIALOG_CONFIRM with an empty second string.
    val view = LayoutInflater.from(activity).inflate(R.layout.dialog_direct_promotion_tips, null)
    val dialog = AlertDialog.Builder(activity).setView(view).create()
    val confirmBt = view.findViewById<Button>(R.id.confirm_bt)
    val gift = view.findViewById<TextView>(R.id.gift_tv)
    val recycleView = view.findViewById<RecyclerView>(R.id.rv_promotion_container)
    recycleView.layoutManager = LinearLayoutManager(activity)
    gift.visibility = if (isShowGift) View.VISIBLE else View.GONE
    // The list is shown through an anonymous subclass of DirPromotionTipsAdapter built from
    // dataList.
    val commitAdapter: DirPromotionTipsAdapter = object : DirPromotionTipsAdapter(activity, R.layout.recycler_item_dir_promotion_tips, null, dataList) {}
    recycleView.adapter = commitAdapter
    confirmBt.setOnClickListener {
        dialog.dismiss()
        confirm?.onClick(DIALOG_CONFIRM, "")
    }
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

///检查是否有权限，若没有，弹出dialog提示用户，同意后再执行回调
fun checkPermissionDialog(context: Context, permission: String, content: String, permissionCallBack: () -> Unit) {
    // When the permission is missing, this function shows an explanation and runs the callback
    // only after the user agrees; cancel just closes. It makes no permission request itself. When
    // the permission is granted, the callback runs at once.
    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
        createMsgDialog1(context, "温馨提示", content, click2Content = "同意并继续", confirm = View.OnClickListener { permissionCallBack.invoke() })
    } else {
        //已授权
        permissionCallBack.invoke()
    }
}

fun setDialogAttributes(dialog: Dialog, isShowBottom: Boolean = true): Window {
    // Full-width window anchored at the bottom, or centred when isShowBottom is false.
    // requestFeature must run before the content is set, so callers use this before show().
    val window = dialog.window!!
    window.requestFeature(Window.FEATURE_NO_TITLE)//去掉标题
    window.decorView.setPadding(0, 0, 0, 0)
    val point = android.graphics.Point()
    window.windowManager.defaultDisplay!!.getSize(point)
    val lp: WindowManager.LayoutParams = window.attributes
    // The width is the full display width in pixels, and the height follows the content.
    lp.width = point.x//设置宽度
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT
    window.attributes = lp
    // A transparent background means only the inflated layout's own shape is visible.
    window.setBackgroundDrawableResource(android.R.color.transparent)
    if (isShowBottom) {
        window.setGravity(Gravity.BOTTOM)//设置显示在下方
    } else {
        window.setGravity(Gravity.CENTER)//设置显示在中间
    }
    return window
}

///根据屏幕生成dialog宽度
fun setCustomDialogAttributes(dialog: Dialog, widthRate: Float = 0.8f): Window {
    // Centred window whose width is a fraction of the display. For example, 1080 px at 0.8 gives
    // 864 px. Like setDialogAttributes, it must run before show() because of requestFeature.
    val window = dialog.window!!
    window.requestFeature(Window.FEATURE_NO_TITLE)//去掉标题
    window.decorView.setPadding(0, 0, 0, 0)
    val point = android.graphics.Point()
    window.windowManager.defaultDisplay.getSize(point)
    val lp: WindowManager.LayoutParams = window.attributes
    lp.width = (point.x * widthRate).toInt()
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT
    window.attributes = lp
    window.setBackgroundDrawableResource(android.R.color.transparent)
    return window
}
