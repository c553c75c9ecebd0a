/*
 * Lets an activity register a StartActivityForResult callback as a plain lambda and get back a
 * launcher for Intents. Like any registerForActivityResult call, it has to be made before the
 * activity is started.
 */
package com.valnora.sensor.client.util

import android.content.Intent

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

/**
 * 基于StartActivityForResult的ActivityResult注册机制
 * action:处理返回代码块
 * 使用方法:
 * val register = registerActivityResult {}
 * register.launch(Intent)
 */
fun AppCompatActivity.registerActivityResult(action: (ActivityResult) -> Unit): ActivityResultLauncher<Intent> {
    return registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        action.invoke(it)
    }
}
