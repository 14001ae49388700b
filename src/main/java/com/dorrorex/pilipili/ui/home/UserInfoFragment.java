/*
 * Shows the signed-in user's name, counts and avatar plus a menu of settings rows, and routes each
 * tap to the matching screen or action. Every resume rereads the current user from the passport
 * manager, so changes made on other screens show up when the user comes back. Tapping the avatar
 * opens the photo cropper; its result path is uploaded, and AvatarUploadCallback writes the new
 * icon URL back and calls refreshUserInfo. The logout row doubles as the login entry when no one
 * is signed in.
 */
package com.dorrorex.pilipili.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.TrackedFragment;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.model.UserProfile;
import com.dorrorex.pilipili.ui.activity.ChangeUserNameActivity;
import com.dorrorex.pilipili.ui.activity.PersonPageActivity;
import com.dorrorex.pilipili.ui.activity.PushSettingsActivity;
import com.dorrorex.pilipili.ui.component.photopicker.PhotoCropperActivity;
import com.dorrorex.pilipili.ui.feedback.FeedbackActivity;
import com.dorrorex.pilipili.ui.util.EventTracker;
import com.dorrorex.pilipili.ui.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserInfoFragment extends TrackedFragment implements View.OnClickListener {

    /**
     * Kept so refreshUserInfo can look up its views later; it is null until onCreateView runs.
     */
    private View rootView;

    private TextView logoutText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_userinfo, container, false);

        ((TextView) rootView.findViewById(R.id.version)).setText("0.5.0 (1038)");

        rootView.findViewById(R.id.changename).setOnClickListener(this);
        rootView.findViewById(R.id.history).setOnClickListener(this);
        rootView.findViewById(R.id.check).setOnClickListener(this);
        rootView.findViewById(R.id.feedback).setOnClickListener(this);
        rootView.findViewById(R.id.push).setOnClickListener(this);

        rootView.findViewById(R.id.logout).setOnClickListener(this);
        logoutText = (TextView) rootView.findViewById(R.id.logouttxt);

        rootView.findViewById(R.id.userinfo_icon).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changename: {
                ChangeUserNameActivity.start(getActivity());
                break;
            }

            case R.id.history: {
                UserProfile userProfile = CoreManager.getInstance().getPassportManager().currentUser;
                if (userProfile != null) {
                    // The profile page opens only when a user is signed in, but the entry is
                    // logged either way.
                    PersonPageActivity.start(getActivity(), userProfile.id, userProfile.aliasName);
                }

                EventTracker.trackPubHistoryEntry(getActivity());
                break;
            }

            case R.id.check: {
                // Asks the server for a newer version; the "no update" message shows when there is none.
                CoreManager.getInstance().getPrefs().checkUpdateWithMessage(getActivity(), R.string.msg_no_update);
                break;
            }
            case R.id.feedback: {
                FeedbackActivity.start(getActivity());
                break;
            }

            case R.id.push: {
                EventTracker.trackPushEntry(getActivity());
                PushSettingsActivity.start(getActivity());
                break;
            }

            case R.id.logout: {
                // One row serves both states: when signed in it logs out with argument 0, and when
                // signed out it asks the passport manager to check login from this activity.
                if (CoreManager.getInstance().getPassportManager().loggedIn) {
                    CoreManager.getInstance().getPassportManager().logout(0);
                } else {
                    CoreManager.getInstance().getPassportManager().checkLogin(getActivity());
                }
                break;
            }

            case R.id.userinfo_icon: {
                PhotoCropperActivity.start(this);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after onCreateView, so rootView and logoutText are set by then.
        refreshUserInfo();
    }

    /**
     * With a user, the label switches to the log-out text and the user block is shown and filled,
     * with counts turned to text by concatenating an empty string. Without one, the label switches
     * to the log-in text and the block is hidden. Needs the view to exist, since it reads rootView
     * and logoutText.
     */
    public void refreshUserInfo() {
        UserProfile userProfile = CoreManager.getInstance().getPassportManager().currentUser;
        if (userProfile != null) {
            logoutText.setText("退出登录");
            rootView.findViewById(R.id.userinfo).setVisibility(View.VISIBLE);

            ((TextView) rootView.findViewById(R.id.title_text)).setText(userProfile.aliasName);
            ((TextView) rootView.findViewById(R.id.pili_cnts)).setText(userProfile.piliCount + "");
            ((TextView) rootView.findViewById(R.id.topic_cnts)).setText(userProfile.topicCount + "");
            ImageLoader.getInstance().displayImage(userProfile.headImageUrl, (CircleImageView) rootView.findViewById(R.id.userinfo_icon));
        } else {
            logoutText.setText("我要登录");
            rootView.findViewById(R.id.userinfo).setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must equal REQUEST_PICK. The cropped image
        // path is read from the "data" extra, and any other result is ignored.
        if (requestCode == PhotoCropperActivity.REQUEST_PICK && resultCode == PhotoCropperActivity.REQUEST_PICK) {
            uploadHeadIcon(data.getStringExtra("data"));
        }
    }

    public void uploadHeadIcon(String path) {
        // A new callback bound to this fragment is made for each upload; it shows a toast on
        // failure and refreshes this fragment on success.
        CoreManager.getInstance().getPassportManager().changeHeadIcon(new AvatarUploadCallback(this), path);
    }
}
