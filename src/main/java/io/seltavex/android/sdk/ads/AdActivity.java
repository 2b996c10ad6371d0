package io.seltavex.android.sdk.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelvirel.android.util.MEKLog;

/**
 * Opens the URL of a clicked ad. When the user comes back to it, the AdView is told that its
 * user returned to the application, and this activity finishes.
 */
public class AdActivity extends Activity {
	private static final String LOG_TAG = AdActivity.class.getSimpleName();

	private boolean urlOpened_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		urlOpened_ = savedInstanceState != null && savedInstanceState.getBoolean("urlOpened");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!urlOpened_) {
			urlOpened_ = true;
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra(AdViewManager.EXTRA_URL))));
				return;
			} catch (Exception e) {
				MEKLog.e(LOG_TAG, "open ad url error", e);
			}
		}

		AdViewManager.getInstance().adViewReturnToApplication(getIntent().getStringExtra(AdViewManager.EXTRA_ADVIEW_KEY));
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("urlOpened", urlOpened_);
	}
}
