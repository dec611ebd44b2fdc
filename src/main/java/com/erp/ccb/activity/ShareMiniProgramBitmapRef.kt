package com.erp.ccb.activity

import android.graphics.Bitmap
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * mShareMiniProgramBitmap 的属性引用
 * @see DirectProDetail2Activity.mShareMiniProgramBitmap
 */
class ShareMiniProgramBitmapRef(receiver: DirectProDetail2Activity) :
        MutablePropertyReference0(receiver) {

    override fun get(): Any? {
        return (receiver as DirectProDetail2Activity).mShareMiniProgramBitmap
    }

    /**
     * The property is lateinit, so it cannot be cleared: null, like any value that is not a
     * Bitmap, makes the cast throw.
     */
    override fun set(value: Any?) {
        (receiver as DirectProDetail2Activity).mShareMiniProgramBitmap = value as Bitmap
    }

    override val name: String
        get() = "mShareMiniProgramBitmap"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(DirectProDetail2Activity::class.java)
    }

    /**
     * This JVM getter descriptor has to match the property's type if that type changes.
     */
    override fun getSignature(): String {
        return "getMShareMiniProgramBitmap()Landroid/graphics/Bitmap;"
    }
}

/**
 * A property reference; each get() reads the activity's current bitmap at call time.
 */
private val shareMiniProgramBitmapRef = Product2Activity::mShareMiniProgramBitmap
