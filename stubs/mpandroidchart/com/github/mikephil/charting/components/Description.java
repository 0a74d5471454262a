// Stand-in for MPAndroidChart's Description (the chart's corner caption; this app turns it off).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
