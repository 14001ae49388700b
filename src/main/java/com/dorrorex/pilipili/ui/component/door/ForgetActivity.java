/*
 * Resets a forgotten password in two steps: sendCode checks the phone, disables the send button
 * and asks the passport manager for a "resetpass" SMS code, then submit checks phone, password and
 * code locally before sending all three to changePassword. Results come back through
 * SendCodeCallback and ForgetPasswordCallback, which get this activity. The countdown timer,
 * countdownSeconds and sendButton are package-visible so those helpers can reach them;
 * startCountdown arms them, and onDestroy cancels the timer.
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

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.ui.activity.BaseActivity;
import com.dorrorex.pilipili.ui.widget.LoadingDialog;

public class ForgetActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneInput;
    private EditText passwordInput;
    private EditText verifyCodeInput;
    TextView sendButton;
    int countdownSeconds = 0;
    /**
     * The span is 60 × 2 × 1000 = 120000 ms with a tick every 1000 ms, so it matches the 120
     * seconds set in startCountdown.
     */
    private final CountDownTimer countdownTimer = new ForgetCountdown(this, 60 * 2 * 1000, 1000);

    public static void start(Context context) {
        context.startActivity(new Intent(context, ForgetActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        phoneInput = (EditText) findViewById(R.id.phone);
        passwordInput = (EditText) findViewById(R.id.password);
        verifyCodeInput = (EditText) findViewById(R.id.verifycode);
        sendButton = (TextView) findViewById(R.id.send);
        sendButton.setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.submit:
                submit();
                break;
            case R.id.send:
                sendCode();
                break;
            default:
                break;
        }
    }

    public void submit() {
        String phone = phoneInput.getText().toString().trim();
        String verifyCode = verifyCodeInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        // The first failing check shows its toast and returns, so only one message appears per
        // tap. For example, "13910" fails the phone check before the password is looked at.
        if (!phone.matches(SignInActivity.PHONE_PATTERN)) {
            Toast.makeText(this, "亲，手机号码输错了", Toast.LENGTH_SHORT).show();
            return;
        }
        // Six to sixteen characters after trimming: "12345" is refused, "newpass6" passes.
        if (!password.matches(".{6,16}")) {
            Toast.makeText(this, "亲，密码长度请控制在6到16位", Toast.LENGTH_SHORT).show();
            return;
        }
        // Exactly six digits; "12345" or "12345a" is refused.
        if (!verifyCode.matches("[0-9]{6}")) {
            Toast.makeText(this, "验证码错了吧", Toast.LENGTH_SHORT).show();
            return;
        }
        CoreManager.getInstance().getPassportManager()
                .changePassword(new ForgetPasswordCallback(this), phone, password, verifyCode);
    }

    public void sendCode() {
        String phone = phoneInput.getText().toString().trim();
        if (!phone.matches(SignInActivity.PHONE_PATTERN)) {
            Toast.makeText(this, "亲，手机号码输错了", Toast.LENGTH_SHORT).show();
            return;
        }
        // The button is disabled before the request, so a second tap cannot send another one while
        // this one runs.
        sendButton.setEnabled(false);
        sendButton.setText("获取中");
        // SendCodeCallback closes the loading dialog on both outcomes.
        LoadingDialog.show(this);
        CoreManager.getInstance().getPassportManager().sendVerifyCode(new SendCodeCallback(this), phone, "resetpass");
    }

    public void startCountdown() {
        sendButton.setEnabled(false);
        // The counter is reset to 120 each time, so a second countdown starts from the full span
        // again.
        countdownSeconds = 120;
        countdownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // The countdown stops with the screen, so it no longer updates its views.
        countdownTimer.cancel();
        super.onDestroy();
    }
}
