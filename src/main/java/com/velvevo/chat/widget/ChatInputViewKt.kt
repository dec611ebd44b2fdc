/*
 * Distinct activity request codes for camera, picture, video and file picks, plus a shared camera
 * path.
 */
@file:JvmName("ChatInputViewKt")

package com.velvevo.chat.widget

const val REQUEST_CODE_CAMERA = 1

const val REQUEST_CODE_PICTURE = 2

const val REQUEST_CODE_VIDEO = 3

const val REQUEST_CODE_FILE = 4

var CAMERA_FILE_PATH: String? = null
