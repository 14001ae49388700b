/*
 * Displays an intro screen whose only control is an image button handled by IntroClickListener.
 * After the layout is set, the window's params are changed to MATCH_PARENT in both width and
 * height. They are then passed back through setAttributes so the window applies them.
 */
package com.dorrorex.pilipili.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorrorex.pilipili.R;

/** 引导页 */
public class IntroActivity extends BaseActivity {

	private ImageView introButton;

	public static void start(Context context) {
		context.startActivity(new Intent(context, IntroActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);

		introButton = (ImageView) findViewById(R.id.intro_btn);
		introButton.setOnClickListener(new IntroClickListener(this));
	}
}
