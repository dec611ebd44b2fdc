/*
 * Settings screen with rows that open the password change, supplier management, policy and logout
 * pages, plus a cache-clearing row and a logout button. onCreate inflates the layout and toolbar,
 * decides whether the supplier row is shown and wires the navigation rows. doTimeTask attaches the
 * LogoutPresenter and wires the cache and logout controls. The presenter stays attached until
 * onDestroy detaches it. logoutSuccess empties the stored user code, and receive finishes the
 * screen when it gets the "logout_sucess" type.
 */
package com.erp.ccb.activity.mine

import android.Manifest
import android.os.Bundle
import android.view.View
import com.velvevo.application.base.task.VelveVoAsyncTask
import com.velvevo.business.common.LogoutPresenter
import com.velvevo.business.common.LogoutView
import com.velvevo.pub.util.PUBLIC_DOWNLOAD_PATH
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.PermissionCallback
import com.velvevo.pub.util.checkPermission
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.putSharedPreString
import com.velvevo.pub.util.showToast
import com.erp.ccb.activity.mine.customer.SupplierManagerListActivity
import com.erp.ccb.activity.mine.logout.LogoutMainActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.checkPermissionDialog
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_setting.*
import java.io.File

class SettingActivity : BaseActivity(), LogoutView {

    /**
     * The presenter needs this view attached before logout() is called; the attach happens in
     * doTimeTask, which is also where the logout button gets its listener.
     */
    private val logoutPresenter = LogoutPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        toolbarStyle(0, "设置", null, null, null, true)
        initData()
        initListeners()
    }

    private fun initData() {
        // The supplier row shows only when the stored "admin" value is exactly "1"; a missing key
        // falls back to "" and hides the row.
        if ("1" == getSharedPreString("admin", "")) {
            rl_supplier.visibility = View.VISIBLE
        } else
            rl_supplier.visibility = View.GONE
    }

    private fun initListeners() {
        toolbar_title.setOnClickListener {

        }

        rl_password.setOnClickListener {
            // ModifyPasswordActivity receives its title and the endpoint it will call through the
            // keys declared in SettingActivityKt.
            val bundle = Bundle()
            bundle.putString(TITLE_BAR_NAME, "修改登录密码")
            bundle.putString(MODIFY_PASSWORD_URL, "https://appapi.vendor.example/user/updatePassword/")
            jumpNewPage(this, ModifyPasswordActivity::class.java, bundle)
        }

        rl_supplier.setOnClickListener {
            jumpNewPage(this, SupplierManagerListActivity::class.java)
        }

        rl_secret_polic.setOnClickListener {
            jumpNewPage(this, SecretPolicActivity::class.java)
        }

        rl_login_out.setOnClickListener {
            jumpNewPage(this, LogoutMainActivity::class.java)
        }
    }

    override fun doTimeTask() {
        logoutPresenter.attachView(this)

        rl_clear_cache.setOnClickListener {
            // Clearing the cache takes two stages: checkPermissionDialog first explains why
            // storage access is needed, and its trailing lambda then requests the runtime
            // permission, so the cache work runs only in onGranted.
            checkPermissionDialog(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    "清除缓存，需要开启您的存储权限。") {
                checkPermission(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        object : PermissionCallback() {
                            override fun onGranted() {
                                super.onGranted()
                                VelveVoAsyncTask(object : VelveVoAsyncTask.Task<Any, Any, Any> {
                                    override fun onPostExecute(result: Any) {
                                        showToast("缓存清除完成")
                                    }

                                    // Runs off the main thread: the download directory is deleted
                                    // recursively, then the image loader's disk cache is cleared,
                                    // and onPostExecute shows the completion toast.
                                    override fun doInBackground(vararg params: Any?) {
                                        val file = File(PUBLIC_DOWNLOAD_PATH)
                                        if (file.exists()) {
                                            deleteDir(file)
                                        }
                                        PUBLIC_IMAGE_LOADER.clearDiskCache(this@SettingActivity)
                                    }

                                }).execute()
                            }

                            override fun onDenied(permissionCode: Int) {
                                super.onDenied(permissionCode)
                                showToast("未授予读写权限")
                            }
                        }
                )
            }

        }

        btn_logout.setOnClickListener {
            logoutPresenter.logout("https://appapi.vendor.example/user/logOut/")
        }
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory; for dir/a/x.png it
     * removes x.png, then a, then dir. The first child that fails stops the walk and returns
     * false, leaving the remaining entries in place.
     */
    fun deleteDir(dir: File): Boolean {
        if (dir.isDirectory) {
            val children = dir.list()
            for (i in children.indices) {
                val success = deleteDir(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
        }
        return dir.delete()
    }

    /**
     * Empties "sp_user_code" after the base handling, so the stored user code does not survive
     * logout.
     */
    override fun logoutSuccess() {
        super.logoutSuccess()
        putSharedPreString("sp_user_code", "")
    }

    /**
     * Only the "logout_sucess" type is acted on; every other type is ignored.
     */
    override fun receive(type: String, list: List<String>?, orderQty: String, index: Int, any: Any?) {
        when (type) {
            "logout_sucess" -> {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches so the presenter keeps no reference to the destroyed activity.
        logoutPresenter.detachView()
    }
}
