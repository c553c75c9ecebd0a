// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the library itself.
package com.github.mikephil.charting.components;

/** The chart's description; the project only switches it off. */
public class Description extends ComponentBase {
}
