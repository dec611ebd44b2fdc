package com.velvevo.pub.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.velvevo.oss.R

/**
 * The app's live activities, oldest first. Every VelveVoActivity adds itself in onCreate and
 * leaves in onDestroy.
 */
internal val activityStack = mutableListOf<Activity>()

/**
 * The login screen that gotoLoginActivity opens.
 */
private const val LOGIN_ACTIVITY = "com.erp.ccb.activity.LoginActivity"

fun getActivitySize(): Int = activityStack.size

val activitySize: Int
    @JvmName("activitySizeValue") get() = activityStack.size

/**
 * Finishes every activity of the stack.
 */
fun clearAllActivity() {
    for (activity in activityStack.toList()) {
        activity.finish()
    }
    activityStack.clear()
}

/**
 * The activity behind this context, or the newest live activity when the context is none.
 */
fun Context.getCurrentActivity(): Activity? {
    var context: Context? = this
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    return activityStack.lastOrNull()
}

/**
 * Closes every screen and opens the login screen in a new task.
 */
fun gotoLoginActivity(activity: Activity?) {
    val context: Context = activity ?: PUBLIC_APPLICATION
    clearAllActivity()
    val intent = Intent().setClassName(context.packageName, LOGIN_ACTIVITY)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    context.startActivity(intent)
}

private fun intentOf(context: Context, cls: Class<*>, bundle: Bundle?): Intent {
    val intent = Intent(context, cls)
    if (bundle != null) intent.putExtras(bundle)
    // Outside an activity there is no task to start into.
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return intent
}

/**
 * Opens cls with the bundle as extras; the new screen slides in from the right. Without a context
 * (a fragment no longer attached) nothing opens.
 */
fun jumpNewPage(context: Context?, cls: Class<*>, bundle: Bundle? = null) {
    if (context == null) return
    context.startActivity(intentOf(context, cls, bundle))
    if (context is Activity) context.overridePendingTransition(R.anim.pub_activity_right_in, R.anim.pub_activity_left_out)
}

@JvmName("jumpNewPageFrom")
fun Context?.jumpNewPage(cls: Class<*>, bundle: Bundle? = null) = jumpNewPage(this, cls, bundle)

/**
 * Opens cls for a result; onActivityResult of the activity gets requestCode back.
 */
fun jumpNewPageForResult(activity: Activity?, cls: Class<*>, bundle: Bundle? = null, requestCode: Int = 0) {
    if (activity == null) return
    activity.startActivityForResult(intentOf(activity, cls, bundle), requestCode)
    activity.overridePendingTransition(R.anim.pub_activity_right_in, R.anim.pub_activity_left_out)
}

@JvmName("jumpNewPageForResultFrom")
fun Activity.jumpNewPageForResult(cls: Class<*>, bundle: Bundle? = null, requestCode: Int = 0) =
    jumpNewPageForResult(this, cls, bundle, requestCode)

/**
 * Opens cls and closes the activity it was opened from.
 */
fun jumpNewPageAndFinish(activity: Activity?, cls: Class<*>, bundle: Bundle? = null) {
    if (activity == null) return
    jumpNewPage(activity, cls, bundle)
    activity.finish()
}

fun jumpNewPageAndFinish(view: View, cls: Class<*>, bundle: Bundle? = null) {
    val activity = view.context.getCurrentActivity()
    if (activity != null) jumpNewPageAndFinish(activity, cls, bundle) else jumpNewPage(view.context, cls, bundle)
}

@JvmName("jumpNewPageAndFinishFrom")
fun Activity.jumpNewPageAndFinish(cls: Class<*>, bundle: Bundle? = null) = jumpNewPageAndFinish(this, cls, bundle)

/**
 * Opens cls sliding in from the left, the way back navigation looks.
 */
fun jumpNewPageFromLeft(context: Context, cls: Class<*>) {
    context.startActivity(intentOf(context, cls, null))
    if (context is Activity) context.overridePendingTransition(R.anim.pub_activity_left_in, R.anim.pub_activity_right_out)
}

/**
 * Closes the activity; it slides out to the right.
 */
fun finishAndAnimation(activity: Activity) {
    activity.finish()
    activity.overridePendingTransition(R.anim.pub_activity_left_in, R.anim.pub_activity_right_out)
}

@JvmName("finishAndAnimationOf")
fun Activity.finishAndAnimation() = finishAndAnimation(this)
