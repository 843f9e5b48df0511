package com.brivano.until;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * On/off switch (a CompoundButton) used for the default-address and recommend options.
 */
public class CheckSwitchButton extends Switch {

	public CheckSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
