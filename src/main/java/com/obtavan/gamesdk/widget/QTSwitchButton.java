/*
 * A ToggleButton whose on and off labels can be set together from code.
 */
package com.obtavan.gamesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * Two-state switch of the top bar; a tap flips it and it shows the text of its state.
 */
public class QTSwitchButton extends ToggleButton {

	public QTSwitchButton(Context context) {
		super(context);
	}

	public QTSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * setTextOn and setTextOff only store the labels, and the shown text is refreshed through
	 * setChecked.
	 */
	public void setTextOnAndOff(String textOn, String textOff) {
		setTextOn(textOn);
		setTextOff(textOff);
		// Shows the text of the current state.
		setChecked(isChecked());
	}
}
