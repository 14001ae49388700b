/*
 * Shows a barrage settings screen with transparency, size and density entries. Tapping any of them
 * only shows the msg_feature_comming string as a toast and records which entry was tapped through
 * EventTracker under a fixed key. Back closes the screen.
 */
package com.dorrorex.pilipili.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.ui.util.EventTracker;

public class BarrageSettingsActivity extends BaseActivity implements
		View.OnClickListener {

	public static void start(Context context) {
		context.startActivity(new Intent(context, BarrageSettingsActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_barrage);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.transparent).setOnClickListener(this);
		findViewById(R.id.size).setOnClickListener(this);
		findViewById(R.id.density).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The three settings cases differ only in the key passed to trackBarrageSettings:
		// transparent, size or density. Ids not listed pass through the switch with no effect.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.transparent:
			Toast.makeText(this, R.string.msg_feature_comming,
					Toast.LENGTH_SHORT).show();
			EventTracker.trackBarrageSettings(this, "transparent");
			break;
		case R.id.size:
			Toast.makeText(this, R.string.msg_feature_comming,
					Toast.LENGTH_SHORT).show();
			EventTracker.trackBarrageSettings(this, "size");
			break;
		case R.id.density:
			Toast.makeText(this, R.string.msg_feature_comming,
					Toast.LENGTH_SHORT).show();
			EventTracker.trackBarrageSettings(this, "density");
			break;
		}
	}
}
