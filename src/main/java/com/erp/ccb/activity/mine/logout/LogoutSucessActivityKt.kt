@file:JvmName("LogoutSucessActivityKt")

package com.erp.ccb.activity.mine.logout

/*** 文 件 名: LogoutSucessActivityKt <br></br>
 * 功 能 描 述: 账号注销<br></br>
 */
const val LOGOUT_SUCESS = "logout_sucess"
