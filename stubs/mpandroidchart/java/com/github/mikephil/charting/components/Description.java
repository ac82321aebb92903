// Stand-in for MPAndroidChart 3.x (the library is not served here): the chart's description;
// this plain chart draws none, so it only holds its on/off state.
package com.github.mikephil.charting.components;

/**
 * Has no text, unlike the library's Description, which defaults to "Description Label".
 */
public class Description extends ComponentBase {
}
