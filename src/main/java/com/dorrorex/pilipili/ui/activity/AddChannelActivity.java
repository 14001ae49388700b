/*
 * Collects a channel name, description and QQ number from three fields. On submit, when all three
 * are filled in, it records them through EventTracker and shows a confirmation dialog. The dialog
 * is built lazily on the first valid submit and kept in confirmDialog for the activity's lifetime.
 * onDestroy dismisses the dialog if it is still showing, and the dialog's sure button is handled
 * by AddChannelClickListener.
 */
package com.dorrorex.pilipili.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.ui.util.EventTracker;

public class AddChannelActivity extends BaseActivity implements View.OnClickListener {

	private EditText channelNameEdit;
	private EditText channelDescEdit;
	private EditText qqNumberEdit;
	private TextView sureButton;
	/**
	 * Null until the first valid submit; showConfirmDialog creates it once, and later submits
	 * reuse the same instance.
	 */
	private Dialog confirmDialog = null;

	public static void start(Context context) {
		context.startActivity(new Intent(context, AddChannelActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initViews();
	}

	private void initViews() {
		setContentView(R.layout.activity_add_channel);

		findViewById(R.id.back).setOnClickListener(this);
		channelNameEdit = (EditText) findViewById(R.id.channel_name);
		channelDescEdit = (EditText) findViewById(R.id.channel_des);
		qqNumberEdit = (EditText) findViewById(R.id.qq_number);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			String name = channelNameEdit.getEditableText().toString();
			String des = channelDescEdit.getEditableText().toString();
			String qq = qqNumberEdit.getEditableText().toString();
			// All three fields are required. TextUtils.isEmpty only treats a length-0 string as
			// missing, so input made only of spaces passes this check.
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(des)
					|| TextUtils.isEmpty(qq)) {
				showToast("请完善信息喔～");
			} else {

				// Must run before the isShowing check below, because confirmDialog is still null
				// until this call creates it on the first submit.
				showConfirmDialog();

				// * channel_name 频道名 * channel_des 频道介绍 * qq_number QQ号码
				EventTracker.trackAddChannel(this, name, des, qq);

				// The guard keeps a repeated tap from calling show on a dialog that is already on
				// screen.
				if (!confirmDialog.isShowing())
					confirmDialog.show();
			}
			break;
		}
	}

	public void showToast(String des) {
		Toast.makeText(this, des, Toast.LENGTH_SHORT).show();
	}

	private void showConfirmDialog() {
		if (confirmDialog == null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.add_channel_confirm_dialog, null);
			confirmDialog = new Dialog(this, R.style.dialog);
			confirmDialog.setContentView(view);

			sureButton = (TextView) view.findViewById(R.id.sure_btn);
			confirmDialog.setCanceledOnTouchOutside(false);
		}

		// The sure button's listener is replaced on every call, not only when the dialog is first
		// created.
		sureButton.setOnClickListener(new AddChannelClickListener(this));
	}

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy avoids leaving a dialog attached to a window that is
		// going away.
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
		super.onDestroy();
	}
}
