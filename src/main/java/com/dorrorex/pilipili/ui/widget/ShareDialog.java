/*
 * Builds a share dialog. The Builder collects a title, content, an image and two click listeners.
 * create inflates dialog_share into a ShareDialog themed with R.style.dialog, fills the title and
 * content edit fields and the image, and wires the cancel and share buttons to the listeners
 * given. getTitle and getContent then read what the user has typed.
 */
package com.dorrorex.pilipili.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorrorex.pilipili.R;

public class ShareDialog extends Dialog {
	/**
	 * 构造函数
	 * @param context
	 */
	public ShareDialog(Context context) {
		super(context);		
	}
	
	public ShareDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public static class Builder {
		private Context context;
		/**
		 * Read directly by CancelClickListener and ShareClickListener when their buttons are
		 * clicked.
		 */
		DialogInterface.OnClickListener cancelListener;
		DialogInterface.OnClickListener shareListener;
		private String title;
		private String content;
		private Bitmap image;
		private EditText contentEdit;
		private EditText titleEdit;
		/**
		 * These three views are assigned only in create.
		 */
		private ImageView imageView;
		
		public Builder(Context context) {
			this.context = context;
		}
		
		public Builder setContent(String content) {
			this.content = content;
			return this;
		}
		
		public Builder setImage(Bitmap bitmap) {
			this.image = bitmap;
			return this;
		}
		
		/**
		 * Returns the edit field's current text, not the value given to setContent. Before create,
		 * contentEdit is still null.
		 */
		public String getContent() {
			return contentEdit.getText().toString();
		}
		
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		public String getTitle() {
			// Same as getContent: it reads titleEdit, which only create assigns.
			return titleEdit.getText().toString();
		}
		
		public Builder setCancelListener(android.content.DialogInterface.OnClickListener listener) {
			this.cancelListener = listener;
			return this;
		}
		
		public Builder setShareListener(android.content.DialogInterface.OnClickListener listener) {
			this.shareListener = listener;
			return this;
		}
		
		public void onShared(String title, String content) {
		}
		
		public ShareDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call to create builds a new dialog and reassigns the view fields to that
			// dialog's views.
			final ShareDialog dialog = new ShareDialog(context, R.style.dialog);
			View layout = inflater.inflate(R.layout.dialog_share, null);			
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT));
			
			this.imageView = (ImageView) layout.findViewById(R.id.img);
			this.titleEdit = (EditText) layout.findViewById(R.id.title_edx);
			this.contentEdit = (EditText) layout.findViewById(R.id.content_edx);
			
			titleEdit.setText(title);
			contentEdit.setText(content);
			imageView.setImageBitmap(image);
			
			// A button whose listener was not set gets no click handler here.
			if (cancelListener != null) {
				((Button) layout.findViewById(R.id.cancelButton))
					.setOnClickListener(new CancelClickListener(this, dialog));
			}			
			if (shareListener != null) {
				((Button) layout.findViewById(R.id.shareButton))
					.setOnClickListener(new ShareClickListener(this, dialog));
			}
			dialog.setContentView(layout);			
			return dialog;
		}
	}
}
