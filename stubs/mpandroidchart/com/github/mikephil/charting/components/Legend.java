// Stand-in for MPAndroidChart's Legend (this app turns it off).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
