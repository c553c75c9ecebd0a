package com.melrelix.common.base

import androidx.lifecycle.MutableLiveData

/**
 * 响应消息响应类
 */
open class ResponseMessageHolder(responseMsgLiveData: MutableLiveData<Any>) {
}
