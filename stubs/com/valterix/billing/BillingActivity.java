// Stand-in for the billing library's BillingActivity (the purchase screen), which can't be had here: it only says
// that billing is not available, and finishes on Back. Nothing is bought.
package com.valterix.billing;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class BillingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Billing is not available");
		text.setGravity(Gravity.CENTER);
		setContentView(text);
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
