/*
 * Lists the attachment files for one order and product, and lets the user download, preview or
 * delete each one on the device. The order and product ids come from the intent in onCreate, and
 * loadData depends on them. doTimeTask attaches the presenter, builds the row adapter over the
 * shared list, wires refresh and reload, then loads. The presenter answers through
 * orderReportSuccess or orderReportFail, which refill or keep that list. Each row works out a
 * local file path and shows itself as downloaded when that file already exists inside the target
 * folder.
 */
package com.erp.ccb.activity.mine.delivery

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.erp.ccb.DeliveryOrderPresenter
import com.velvevo.erp.ccb.DeliveryOrderView
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.NetworkProgressListener
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_APPLICATION
import com.velvevo.pub.util.PUBLIC_DOWNLOAD_PATH
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.deleteFile
import com.erp.ccb.util.updatePicture
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_attachment.*
import java.io.File

/**
 *  Describe：交付单—附件明细
 */

class AttachmentActivity: BaseActivity(), DeliveryOrderView{

    /**
     * Gets this activity as its view in doTimeTask and reports results through the orderReport
     * callbacks.
     */
    private val deliveryOrderPresenter = DeliveryOrderPresenter()
    private var orderId: String = ""
    private var productId: String = ""
    /**
     * Built in doTimeTask over the same list instance, so refilling the list and notifying is
     * enough to redraw rows.
     */
    private lateinit var adapter: CommonAdapter<ProductBean>
    /**
     * Backing data for the adapter, replaced in place on each successful load.
     */
    private val list = ArrayList<ProductBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_attachment)

        toolbarStyle(0, "检测报告", null, null, null, true)

        // The !! throws if the extra is missing, so callers must always pass both ids.
        orderId = intent.getStringExtra("orderId")!!
        productId = intent.getStringExtra("productId")!!


    }


    override fun doTimeTask() {
        super.doTimeTask()

        deliveryOrderPresenter.attachView(this)

        // convert runs on every bind, so the downloaded state, the click handlers and the file
        // path are all recomputed whenever a row is redrawn.
        adapter = object : CommonAdapter<ProductBean>(this, R.layout.recycler_item_order_report, PUBLIC_IMAGE_LOADER, this.list){
            override fun convert(holder: ViewHolder?, t: ProductBean?, position: Int) {
                // Can be null if the layout lacks the view, yet the download callbacks later
                // dereference it with !!.
                val progressBar = holder?.getView(R.id.pb_download) as ProgressBar?
                holder?.setText(R.id.tv_name, t!!.name)
                holder?.setText(R.id.tv_size, t!!.fileSize)
                // Matched case-sensitively, so a type such as "PDF" falls through to the generic
                // icon.
                when (t?.fileType) {
                    "pdf" -> {
                        //pdf文件
                        holder?.setImageResource(R.id.iv_type, R.mipmap.pdfwenjan)
                    }
                    "rar", "zip" -> {
                        //压缩文件
                        holder?.setImageResource(R.id.iv_type, R.mipmap.yasuowenjian)
                    }
                    "jpg", "png", "jpeg", "bmp" -> {
                        //图片文件
                        holder?.setImageResource(R.id.iv_type, R.mipmap.tupianwenjian)
                    }
                    "docx", "doc" -> {
                        //word文档
                        holder?.setImageResource(R.id.iv_type, R.mipmap.wendang)
                    }
                    else -> {
                        //其它文件
                        holder?.setImageResource(R.id.iv_type, R.mipmap.qita)
                    }
                }
                val name = t!!.name
                val folder: String
                val filePath: String
                // On Q and above files go to the app-specific external directory, e.g. name
                // "a.pdf" gives "<dir>/a.pdf". Below Q the name is appended directly, so
                // PUBLIC_DOWNLOAD_PATH must end with a separator.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    folder = PUBLIC_APPLICATION.getExternalFilesDir(null)!!.absolutePath
                    filePath = "$folder/$name"
                } else {
                    @Suppress("DEPRECATION")
                    folder = PUBLIC_DOWNLOAD_PATH
                    filePath = PUBLIC_DOWNLOAD_PATH + name
                }
                // A name such as "../x" resolves outside the folder, so the row is never treated
                // as downloaded and a download click only shows the failure text.
                val pathInsideFolder = isInsideFolder(folder, filePath)

                holder?.setOnClickListener(R.id.tv_download, View.OnClickListener {
                    //下载文件
                    if (!pathInsideFolder) {
                        holder?.setText(R.id.tv_download, "下载失败")
                        return@OnClickListener
                    }
                    // filePath is the destination, so the later existence check finds exactly this
                    // file.
                    PUBLIC_NETWORK_MANAGER.downloadFile(this@AttachmentActivity, t!!.downloadUrl, object : NetworkProgressListener{
                        override fun onProgress(currentProgress: Int) {
                            //正在下载中
                            holder?.setText(R.id.tv_download, "下载中")
                            progressBar!!.visibility = View.VISIBLE
                            progressBar!!.progress = currentProgress
                        }

                        override fun onFail() {
                            //下载失败
                            holder?.setText(R.id.tv_download, "下载失败")
                        }

                        // Updates the row in place and switches an item click to preview. Image
                        // files are also passed to updatePicture. The silent reload then rebinds
                        // every row through the existence check.
                        override fun onSuccess() {
                            //下载成功
                            progressBar!!.visibility = View.GONE
                            holder?.setVisible(R.id.iv_downloaded, true)
                            holder?.setText(R.id.tv_download, "已下载")
                            holder!!.getView<TextView>(R.id.tv_download).isEnabled = false
                            holder?.setItemOnClickListener(View.OnClickListener {
                                val bundle = Bundle()
                                bundle.putString("fileName", t?.name)
                                bundle.putString("fileType", t?.fileType)
                                jumpNewPage(this@AttachmentActivity, PreviewActivity::class.java, bundle)
                            })
                            when (t?.fileType) {
                                "jpg", "png", "jpeg", "bmp" -> {
                                    updatePicture(this@AttachmentActivity, filePath, name)
                                }
                            }
                            loadData(false)
                        }
                    }, filePath)
                })

                // Local existence alone decides the row state, so files downloaded earlier show as
                // downloaded at once.
                val file = File(filePath)
                if (pathInsideFolder && file.exists()){
                    //本地已下载
                    holder?.setVisible(R.id.iv_downloaded, true)
                    holder?.setText(R.id.tv_download, "已下载")
                    holder!!.getView<TextView>(R.id.tv_download).isEnabled = false
                    // Long press asks for confirmation, re-checks the path before deleting, then
                    // rebinds so the row drops back to the not-downloaded state.
                    holder?.setItemOnLongClickListener(View.OnLongClickListener {
                        createMsgDialog(this@AttachmentActivity, "温馨提示", "从本设备中删除该文件", true, null, View.OnClickListener {
                            if (isInsideFolder(folder, filePath)) {
                                deleteFile("$folder/", name)
                            }
                            notifyDataSetChanged()
                        })
                        true
                    })
                    // The preview page reads the keys "fileName" and "fileType", while the detail
                    // page for undownloaded files uses different keys.
                    holder?.setItemOnClickListener(View.OnClickListener {
                        val bundle = Bundle()
                        bundle.putString("fileName", t?.name)
                        bundle.putString("fileType", t?.fileType)
                        jumpNewPage(this@AttachmentActivity, PreviewActivity::class.java, bundle)
                    })
                } else {
                    //未下载
                    holder?.setVisible(R.id.iv_downloaded, false)
                    holder?.setText(R.id.tv_download, "下载")
                    holder?.setItemOnClickListener(View.OnClickListener {
                        val bundle = Bundle()
                        bundle.putString("name", t?.name)
                        bundle.putString("type", t?.fileType)
                        bundle.putString("url", t?.downloadUrl)
                        bundle.putString("size", t?.fileSize)
                        jumpNewPage(this@AttachmentActivity, AttachmentDetailActivity::class.java, bundle)
                    })
                }
            }

        }

        recycler_att.recyclerView.run {
            // Span count 1 gives a single-column list.
            layoutManager = GridLayoutManager(this@AttachmentActivity, 1)
            addItemDecoration(SpaceGridLayoutDecoration(0f, false,isFirstTop = false, isLastBottom = false, isFirstLeft = false))
        }
        recycler_att.adapter = adapter
        // The reload and pull-to-refresh handlers both pass false, so they load without the dialog
        // that the first load shows.
        recycler_att.networkFail.setOnReloadListener(View.OnClickListener {
            loadData(false)
        })
        recycler_att.isEnabled = true
        recycler_att.setOnRefreshListener {
            loadData(false)
        }
        recycler_att.changeLoadMoreViewBg(R.color.white)

        loadData()


    }

    /**
     * Only "down_attachment" triggers a silent reload. Every other type is ignored here.
     */
    override fun receive(type: String, list: List<String>?, orderQty: String, index: Int, any: Any?) {
        super.receive(type, list, orderQty, index, any)

        when(type){
            "down_attachment" -> {
                loadData(false)
            }
        }
    }






    /**
     * canonicalFile resolves ".." segments, so "/x/files/../a.pdf" becomes "/x/a.pdf" and fails
     * the check. Adding the separator stops a sibling such as "/x/files2/a" from matching
     * "/x/files", and it also rejects the folder itself. Any exception while resolving yields
     * false.
     */
    private fun isInsideFolder(folder: String, path: String): Boolean {
        return try {
            val base = File(folder).canonicalFile
            val target = File(path).canonicalFile
            target.path.startsWith(base.path + File.separator)
        } catch (e: Exception) {
            false
        }
    }

    fun loadData(isShowDialog: Boolean = true){
        // Page 1 with a size of Int.MAX_VALUE asks for every attachment in one page.
        deliveryOrderPresenter.orderReporting("http://appapi.orders.example/order/reportingAndMaterial",orderId, productId, 1, Int.MAX_VALUE, isShowDialog)
    }

    override fun orderReportSuccess(pageDataBean: PageDataBean<ProductBean>) {
        super.orderReportSuccess(pageDataBean)


        // Cleared and refilled rather than reassigned, because the adapter holds this same
        // instance.
        this.list.run {
            clear()
            addAll(pageDataBean.list)
        }
        recycler_att.notifyDataSetChanged()

        recycler_att.changeState()
    }

    override fun orderReportFail() {
        super.orderReportFail()
        // The list is not cleared here, so rows from an earlier successful load stay in place.
        recycler_att.failure(false)
    }
}
