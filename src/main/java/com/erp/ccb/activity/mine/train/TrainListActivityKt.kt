/*
 * Intent extra keys read by TrainListActivity, matching the literal keys it writes when opening
 * child pages.
 */
package com.erp.ccb.activity.mine.train

//父类ID
const val BUNDLE_TRAIN_PARENTID = "courseCategoryId"

const val BUNDLE_TRAIN_PARENT_NAME = "name"

const val BUNDLE_TRAIN_GRAND_PARENT_NAME = "grandParentName"

//哪个支行
const val BUNDLE_TRAIN_PARENT_PLACE = "place"

const val BUNDLE_TRAIN_PARENT_ID = "parentId"
