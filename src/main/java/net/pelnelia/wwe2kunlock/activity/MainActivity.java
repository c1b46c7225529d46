/*
 * Hosts one VideoFragment that fills the activity's content view, and that fragment runs the
 * screen.
 */
package net.pelnelia.wwe2kunlock.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import net.pelnelia.wwe2kunlock.VideoFragment;

public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreation the fragment manager restores the existing fragment, so adding it
		// again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new VideoFragment()).commit();
		}
	}
}
