/*
 * Dialog-style screen that offers an app update. It reads an UpdateInfo from the "appinfo" intent
 * extra and shows its description. Download starts a service with that extra and closes the
 * screen; cancel just closes it.
 */
package com.dorrorex.pilipili.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.model.UpdateInfo;

public class UpdateActivity extends BaseActivity implements OnClickListener{
	
	protected TextView updateMessage;
	private Button downloadButton;
	private Button cancelButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);

		// Views must be bound before listeners are set, since setClickListeners uses the button
		// fields.
		bindViews();
		setClickListeners();
	}

	private void bindViews() {
		updateMessage = (TextView) this.findViewById(R.id.updateMsg);
		downloadButton = (Button) this.findViewById(R.id.downBtn);
		cancelButton = (Button) this.findViewById(R.id.cancelBtn);
		
		// The caller must put an UpdateInfo under "appinfo". Its description fills the message.
		UpdateInfo appInfo = (UpdateInfo) getIntent().getSerializableExtra("appinfo");
		updateMessage.setText(appInfo.description);
	}

	private void setClickListeners() {
		downloadButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.downBtn:
			this.startDownloadService();
			// The screen closes right after starting the service; the download goes on in the
			// service.
			this.finish();
			break;
		case R.id.cancelBtn:
			this.finish();
			break;
		}
	}
	
	/**
	 * The service is started by its action string within this app's package, and the same "appinfo"
	 * extra is passed on unchanged. The service side must match that action exactly.
	 */
	private void startDownloadService(){
		Intent intent = new Intent();
		intent.setAction("pilipli.service.DownloadService");
		intent.setPackage(getPackageName());
		intent.putExtra("appinfo", getIntent().getSerializableExtra("appinfo"));
		this.startService(intent);
	}

	
}
