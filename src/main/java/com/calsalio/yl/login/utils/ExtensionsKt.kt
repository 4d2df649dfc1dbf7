/*
 * Small extensions for the login screens: MD5 hex digests, JSON through the shared GsonUtil, a
 * time-of-day greeting, phone-number masking and a show/hide password toggle.
 */
@file:JvmName("ExtensionsKt")

package com.calsalio.yl.login.utils

import android.text.InputType
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatEditText
import com.calsalio.basic.utils.GsonUtil
import java.security.MessageDigest
import java.util.Calendar

val String.encryptToMD5: String
    get() {
        val strTemp = StringBuilder()
        try {
            val messageDigest = MessageDigest.getInstance("MD5")
            val md = messageDigest.digest(this.toByteArray())
            for (byte in md) {
                // Byte is signed, so masking maps it to 0..255; for example -1 becomes 255, which
                // gives "ff".
                val i = byte.toInt() and 0xFF
                // Values below 16 get a leading zero, so 0x0a becomes "0a" and the digest is
                // always 32 characters.
                if (i < 0x10) {
                    strTemp.append("0")
                }
                strTemp.append(Integer.toHexString(i))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // If hashing throws, whatever was built so far is returned, possibly empty.
        return strTemp.toString()
    }


val Any.toJson: String
    get() = GsonUtil.getInstance().toJson(this)

val Calendar.greetings: String
    get() {
        // HOUR_OF_DAY is 0..23, so hours 19 to 23 fall through to the else branch.
        val hour = get(Calendar.HOUR_OF_DAY)
        return when (hour) {
            in 0..4 -> "凌晨"
            in 5..7 -> "早晨"
            in 8..10 -> "上午"
            in 11..12 -> "中午"
            in 13..15 -> "下午"
            in 16..18 -> "傍晚"
            else -> "晚上"
        }
    }

val String.asteriskShow: String
    get() {
        // Only 11-character strings are masked: "13812345678" becomes "138******78". Any other
        // length is returned unchanged.
        return if (this.length == 11) {
            "${this.substring(0..2)}******${this.substring(this.length - 2 until this.length)}"
        } else {
            this
        }
    }

/**
 * CheckBox单选改变输入框输入类型，密码是否显隐示
 */
fun CheckBox.setCheckedChange(editText: AppCompatEditText) {
    var curCursorIndex = 0
    setOnCheckedChangeListener { _, isChecked ->
        curCursorIndex = editText.selectionStart
        if (isChecked) {
            editText.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
        } else {
            editText.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        }
        editText.setSelection(curCursorIndex)
    }
}
