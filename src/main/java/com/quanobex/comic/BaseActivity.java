package com.quanobex.comic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that open other screens with the left slide animation.
 */
public class BaseActivity extends FragmentActivity {

	public void startActivity(Class<?> desClass) {
		Intent intent = new Intent(this, desClass);
		startActivity(intent);
		// overridePendingTransition has to follow startActivity directly, or the slide animation
		// is not applied to this transition.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	/**
	 * Every entry of data is copied into the intent as an extra.
	 */
	public void startActivity(Class<?> desClass, Bundle data) {
		Intent intent = new Intent(this, desClass);
		intent.putExtras(data);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
}
