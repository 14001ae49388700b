package com.dorrorex.pilipili;

import android.support.v4.app.Fragment;

/**
 * Common base for the home screen's fragments, so the main pager adapter can hold any of them.
 */
public class TrackedFragment extends Fragment {
}
