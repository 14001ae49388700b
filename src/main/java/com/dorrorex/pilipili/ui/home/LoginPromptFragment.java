/*
 * Shows the not-logged-in layout and sends a tap on its sign-in button to the passport manager's
 * login check for the hosting activity.
 */
package com.dorrorex.pilipili.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.TrackedFragment;
import com.dorrorex.pilipili.core.CoreManager;

public class LoginPromptFragment extends TrackedFragment implements View.OnClickListener {


	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notlogin, container, false);
		view.findViewById(R.id.signin).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Only the sign-in button gets this listener in onCreateView, so any other id does
		// nothing.
		switch (v.getId()) {
		case R.id.signin:
			CoreManager.getInstance().getPassportManager().checkLogin(getActivity());
			break;

		}
	}

}
