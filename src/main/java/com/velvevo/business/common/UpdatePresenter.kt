/*
 * Asks a server whether a newer app version exists, saves configuration fields from its answer,
 * and when the server's version is higher, walks the user through downloading and installing the
 * APK. checkUpdate posts the platform and the current version name. Its success callback stores
 * any non-null upload and path fields in shared preferences, then compares versions with
 * compareVersions. An equal or older server version ends in mvpView.updateNothing(). A newer one
 * requests storage permission, and only once it is granted does downloadApk open a dialog whose
 * single button first starts the download and, after it finishes, launches the installer.
 */
package com.velvevo.business.common

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.erp.ccb.util.setCustomDialogAttributes
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.oss.R
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.NetworkProgressListener
import com.velvevo.pub.util.PUBLIC_APPLICATION
import com.velvevo.pub.util.PUBLIC_DOWNLOAD_PATH
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.PermissionCallback
import com.velvevo.pub.util.checkPermission
import com.velvevo.pub.util.putSharedPreString
import com.velvevo.pub.util.retString
import java.io.File
import org.json.JSONObject

class UpdatePresenter: BasePresenter<UpdateView>(){
    /**
     * mMsgCountDown decides whether the base callback's default error reporting runs, while
     * failure is invoked after every server error or network failure either way.
     */
    fun checkUpdate(url: String,projectName: String,versionCode: Int,versionName: String,
                    flag: Boolean = true,mMsgCountDown: Int = 0,failure: ()-> Unit = {})
    {//检查更新
        // The request body holds only the platform marker ad and the current version name; the
        // answer supplies the new version and the download address.
        val params: HashMap<String, String> = HashMap()
        params["platform"] = "ad"
        params["version"] = versionName
        // Storage granted: the newer APK is downloaded (its address is read from the answer's "url").
        class UpdatePermissionCallback(val result: JSONObject, val newVersion: String) : PermissionCallback() {
            override fun onGranted() = downloadApk(result.optString("url"), projectName, versionCode, newVersion)
        }
        PUBLIC_NETWORK_MANAGER.post(this,url,params, object : NetworkCallbackImpl(false,activity){
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                Log.d("checkUpdate","===version:${result.optString("version")}")
                //登记协议
                if (!result.isNull("registrationProtocol")){
                    val registrationProtocol = result.optString("registrationProtocol")
                    putSharedPreString(SP_REGISTRATION_PROTOCOL,registrationProtocol)
                }
                
                if (!result.isNull("ccbImageUploadId")){
                    val ccbImageUploadId = result.optString("ccbImageUploadId")
                    putSharedPreString("accessKeyId",ccbImageUploadId)
                }

                if (!result.isNull("ccbImageUploadS")){
                    val ccbImageUploadS = result.optString("ccbImageUploadS")
                    putSharedPreString("accessKeySecret",ccbImageUploadS)
                }

                if (!result.isNull("ccbImageUploadET")){
                    val ccbImageUploadET = result.optString("ccbImageUploadET")
                    putSharedPreString("endpoint",ccbImageUploadET)
                }

                if (!result.isNull("ccbImageUploadBtName")){
                    val ccbImageUploadBtName = result.optString("ccbImageUploadBtName")
                    putSharedPreString("bucketName",ccbImageUploadBtName)
                }
                
                if (!result.isNull("ossImgUrl")){
                    val ossImgUrl = result.optString("ossImgUrl")
                    putSharedPreString("ossImgUrl",ossImgUrl)
                }

                if (!result.isNull("ossUploadPath")){
                    val ossUploadPath = result.optString("ossUploadPath")
                    putSharedPreString("ossUploadPath",ossUploadPath)
                }
                if (!result.isNull("ossCustomerUploadPath")){
                    val ossCustomerUploadPath = result.optString("ossCustomerUploadPath")
                    putSharedPreString("ossCustomerUploadPath",ossCustomerUploadPath)
                }
                
                if (!result.isNull("ossReturnUploadPath")){
                    val ossReturnUploadPath = result.optString("ossReturnUploadPath")
                    putSharedPreString("ossReturnUploadPath",ossReturnUploadPath)
                }
                val newVersion = result.optString("version")
                // A result of 0 or more means the installed version is at least the server's, so
                // nothing is offered; e.g. installed 1.2 against server 1.10 gives -1 and starts
                // the permission request.
                val compareResult = compareVersions(versionName, newVersion)
                if (compareResult >= 0){
                    mvpView.updateNothing()
                } else {
                    // activity must be non-null here, and the download only starts from
                    // UpdatePermissionCallback.onGranted.
                    checkPermission(activity!!, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            UpdatePermissionCallback(result, newVersion))
                }
            }
            override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                // Default error display runs only when mMsgCountDown is exactly 0, whereas fail
                // below also allows negative values.
                if (mMsgCountDown == 0){
                    super.successError(result,errorMsg,status)
                }
                failure()
            }
            override fun fail(t: Throwable?) {
                if (mMsgCountDown <= 0){
                    super.fail(t)
                }
                failure()
            }
        })
    }
    private fun downloadApk(url: String,projectName: String,versionCode: Int,versionName: String) {
        // The name joins the project, the new version name and the versionCode passed in, e.g.
        // app, 2.1 and 30 give app_2.1_30.apk.
        val fileName = projectName + "_" + versionName + "_" + versionCode + ".apk"
        // From Android 10 the APK goes into the app-specific external files directory; older
        // releases use PUBLIC_DOWNLOAD_PATH, to which the name is appended with no separator
        // added.
        var filePath = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
            PUBLIC_APPLICATION.getExternalFilesDir(null)!!.absolutePath + "/" + fileName
        } else {
            PUBLIC_DOWNLOAD_PATH + fileName
        }

        val  alertDialog = AlertDialog.Builder(activity!!).create()
        val dialogWindow = setCustomDialogAttributes(alertDialog)
        dialogWindow.setGravity(Gravity.CENTER)
        dialogWindow.setWindowAnimations(R.style.PubDialogStyle_Scale_Alpha)
        val inflater = LayoutInflater.from(activity!!)
        val view = inflater.inflate(R.layout.pub_dialog_update,null)
        val layoutUpdate = view.findViewById<FrameLayout>(R.id.layout_update)
        layoutUpdate.setBackgroundResource(com.belteno.ccb.R.drawable.update_bg)
        val button = view.findViewById<Button>(R.id.button)
        button.setBackgroundResource(com.belteno.ccb.R.drawable.shape_corner_15_solid_e61e10)

        val file = File(filePath)
        // An earlier file with the same name is removed so the download writes a fresh copy and
        // the install step cannot open a stale one.
        if (file.exists()){
            file.delete()
        }
        val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        progressBar.progressDrawable = PUBLIC_APPLICATION.getResources().getDrawable(com.belteno.ccb.R.drawable.layer_update_progress_bar)
        alertDialog.setView(view)
        // Outside touches do not close the dialog, so it stays up during the download; this call
        // does not block the back key.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()

        //点击按钮触发事件
        button.setOnClickListener {
            // The button's label holds the state: once onSuccess sets the installation text, a tap
            // installs, and any other label starts a download.
            if (button.text == retString(R.string.pub_installation)) {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                val data : Uri
                // From Android 7 a file URI cannot be handed to another app, so a FileProvider
                // content URI with authority packageName plus .FileProvider is used and read
                // access is granted; older versions take a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    data = FileProvider.getUriForFile(activity!!, activity!!.packageName + ".FileProvider", file)
                } else {
                    data = Uri.fromFile(file)
                }
                // addFlags keeps the read-grant flag set above and adds NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setDataAndType(data,"application/vnd.android.package-archive")
                activity?.startActivity(intent)
            } else {
                // Disabling the button stops a second tap from starting another download until
                // onSuccess enables it again.
                button.setText(R.string.pub_downloading)
                button.isEnabled = false
                progressBar.visibility = View.VISIBLE
                PUBLIC_NETWORK_MANAGER.downloadFile(this@UpdatePresenter,url,object : NetworkProgressListener{
                    override fun onProgress(progress: Int) {
                        progressBar.progress = progress
                        Log.d("TAG","DownloadProgressListener progress:$progress")
                    }

                    override fun onSuccess() {
                        button.setText(R.string.pub_installation)
                        button.isEnabled = true
                    }
                },filePath)
            }
        }
    }

    /**
     * Compares dot-separated versions numerically part by part, returning negative, zero or
     * positive; non-numeric parts count as 0 and the shorter list is padded with zeros, so 1.0
     * equals 1 and 1.2 is below 1.10.
     */
    private fun compareVersions(a: String, b: String): Int {
        val x = a.split(".").map { it.trim().toLongOrNull() ?: 0L }
        val y = b.split(".").map { it.trim().toLongOrNull() ?: 0L }
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = x.getOrElse(i) { 0L }.compareTo(y.getOrElse(i) { 0L })
            if (c != 0) return c
        }
        return 0
    }

}
