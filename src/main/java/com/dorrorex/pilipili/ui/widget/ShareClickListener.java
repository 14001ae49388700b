/*
 * Turns a click on a view into a call of the builder's shareListener, passing the dialog and
 * BUTTON_POSITIVE. ShareDialog.Builder.create attaches it only when shareListener has been set.
 */
package com.dorrorex.pilipili.ui.widget;

import android.content.DialogInterface;
import android.view.View;

class ShareClickListener implements View.OnClickListener {
    final ShareDialog.Builder builder;
    final ShareDialog dialog;
    ShareClickListener(ShareDialog.Builder builder, ShareDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        builder.shareListener.onClick(dialog,
                DialogInterface.BUTTON_POSITIVE);
    }
}
