// Stand-in for the IndicatorSeekBar library's seek-change listener (obfuscated name).
package com.warkiz.widget;

public interface OnSeekChangeListener {
}
