/*
 * Activity that only runs the base onCreate and sets no content view.
 */
package com.brivano.refresh;

import android.app.Activity;
import android.os.Bundle;

public class PullableScrollViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
