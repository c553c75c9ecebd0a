// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the library itself.
package com.github.mikephil.charting.components;

/** The key below the chart: one entry per data set, its form in the set's colour and its label. */
public class Legend extends ComponentBase {
    public enum LegendForm {
        LINE
    }

    private LegendForm form = LegendForm.LINE;

    public LegendForm getForm() {
        return form;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
