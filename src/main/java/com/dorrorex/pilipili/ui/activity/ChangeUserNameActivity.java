/*
 * Lets the user choose a new nickname and shows the current alias of PassportManager.currentUser.
 * On save it trims the input and rejects an empty result with a toast. Otherwise it hands the name
 * to PassportManager.changeUserName with a ChangeUserNameListener, which receives the outcome.
 * start launches the screen with startActivityForResult under REQUEST_CODE.
 */
package com.dorrorex.pilipili.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.model.UserProfile;

public class ChangeUserNameActivity extends BaseActivity implements View.OnClickListener {

	public static final int REQUEST_CODE = 199;

	private EditText nameEdit;

	public static void start(Activity activity) {
		activity.startActivityForResult(new Intent(activity,
				ChangeUserNameActivity.class), REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_username);

		UserProfile up = CoreManager.getInstance().getPassportManager().currentUser;
		// When currentUser is null, the current-name line keeps whatever text the layout gives it.
		if (up != null) {
			((TextView) findViewById(R.id.text)).setText("您现在的昵称："
					+ up.aliasName);
		}
		nameEdit = (EditText) findViewById(R.id.edit);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.save:
			saveUserName();
			break;
		}
	}

	/**
	 * Ignores its View argument and does the same as the save button.
	 */
	public void changeUserName(View view) {
		saveUserName();
	}

	public void saveUserName() {
		// Trimming first means whitespace-only input is rejected; for example, three spaces become
		// length 0.
		String newName = nameEdit.getText().toString().trim();
		if (newName.length() == 0) {
			Toast.makeText(this, "亲，还是写几个字吧", Toast.LENGTH_SHORT).show();
		} else {
			CoreManager.getInstance().getPassportManager().changeUserName(
					new ChangeUserNameListener(this, newName), newName);
		}
	}
}
