/*
 * Supplies a Glide key that differs only by a long time value, so cache entries made under one
 * time are not reused for another.
 */
package com.velvevo.basic.image.glide.signature

import com.bumptech.glide.load.Key
import java.nio.ByteBuffer
import java.security.MessageDigest

class TimeSignature(private val time: Long) : Key {

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(
            ByteBuffer.allocate(12)
                .putLong(time).array()
        )
    }

    override fun equals(other: Any?): Boolean {
        return if (this === other) true else {
            if (other == null || javaClass != other.javaClass) false else {
                val signature = other as TimeSignature
                time == signature.time
            }
        }
    }

    override fun hashCode(): Int {
        // Folds the high 32 bits into the low ones, so 1L shl 32 hashes to 1.
        return (time xor (time ushr 32)).toInt()
    }
}
