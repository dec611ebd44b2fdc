/*
 * Sends training requests, turns their JSON replies into beans and passes the results to the
 * view's success callbacks. The list and banner requests read one named JSON array each, and when
 * that array is missing or empty the view receives null. The child-list request merges two arrays
 * into one list. The PDF download builds a local file name from a hash of the request details,
 * reuses a file already at that path, and otherwise downloads it while forwarding progress to the
 * caller's listener. The record log is posted without a callback.
 */
package com.velvevo.erp.ccb

import android.os.Build

import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.NetworkProgressListener
import com.velvevo.pub.util.PUBLIC_APPLICATION
import com.velvevo.pub.util.PUBLIC_DOWNLOAD_PATH
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.generateEntity
import com.velvevo.pub.util.generateList
import com.velvevo.pub.util.hashByString
import com.google.gson.reflect.TypeToken

import java.io.File

import org.json.JSONObject

class TrainPresenter: BasePresenter<TrainView>() {

    /**
     * 培训列表
     */
    fun trainList(url: String, page: Int=1, pageSize: Int=Int.MAX_VALUE) {
        val map = HashMap<String, String>()
        // Both values are sent as decimal strings, so a call with only a URL asks for page 1 with
        // a page size of Int.MAX_VALUE.
        map["pageSize"]= pageSize.toString()
        map["pageIndex"]= page.toString()
        PUBLIC_NETWORK_MANAGER.post(this, url,map ,
            object : NetworkCallbackImpl(true,activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    val list = result.optJSONArray("list")
                    // A missing or empty "list" array reaches the view as null, not as an empty
                    // list.
                    if (null == list || list.length() <= 0) {
                        mvpView.trainListSuccess(null)
                        return
                    }
                    // The anonymous TypeToken subclass keeps the generic List<TrainBean> type at
                    // runtime so Gson can build the typed list.
                    val type = object : TypeToken<List<TrainBean>>() {}.type
                    mvpView.trainListSuccess(
                        generateList<TrainBean>(list.toString(), type)
                    )
                }
            })
    }

    /**
     * 培训列表广告
     */
    fun trainAdList(url: String) {
        // The banner request sends no parameters.
        val map = HashMap<String, String>()
        PUBLIC_NETWORK_MANAGER.post(this, url, map,
            object : NetworkCallbackImpl(true,activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    // Banners come from the "banner" key and follow the same
                    // null-on-missing-or-empty rule as the training list.
                    val list = result.optJSONArray("banner")
                    if (null == list || list.length() <= 0) {
                        mvpView.trainAdListSuccess(null)
                        return
                    }
                    val type = object : TypeToken<List<Ads>>() {}.type
                    mvpView.trainAdListSuccess(
                        generateList<Ads>(list.toString(), type)
                    )
                }
            })
    }

    /**
     * 培训更多列表
     */
    fun trainMoreList(url: String, id: String) {
        val map = HashMap<String, String>()
        map["courseCategoryId"]= id
        PUBLIC_NETWORK_MANAGER.post(this, url,map ,
            object : NetworkCallbackImpl(true,activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    val list1 = result.optJSONArray("childCategoryList")
                    val list2 = result.optJSONArray("childCoursewareList")
                    // Child categories go in first and coursewares after them, and the view gets
                    // this list even when it is empty.
                    val list: ArrayList<CourseBean> = ArrayList()
                    if (null != list1 && list1.length() > 0) {
                        val type = object : TypeToken<List<SecCategoryBean>>() {}.type
                        val secGroupList: List<SecCategoryBean> =
                            generateList(list1.toString(), type)
                        // 子分类转换为课程项
                        for (bean in secGroupList) {
                            // Each child category becomes a CourseBean whose last two fields are
                            // the literals "0" and "-1".
                            list.add(CourseBean(bean.imgUrl, bean.id, bean.name, "0", "-1"))
                        }
                    }
                    if (null != list2 && list2.length() > 0) {
                        val type = object : TypeToken<List<CourseBean>>() {}.type
                        val morePptList: List<CourseBean>? =
                            generateList(list2.toString(), type)
                        // This check skips a null or empty parse result, so addAll never receives
                        // null.
                        if (morePptList?.isNotEmpty() == true) {
                            list.addAll(morePptList)
                        }
                    }
                    mvpView.trainMoreListSuccess(list)
                }
            })
    }

    /**
     * 课件详情
     */
    fun trainCoursewareDetail(url: String, parentId: String, coursewareId: String) {
        val map = HashMap<String, String>()
        map["parentId"]= parentId
        map["coursewareId"]= coursewareId
        PUBLIC_NETWORK_MANAGER.post(this, url,map ,
            object : NetworkCallbackImpl(true,activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    // The whole response object is parsed as one CoursewareBean rather than a
                    // nested key.
                    val type = object : TypeToken<CoursewareBean>() {}.type
                    mvpView.trainCoursewareDetailSuccess(
                        generateEntity<CoursewareBean>(result.toString(), type)
                    )
                }
            })
    }

    /**
     * 下载课件PDF
     */
    fun trainDownloadPdf(url: String, coursewareName: String, coursewareId: String, makeDate: String, size: String, progress: NetworkProgressListener) {
        // Any change in one of the five strings, such as a new size, gives a new file name, so a
        // stale file is not reused.
        val fileName = hashByString(url + coursewareName + coursewareId + makeDate + size) + ".pdf"
        // API level 29 and up uses the app's external files directory, and older levels use the
        // shared download path.
        val path: String = if (Build.VERSION.SDK_INT >= 29) {
            PUBLIC_APPLICATION.getExternalFilesDir(null)!!.absolutePath + "/" + fileName
        } else {
            PUBLIC_DOWNLOAD_PATH + fileName
        }
        // An existing file is reported straight away with no request and no calls to the progress
        // listener.
        if (File(path).exists()){
            mvpView.trainDownloadPdfSuccess(path)
        } else {
            PUBLIC_NETWORK_MANAGER.downloadFile(this,url, object: NetworkProgressListener{
                override fun onProgress(currentProgress: Int) {
                    progress.onProgress(currentProgress)
                }

                // The view is told before the caller's listener.
                override fun onSuccess() {
                    mvpView.trainDownloadPdfSuccess(path)
                    progress.onSuccess()
                }

                // A failure reaches only the caller's listener, and the view is not notified.
                override fun onFail() {
                    progress.onFail()
                }
            } , path)
        }
    }

    /**
     * 学习记录
     */
    fun uploadRecordLog(url: String, courseWareId: String, beginTime: String, endTime: String) {
        val map = HashMap<String, String>()
        map["coursewareId"]= courseWareId
        map["beginTime"]= beginTime
        map["endTime"]= endTime
        // A null tag and no callback mean the outcome is never reported.
        PUBLIC_NETWORK_MANAGER.post(null, url,map)
    }

    fun cancelDownloading(url: String) {
        // The tag is the hash of the URL alone, not the full file-name hash.
        PUBLIC_NETWORK_MANAGER.cancelSingleTag(this, hashByString(url))
    }
}
