// Stand-in for Highcharts' HIGradient: the chart library is not served to this build; a gradient
// running top to bottom, as the app uses it.
package com.highsoft.highcharts.common;

public class HIGradient {
}
