package com.valnora.sensor.client.view.fragment.dialogfragment

/**
 * Picks a lower and an upper alarm value of the industrial HT sensor, whole numbers within
 * setValueRange. OK reports both to the listener as they are (lower first), then dismisses;
 * cancel only dismisses. The setters must be called before the dialog is shown.
 */
class SelectIndustryAlarmValueDialogFragment : SelectAlarmValueDialogFragment() {
    override val reportScale = 1f

    /** The upper value first, then the lower one. */
    override fun setSelectedValues(maxValue: Float, minValue: Float) {
        super.setSelectedValues(minValue, maxValue)
    }
}
