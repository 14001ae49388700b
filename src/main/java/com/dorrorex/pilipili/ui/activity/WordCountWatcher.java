package com.dorrorex.pilipili.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.dorrorex.pilipili.R;

/**
 * Keeps the word count label of PublishPiliActivity in step with the length of the text typed.
 */
class WordCountWatcher implements TextWatcher {
    /**
     * The activity's wordCount view must exist before this watcher is attached.
     */
    final PublishPiliActivity activity;

    WordCountWatcher(PublishPiliActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Counts characters, spaces included. For example, "ab c" gives 4. It runs after every
        // edit.
        activity.wordCount.setText(activity.getString(R.string.num_word, s.length()));
    }
}
