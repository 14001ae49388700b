/*
 * Handles account work and the signed-in state. Each request method packs an action name, a
 * listener and its arguments into a ListenerTask and submits it to the bus under tag. execute
 * matches the action name to one of eight request handlers and passes the listener first.
 * currentUser and loggedIn hold the session; the constructor restores them from AppPrefs and
 * setUser keeps them in step with the prefs. logout and onSessionExpired send the user to an entry
 * screen by finishing the top activity of PiliApplication's stack, unless that activity is the
 * sign-in or sign-up screen.
 */
package com.dorrorex.pilipili.core.api2;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.dorrorex.pilipili.PiliApplication;
import com.dorrorex.pilipili.core.AppPrefs;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.message.MessageDispatcher;
import com.dorrorex.pilipili.core.message.MessageListener;
import com.dorrorex.pilipili.core.model.UserProfile;
import com.dorrorex.pilipili.core.request.ListenerRequest;
import com.dorrorex.pilipili.core.j.IoUtils;
import com.dorrorex.pilipili.ui.component.door.DoorActivity;
import com.dorrorex.pilipili.ui.component.door.SignInActivity;
import com.dorrorex.pilipili.ui.component.door.SignUpActivity;
import com.dorrorex.pilipili.core.message.ErrorCodes;

import java.util.concurrent.Executors;

public class PassportManager extends ListenerRequest {
    /**
     * Also used as the first argument of the LOGGED_OUT dispatch in logout.
     */
    public static final int moduleId = 900;
    public static final String TAG = "PassportManager";
    /**
     * Action names are matched only in execute; an action a request method submits needs a branch
     * there, or its task does nothing.
     */
    private static final String REGISTER_ACTION = "user-register";
    private static final String CHECK_ACTION = "user-check";
    private static final String LOGIN_ACTION = "user-login";
    private static final String SEND_VERIFY_CODE_ACTION = "user-send-verify-code";
    private static final String UPDATE_APP_ACTION = "update-app";
    private static final String CHANGE_PASSWORD_ACTION = "change-password";
    private static final String CHANGE_USERNAME_ACTION = "change-username";
    private static final String CHANGE_HEADICON_ACTION = "change-headicon";
    /**
     * One handler per action, created with the manager and reused by every task of that action.
     */
    private final VerifyLoginRequest checkHandler = new VerifyLoginRequest();
    private final RegisterRequest registerHandler = new RegisterRequest();
    private final LoginRequest loginHandler = new LoginRequest();
    private final SendSmsRequest sendVerifyCodeHandler = new SendSmsRequest();
    private final EditionCheckRequest updateAppHandler = new EditionCheckRequest();
    private final ResetPasswordRequest changePasswordHandler = new ResetPasswordRequest();
    private final ChangeUsernameRequest changeUserNameHandler = new ChangeUsernameRequest();
    private final AvatarUploadTask changeHeadIconHandler = new AvatarUploadTask();

    /**
     * Null when no user is signed in. The field is public, but it should be changed through
     * setUser so the prefs and loggedIn follow it.
     */
    public UserProfile currentUser = null;
    /**
     * True exactly when currentUser is non-null, as long as only the constructor and setUser
     * change the two fields.
     */
    public boolean loggedIn = false;

    public PassportManager(MessageDispatcher dispatcher, AppPrefs prefs) {
        super(dispatcher, moduleId, TAG);
        // A fixed pool of three threads is registered under TAG for this manager's submitted
        // tasks.
        bus.registerExecutor(TAG, Executors.newFixedThreadPool(3));
        // A user saved in prefs counts as signed in at start-up; no server check happens here.
        currentUser = prefs.getUser();
        if (currentUser != null) {
            loggedIn = true;
        }
    }

    @Override
    protected void execute(String action, final Object... params) {
        // A null action returns at once, and an unknown one falls through every branch with no
        // effect.
        if (action == null) {
            return;
        }
        if (CHECK_ACTION.equals(action)) {
            // For every action params[0] is the listener, and the remaining params keep the order
            // in which the request method put them into the ListenerTask.
            checkHandler.doRequest((MessageListener) params[0]);
        } else if (REGISTER_ACTION.equals(action)) {
            // The five values after the listener are email or phone, verify code, password, avatar
            // and nickname.
            registerHandler.doRequest((MessageListener) params[0], params[1], params[2], params[3], params[4], params[5]);
        } else if (LOGIN_ACTION.equals(action)) {
            loginHandler.doRequest((MessageListener) params[0], params[1], params[2]);
        } else if (SEND_VERIFY_CODE_ACTION.equals(action)) {
            sendVerifyCodeHandler.doRequest((MessageListener) params[0], params[1], params[2]);
        } else if (UPDATE_APP_ACTION.equals(action)) {
            updateAppHandler.doRequest((MessageListener) params[0], params[1]);
        } else if (CHANGE_PASSWORD_ACTION.equals(action)) {
            // The values arrive as phone, password and verify code, in changePassword's order.
            changePasswordHandler.doRequest((MessageListener) params[0], params[1], params[2], params[3]);
        } else if (CHANGE_USERNAME_ACTION.equals(action)) {
            changeUserNameHandler.doRequest((MessageListener) params[0], params[1]);
        } else if (CHANGE_HEADICON_ACTION.equals(action)) {
            // params[1] is the token given to changeHeadIcon.
            changeHeadIconHandler.doRequest((MessageListener) params[0], params[1]);
        }
    }

