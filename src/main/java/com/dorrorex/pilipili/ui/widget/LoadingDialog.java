/*
 * Keeps one shared, lazily built dialog with a message label for all callers. The show methods
 * build it with the given context if none exists, set or hide the message, and display it only
 * when it is not already showing. dismiss closes it and drops the reference, so the next show
 * rebuilds it with that call's context.
 */
package com.dorrorex.pilipili.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorrorex.pilipili.R;

public class LoadingDialog {

	private static Dialog dialog;
	
	private static TextView messageView;
	
	private static void createDialog(Context context){
		if (dialog == null) {
			Dialog loadingDialog = new Dialog(context,R.style.dialog);
	        View mView = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
	        messageView = (TextView)mView.findViewById(R.id.tv_dialog);
	        // The window is made 70 % opaque and centred before the content is set.
	        WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();  
	        lp.alpha = 0.7f; 
	        lp.gravity = Gravity.CENTER;
	        loadingDialog.getWindow().setAttributes(lp);
	        loadingDialog.setContentView(mView);  
	        dialog = loadingDialog;
		}
	}
	
	public static void show(Context context){
		createDialog(context);
        showWithText(context, null);
	}
	
	public static void showWithText(Context context, String message){
		createDialog(context);
		// Null or empty text hides the label.
		if (TextUtils.isEmpty(message)) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setVisibility(View.VISIBLE);
		}
		messageView.setText(message);
		if(!dialog.isShowing()){
			dialog.show();
		}
	}
	
	/**
	 * Only touches outside the dialog are affected, and the call does nothing before a dialog
	 * exists.
	 */
	public static void setCancelable(boolean flag){
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(flag);
		}
	}

	public static void dismiss(){
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		dialog = null;
	}
}
