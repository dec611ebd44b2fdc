/*
 * Top-level functions that pass content and navigation requests to WeChat through its open SDK,
 * and open an Alipay mini program through a deep-link intent. Each WeChat function builds its own
 * IWXAPI from PUBLIC_APPLICATION, registers APP_ID, fills one request and sends it, so no client
 * object or call order is shared between them. Mini-program launch paths take their query values
 * from shared preferences read at call time. Image shares shrink their thumbnail through
 * generateThumbData, and every message request gets a unique transaction string from
 * buildTransaction.
 */
package com.erp.ccb.util

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.PUBLIC_APPLICATION
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.showToast
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXFileObject
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.File
import java.net.URLEncoder

/**
 * Used both to create each IWXAPI and to register it before a request is sent.
 */
const val APP_ID = "YOUR_WX_APP_ID"

/**
 * Only launches the WeChat app; it creates a client but does not register it, since no request is
 * sent.
 */
fun openWX() {
    val api: IWXAPI = WXAPIFactory.createWXAPI(PUBLIC_APPLICATION, APP_ID, false)
    api.openWXApp()
}

/**
 * 分享到小程序
 * @param bitmap 缩略图
 * @param proName 标题
 * @param supplierId 供应商id 为空则路径不带供应商id
 * @param isService 是否为服务
 */
fun shareWXMiniApp(bitmap: Bitmap,proName:String,productId:String,supplierId:String="",isService:Boolean = false){
    val miniProgramObj = WXMiniProgramObject()
    miniProgramObj.webpageUrl = "http://mall.example" // 小程序链接
    miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE // 正式版
    miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID" // 小程序原始id
    // The supplierId check comes first, so with an empty supplierId isService is ignored; for
    // example productId 42, supplierId 7 and isService true give
    // goodsDetails?productId=42&supplierId=7&service=service.
    miniProgramObj.path = if(supplierId.isEmpty())"subPackages/home/goodsDetails?productId=$productId"
        else if(isService)"subPackages/home/goodsDetails?productId=$productId&supplierId=$supplierId&service=service"
        else "subPackages/home/goodsDetails?productId=$productId&supplierId=$supplierId" //小程序页面路径
    LogUtil_d("MicroMsg.mini.path",miniProgramObj.path)

    val msg = WXMediaMessage(miniProgramObj)
    msg.title = proName // 小程序消息title
    msg.description = "戴花就戴大红花，订货就上小红马" // 小程序消息desc
    // The cover is always scaled to 150x150, whatever the aspect ratio of the source bitmap.
    msg.thumbData =  // 小程序消息封面图片
        toByteArray(Bitmap.createScaledBitmap(bitmap, 150, 150, true), true)

    val req = SendMessageToWX.Req()
    req.transaction = buildTransaction("miniProgram")
    req.message = msg
    req.scene = SendMessageToWX.Req.WXSceneSession

    val api  = WXAPIFactory.createWXAPI(PUBLIC_APPLICATION, APP_ID, false)
    api.registerApp(APP_ID)
    api.sendReq(req);
}

fun shareWXBitmap(context: Context, path:String, fromWXFriend:Boolean) {

    // 初始化一个WXImageObject对象，填写一个图片的路径
    val imgObj = WXImageObject()
    imgObj.imagePath=path

    // 设置缩略图
    val msg = WXMediaMessage()
    msg.mediaObject=imgObj


    // From Android Q on, the file is read through a content Uri and the ContentResolver instead of
    // the raw path; if getImageContentUri gives null the function returns and nothing is sent.
    val bmp: Bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val id = getImageContentUri(path) ?: return
        val resolver: ContentResolver = PUBLIC_APPLICATION.contentResolver
        resolver.openInputStream(id).use { BitmapFactory.decodeStream(it) }
    } else {
        BitmapFactory.decodeFile(path)
    }
    msg.thumbData =generateThumbData(bmp)
    // The source bitmap is recycled only after generateThumbData has produced its byte array, so
    // the thumbnail no longer depends on it.
    bmp.recycle()
    val req = SendMessageToWX.Req()
    req.transaction = buildTransaction("img")
    req.message = msg
    // True sends to a chat session and false posts to the timeline.
    req.scene = if(fromWXFriend) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline

    val api  = WXAPIFactory.createWXAPI(PUBLIC_APPLICATION, APP_ID, false)
    api.registerApp(APP_ID)

    // 调用api接口，发送数据到微信
    api.sendReq(req)


}

//微信分享文件
fun shareFileToWechat(path: String,title: String,fromWXFriend: Boolean) {

    val file = WXFileObject().apply { setFilePath(path) }
    //读取文件内容
    file.fileData = File(path).readBytes()

    val msg = WXMediaMessage()
    msg.mediaObject = file

    msg.title = title //文件名

    val req = SendMessageToWX.Req()
    req.transaction = buildTransaction("file")
    req.message = msg
    req.scene = if(fromWXFriend) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline

    val api  = WXAPIFactory.createWXAPI(PUBLIC_APPLICATION, APP_ID, false)
    api.registerApp(APP_ID)

    // 调用api接口，发送数据到微信
    api.sendReq(req)
}

