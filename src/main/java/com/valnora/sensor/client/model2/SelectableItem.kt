/*
 * Holds a type code and name with a mutable selected flag.
 */
package com.valnora.sensor.client.model2

class SelectableItem(val type: Int, val name: String, var selected: Boolean)
