package com.velvevo.oss

/**
 * description: 图片上传到OSS的回调，在主线程回调
 */
interface ImgUploadCallback {
    /**
     * @param progress 已上传的百分比，0到100
     */
    fun onProgressCallback(progress: Double) {}

    /**
     * @param imageUrl 上传后图片的地址
     */
    fun onUploadSuccess(imageUrl: String)

    /**
     * 上传失败，原因已提示给用户
     */
    fun onUploadFailure() {}
}