// 逐步缩小图片，直到缩略图不超过32K
private fun generateThumbData(bmp: Bitmap, factor: Int = 2): ByteArray {
    LogUtil_d("generateThumbData","factor=$factor")
    // Each retry scales the original bitmap, not the previous result. For a 1080x1920 image,
    // factor 2 gives 540x960, and factor 3 gives 360x640 if the first result is still too large.
    // Integer division truncates, so odd sizes lose a pixel.
    val thumbBmp = Bitmap.createScaledBitmap(bmp, bmp.width / factor, bmp.height / factor, true)
    val bytes = toByteArray(thumbBmp,true)
    LogUtil_d("generateThumbData","count=${bytes.size}")
    // The limit is 32768 bytes; the factor grows by one per recursion until the encoded size fits.
    return if (bytes.size > 1024 * 32) generateThumbData(bmp, factor + 1) else bytes
}

private fun buildTransaction(type: String?): String {
    // The type prefix is followed by the current milliseconds, so "img" gives "img" plus the time;
    // a null type gives the time alone.
    return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
}

fun toWXMiniAppPay(type:String,transferAmount:String,payOrderType : String = "",orderId:String = "") {
    // The client is created without an app id, and APP_ID is supplied through registerApp just
    // after.
    val api = WXAPIFactory.createWXAPI(PUBLIC_APPLICATION, null)

// 将该app注册到微信
    api.registerApp(APP_ID)
    val sp_store_id = getSharedPreString("sp_store_id","")
    val sessionId = getSharedPreString("jsessionid","")
    val req: WXLaunchMiniProgram.Req = WXLaunchMiniProgram.Req()
    req.userName = "YOUR_MINI_PROGRAM_ID" // 小程序原始id
    req.path = "subPackages/xiamenPay/index?type=$type&orderId=$orderId&transferAmount=$transferAmount&payOrderType=$payOrderType&subCustomerId=$sp_store_id&sessionId=$sessionId"
    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 正式版
    api.sendReq(req)
}

fun startZhiFubaoMinApp(context:Context,amount:String = "",type:String = "",payOrderType:String = "",orderId:String = "") {
    if (isAppInstalled(context, ZHI_FU_BAO)) {
        try {
            val sp_store_id = getSharedPreString("sp_store_id","")
            val sp_user_id = getSharedPreString("sp_user_id","")
            val sp_user_pwd = getSharedPreString("sp_user_pwd","")
            // The two strings differ only in that orderId is added when it is non-empty. The whole
            // string is URL-encoded as a single value after the page's '?', so its '&', '=' and
            // '#' become percent escapes.
            val params = if(orderId.isEmpty())
                "subCustomerId=$sp_store_id&transferAmount=$amount&type=$type&payOrderType=$payOrderType&sessionId=$sp_user_id#$sp_user_pwd"
            else "subCustomerId=$sp_store_id&transferAmount=$amount&type=$type&orderId=$orderId&payOrderType=$payOrderType&sessionId=$sp_user_id#$sp_user_pwd"

            // 打开支付宝小程序的支付页
            val path = "alipays://platformapi/startapp?appId=$AlipayAppId&page=pages-sub/cart/AppPayAndCharge/index?${URLEncoder.encode(params, "UTF-8")}"
            LogUtil_d("startZhiFubaoMinApp","===path:${path.substringBefore("%23")}")
            val intent = Intent("android.intent.action.VIEW", Uri.parse(path))

            // Any exception from building the Uri or starting the activity is caught and printed
            // only; the user sees no message.
            context.startActivity(intent)
        }catch (e:Exception){
            e.printStackTrace()
        }

    }else{
        showToast("请先安装支付宝")
    }
}

fun isAppInstalled(context: Context, uri: String): Boolean {
    val packageManager = context.packageManager
    return try {
        // The returned info is ignored; only whether the lookup throws matters. Only
        // NameNotFoundException maps to false, so other exceptions propagate.
        packageManager.getPackageInfo(uri, 1)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

/**
 * Package name checked by isAppInstalled before the Alipay deep link is fired.
 */
const val ZHI_FU_BAO = "com.eg.android.AlipayGphone"
const val AlipayAppId = "YOUR_ALIPAY_APP_ID"

//带上登录参数，进入小程序首页
fun toWXMiniXhmVideo() {
    val api = WXAPIFactory.createWXAPI(PUBLIC_APPLICATION, null)

    // 将该app注册到微信
    api.registerApp(APP_ID)
    val sessionId = getSharedPreString("jsessionid","")

    val sp_user_id = getSharedPreString("sp_user_id","")
    val sp_user_pwd = getSharedPreString("sp_user_code","")
    val sp_store_id = getSharedPreString("sp_store_id","")

    val req: WXLaunchMiniProgram.Req = WXLaunchMiniProgram.Req()
    req.userName = "YOUR_MINI_PROGRAM_ID" // 小程序原始id
    req.path = "pages/home/index?loginId=$sp_user_id&password=$sp_user_pwd&bizDeptId=$sp_store_id&from=1"
    LogUtil_d("toWXMiniAppPay","==req.path："+req.path.substringBefore("&password="))
    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 正式版
    api.sendReq(req)
}

fun openQwChat(){
    val CORPOPRATEID = "YOUR_CORP_ID"
    val api = WXAPIFactory.createWXAPI(PUBLIC_APPLICATION, null)
    api.registerApp(APP_ID)
    // 先判断是否支持拉起客服会话
    if (api.wxAppSupportAPI >= 671090490) {
        val req = WXOpenCustomerServiceChat.Req()
        req.corpId = CORPOPRATEID // 企业ID
        req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID" // 客服URL
        api.sendReq(req)
    } else {
        showToast("您的微信版本较低，不支持拉起客服会话！")
    }
}
