/*
 * Turns a click on a view into a call of the builder's cancelListener, passing the dialog and
 * BUTTON_NEGATIVE. ShareDialog.Builder.create attaches it only when cancelListener has been set.
 */
package com.dorrorex.pilipili.ui.widget;

import android.content.DialogInterface;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final ShareDialog.Builder builder;
    final ShareDialog dialog;
    CancelClickListener(ShareDialog.Builder builder, ShareDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        builder.cancelListener.onClick(dialog,
                DialogInterface.BUTTON_NEGATIVE);
    }
}