    public void sendVerifyCode(MessageListener listener, final String phone, final String type) {
        bus.submit(tag, new ListenerTask(SEND_VERIFY_CODE_ACTION, listener, phone, type));
    }

    public void login(MessageListener listener, final String username, final String password) {
        bus.submit(tag, new ListenerTask(LOGIN_ACTION, listener, username, password));
    }

    /**
     * A toastResId of 0 shows no toast. Nothing happens when the stack is empty or when the top
     * activity is already the sign-in or sign-up screen.
     */
    public void onSessionExpired(final int toastResId) {
        // The size check and peek both run under activityLock.
        synchronized (PiliApplication.activityLock) {
            if (PiliApplication.activityStack.size() > 0) {
                final Activity activity = PiliApplication.activityStack.peek();
                if (!(activity instanceof SignInActivity) && !(activity instanceof SignUpActivity)) {
                    // VerifyLoginRequest calls this on its request thread: the screen and the toast go to the main thread
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Opens SignUpActivity rather than DoorActivity, and the stored user
                            // is not cleared here, unlike logout.
                            SignUpActivity.start(activity,true);
                            if (toastResId != 0)
                                Toast.makeText(activity, toastResId, Toast.LENGTH_SHORT).show();
                            activity.finish();
                        }
                    });
                }
            }
        }
    }

    /**
     * Clears the user and cookies and unregisters push. A valid top activity that is not a sign-in
     * or sign-up screen is then replaced by DoorActivity. With no valid activity, setNeedShowLogin
     * is set instead. When the top activity is a sign-in or sign-up screen, nothing is started and
     * no flag is set.
     */
    public void logout(int toastResId) {
        CoreManager core = CoreManager.getInstance();
        // The user is cleared before the LOGGED_OUT dispatch at the end, so its receivers see
        // loggedIn as false.
        setUser(null);
        core.getApiClient().resetCookies();
        PiliApplication.unregisterPush();
        synchronized (PiliApplication.activityLock) {
            // Unlike onSessionExpired, this also checks IoUtils.isActivityValid and starts
            // DoorActivity and shows the toast directly on the caller's thread, with no
            // runOnUiThread.
            if (PiliApplication.activityStack.size() > 0 && IoUtils.isActivityValid(PiliApplication.activityStack.peek())) {
                Activity activity = PiliApplication.activityStack.peek();
                if (!(activity instanceof SignInActivity) && !(activity instanceof SignUpActivity)) {
                    DoorActivity.start(activity);
                    if (toastResId != 0)
                        Toast.makeText(activity, toastResId, Toast.LENGTH_SHORT).show();
                    activity.finish();
                }
            } else {
                // With no usable activity, the redirect waits behind the needShowLogin flag in
                // prefs.
                CoreManager.getInstance().getPrefs().setNeedShowLogin(true);
            }
        }
        // Sent after the screen handling, whichever branch ran.
        CoreManager.getInstance().getMessageDispatcher().dispatch(moduleId, ErrorCodes.LOGGED_OUT);
    }

    /**
     * Clears the user and opens DoorActivity only; unlike logout, it keeps cookies and push
     * registration, dispatches no LOGGED_OUT and finishes no activity.
     */
    public void logoutLocal(Context context) {
        setUser(null);
        DoorActivity.start(context);
    }

    public void checkUser() {
        // EmptyCallback drops the check's result, so any effect has to come from the handler
        // itself.
        bus.submit(tag, new ListenerTask(CHECK_ACTION, new EmptyCallback(this)));
    }

    public void register(MessageListener listener, final String emailOrPhone, final String verifyCode, String password, String avatar, final String nickname) {
        bus.submit(tag, new ListenerTask(REGISTER_ACTION, listener, emailOrPhone, verifyCode, password, avatar, nickname));
    }

    public void updateApp(MessageListener listener, int versionCode) {
        // versionCode is boxed to an Integer and reaches EditionCheckRequest as params[1].
        bus.submit(tag, new ListenerTask(UPDATE_APP_ACTION, listener, versionCode));
    }

    /**
     * Starts DoorActivity as a side effect when no one is signed in, so a false return means the
     * redirect has already begun.
     */
    public boolean checkLogin(Context activity) {
        if (!loggedIn) {
            DoorActivity.start(activity);
        }
        return loggedIn;
    }

    /**
     * The only method that sets currentUser, the saved prefs user and loggedIn together; passing
     * null signs out locally.
     */
    public void setUser(UserProfile profile) {
        this.currentUser = profile;
        CoreManager.getInstance().getPrefs().saveUser(profile);
        // Every call clears the guest-entry flag, including a call with null.
        CoreManager.getInstance().getPrefs().setGuestEntry(false);
        this.loggedIn = profile != null;
    }

    public void changePassword(MessageListener listener, final String phone, final String password, final String verifyCode) {
        bus.submit(tag, new ListenerTask(CHANGE_PASSWORD_ACTION, listener, phone, password, verifyCode));
    }

    public void changeUserName(MessageListener listener, final String nickName) {
        bus.submit(tag, new ListenerTask(CHANGE_USERNAME_ACTION, listener, nickName));
    }

    public void changeHeadIcon(MessageListener listener, final String token) {
        bus.submit(tag, new ListenerTask(CHANGE_HEADICON_ACTION, listener, token));
    }
}
