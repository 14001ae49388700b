/*
 * Registration screen that also lets existing users complete their account, chosen by the
 * isOldUser extra. Requesting a code disables the send button until a reply arrives, and
 * startCountdown locks it for 120 seconds. Submitting validates phone, password and code locally
 * before the passport manager registers the account; SignUpCallback handles the outcome.
 * sendButton, isOldUser and countdownSeconds are package-visible so the callbacks and timer can
 * use them.
 */
package com.dorrorex.pilipili.ui.component.door;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrorex.pilipili.PiliApplication;
import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.ui.activity.BaseActivity;
import com.dorrorex.pilipili.ui.widget.LoadingDialog;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneInput;
    private EditText nicknameInput;
    private EditText passwordInput;
    private EditText verifyCodeInput;
    TextView sendButton;
    boolean isOldUser;
    int countdownSeconds = 0;
    /**
     * 120000 ms in 1000 ms steps, which matches the 120 that startCountdown puts in
     * countdownSeconds. It is created once, so each startCountdown reuses this instance.
     */
    private final CountDownTimer countdownTimer = new CodeCountdownTimer(this, 60 * 2 * 1000, 1000);

    public static void start(Context context) {
        start(context, false);
    }

    /**
     * The flag travels as an Intent extra and is read back in onCreate, defaulting to false.
     */
    public static void start(Context context, boolean isOldUser) {
        Intent starter = new Intent(context, SignUpActivity.class);
        starter.putExtra("isOldUser", isOldUser);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        isOldUser = getIntent().getBooleanExtra("isOldUser", false);
        phoneInput = (EditText) findViewById(R.id.phone);
        nicknameInput = (EditText) findViewById(R.id.nickname);
        passwordInput = (EditText) findViewById(R.id.password);
        verifyCodeInput = (EditText) findViewById(R.id.verifycode);
        sendButton = (TextView) findViewById(R.id.send);
        sendButton.setOnClickListener(this);
        TextView btnSignUp = (TextView) findViewById(R.id.signup);
        btnSignUp.setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.title_text);
        findViewById(R.id.back).setOnClickListener(this);

        // For an existing user the nickname field is hidden, so submit sends whatever it holds,
        // and the button and title describe completing the account.
        if (isOldUser) {
            nicknameInput.setVisibility(View.GONE);
            btnSignUp.setText("完成");
            tv_title.setText("完善账号信息");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;

            case R.id.signup:
                submit();
                break;
            case R.id.signin:
                goToSignIn();
                break;
            case R.id.send:
                sendCode();
                break;
            default:
                break;
        }

    }

    /**
     * Checks run in order and stop at the first failure with a toast. The phone must match
     * SignInActivity.PHONE_PATTERN, the trimmed password must be 6 to 16 characters of any kind,
     * and the code must be exactly six digits. For example, "abc12" fails on length and "12345a"
     * fails as a code. The loading dialog shown here is dismissed by SignUpCallback.
     */
    public void submit() {
        String phone = phoneInput.getText().toString().trim();
        String verifyCode = verifyCodeInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String nickname = nicknameInput.getText().toString().trim();
        if (!phone.matches(SignInActivity.PHONE_PATTERN)) {
            Toast.makeText(this, "亲，手机号码输错了", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!password.matches(".{6,16}")) {
            Toast.makeText(this, "亲，密码长度请控制在6到16位", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!verifyCode.matches("[0-9]{6}")) {
            Toast.makeText(this, "验证码错了吧", Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingDialog.show(this);
        CoreManager.getInstance().getPassportManager()
                .register(new SignUpCallback(this), "http://img.avatar-host.example/head-head.jpg", phone, nickname, password, verifyCode);
    }


    /**
     * Only the phone is checked. The button is disabled and relabelled at once, so repeated taps
     * cannot send duplicate requests while waiting. Re-enabling is left to the reply handler.
     */
    public void sendCode() {
        String phone = phoneInput.getText().toString().trim();
        if (!phone.matches(SignInActivity.PHONE_PATTERN)) {
            Toast.makeText(this, "亲，手机号码输错了", Toast.LENGTH_SHORT).show();
            return;
        }
        sendButton.setEnabled(false);
        sendButton.setText("获取中");
        CoreManager.getInstance().getPassportManager().sendVerifyCode(new SignUpSendCodeCallback(this), phone, "reg");
    }

    public void goToSignIn() {
        SignInActivity.start(this);
        finish();
    }


    /**
     * Resets the displayed count to 120 seconds, matching the timer length, and keeps the button
     * disabled before starting the timer.
     */
    public void startCountdown() {
        sendButton.setEnabled(false);
        countdownSeconds = 120;
        countdownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // The countdown stops with the screen, so it no longer updates its views.
        countdownTimer.cancel();
        super.onDestroy();
    }

    /**
     * A new user leaving while this is the only activity is sent to DoorActivity so the app does
     * not simply close. Existing users just leave, returning to whatever opened this screen.
     */
    @Override
    public void onBackPressed() {
        if (isOldUser) {
            finish();
        } else {
            if (PiliApplication.activityStack.size() == 1) {
                DoorActivity.start(this);
            }
            finish();
        }
    }
}
