/*
 * Screen for push-notification settings. It stores one of three "accept messages" modes (0, 1 or
 * 2) and two on/off flags in CoreManager's prefs. Each option has a label that shows
 * R.string.selected when chosen. The radio-like modes are redrawn through updateCheckMark, while
 * the sound and vibrate toggles read their own label text to decide which way to flip.
 */
package com.dorrorex.pilipili.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;

public class PushSettingsActivity extends BaseActivity implements
        OnClickListener {

    /**
     * Check labels, bound in onCreate. updateCheckMark and onClick assume they are already set.
     */
    public TextView allCheck;
    public TextView mineCheck;
    public TextView noCheck;
    public TextView soundCheck;
    public TextView vibrateCheck;

    public static void start(Context context) {
        Intent intent = new Intent(context, PushSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_push);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.all).setOnClickListener(this);
        findViewById(R.id.mine).setOnClickListener(this);
        findViewById(R.id.no).setOnClickListener(this);

        findViewById(R.id.sound).setOnClickListener(this);
        findViewById(R.id.vibrate).setOnClickListener(this);

        allCheck = (TextView) findViewById(R.id.all_check);
        mineCheck = (TextView) findViewById(R.id.mine_check);
        noCheck = (TextView) findViewById(R.id.no_check);
        soundCheck = (TextView) findViewById(R.id.sound_check);
        vibrateCheck = (TextView) findViewById(R.id.vibrate_check);

        // At start only the current mode's label is marked. The other two keep whatever text the
        // layout gives them.
        updateCheckMark(R.string.selected);
        // Sound and vibrate labels start from prefs, which makes their text the live state used by
        // onClick.
        soundCheck.setText(CoreManager.getInstance().getPrefs().isPushWithSound() ? R.string.selected
                : R.string.empty_string);
        vibrateCheck
                .setText(CoreManager.getInstance().getPrefs().isPushWithVibrate() ? R.string.selected
                        : R.string.empty_string);
    }

    /**
     * Sets the label of the mode now stored in prefs to the given string resource. It reads prefs
     * each time rather than a field. A stored value outside 0 to 2 changes no label.
     */
    public void updateCheckMark(int checked) {
        switch (CoreManager.getInstance().getPrefs().getAcceptOthersMsg()) {
        case 0:
            allCheck.setText(checked);
            break;
        case 1:
            mineCheck.setText(checked);
            break;
        case 2:
            noCheck.setText(checked);
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.all:
            // Order matters: the old mode's mark is cleared while prefs still hold it, the new
            // mode is saved, and then the new mark is set. Tapping the current mode clears and
            // re-marks the same label.
            updateCheckMark(R.string.empty_string);
            CoreManager.getInstance().getPrefs().setAcceptOthersMsg(0);
            updateCheckMark(R.string.selected);
            break;
        case R.id.mine:
            updateCheckMark(R.string.empty_string);
            CoreManager.getInstance().getPrefs().setAcceptOthersMsg(1);
            updateCheckMark(R.string.selected);
            break;
        case R.id.no:
            updateCheckMark(R.string.empty_string);
            CoreManager.getInstance().getPrefs().setAcceptOthersMsg(2);
            updateCheckMark(R.string.selected);
            break;
        case R.id.sound:
            // State is read from the label, not from prefs. A zero-length label counts as off and
            // is switched on; any other text counts as on and is switched off.
            if (soundCheck.getText().length() == 0) {
                soundCheck.setText(R.string.selected);
                CoreManager.getInstance().getPrefs().setPushWithSound(true);
            } else {
                soundCheck.setText(R.string.empty_string);
                CoreManager.getInstance().getPrefs().setPushWithSound(false);
            }
            break;
        case R.id.vibrate:
            // Works the same way as the sound toggle, but for vibrate.
            if (vibrateCheck.getText().length() == 0) {
                vibrateCheck.setText(R.string.selected);
                CoreManager.getInstance().getPrefs().setPushWithVibrate(true);
            } else {
                vibrateCheck.setText(R.string.empty_string);
                CoreManager.getInstance().getPrefs().setPushWithVibrate(false);
            }
            break;
        }
    }

}
