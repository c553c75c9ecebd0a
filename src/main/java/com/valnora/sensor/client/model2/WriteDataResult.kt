/*
 * Immutable pair of a Boolean result and a file path string.
 */
package com.valnora.sensor.client.model2

data class WriteDataResult(val result: Boolean, val filePath: String) {

}
