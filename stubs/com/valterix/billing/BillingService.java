// Stand-in for the Android Market in-app billing service, which can't be had here: billing is never supported,
// so no purchase is ever restored or made; the game stays unpaid.
package com.valterix.billing;

import android.content.Context;
import android.util.Log;

public class BillingService {

	private static final String TAG = "BillingService";

	public void setContext(Context context) {
	}

	/** Returns false: the billing service is not available. */
	public boolean checkBillingSupported() {
		Log.i(TAG, "billing is not supported");
		return false;
	}

	/** Returns false: there is no service to restore purchases from, so none are restored. */
	public boolean restoreTransactions() {
		return false;
	}
}
