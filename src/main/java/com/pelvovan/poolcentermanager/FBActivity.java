package com.pelvovan.poolcentermanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Activity that only shows activity_torneios_fb and the fb options menu.
 */
public class FBActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_torneios_fb);		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fb, menu);
		// Returning true makes the inflated menu appear.
		return true;
	}

}
