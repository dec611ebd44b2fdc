/*
 * Endpoint URLs for the training play list, child items, course content, banners and watch record
 * upload.
 */
package com.velvevo.erp.ccb

const val TRAIN_PARENT_LIST = "https://api.training.example/tcPlay/playList/"

const val TRAIN_MORE_LIST = "https://api.training.example/tcPlay/getChild/"

const val TRAIN_CONTENT = "https://api.training.example/tcPlay/playCourse/"

const val TRAIN_BANNAR_LIST = "https://api.training.example/tcPlay/getBanner/"

//上传观看记录
const val TRAIN_RECORD_LOG = "https://api.training.example/tcPlay/recordLog/"
