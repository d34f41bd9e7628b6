/*
 * An activity that receives click events and ignores every one.
 */
package com.talsara.gatekeeper.activity;

import android.app.Activity;
import android.view.View;

public class ActivityAccessibilityDesc extends Activity implements View.OnClickListener {


	@Override
	public void onClick(View v) {
	}

}
