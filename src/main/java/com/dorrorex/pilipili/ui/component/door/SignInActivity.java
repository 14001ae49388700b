/*
 * Signs a user in with phone and password: submit checks both fields locally, shows the loading
 * dialog and passes them to the passport manager's login with a SignInCallback. The other buttons
 * lead to ForgetActivity, to SignUpActivity (which replaces this screen) or back. PHONE_PATTERN is
 * also used by ForgetActivity.
 */
package com.dorrorex.pilipili.ui.component.door;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorrorex.pilipili.PiliApplication;
import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.ui.activity.BaseActivity;
import com.dorrorex.pilipili.ui.widget.LoadingDialog;

public class SignInActivity extends BaseActivity implements View.OnClickListener {

    /** The phone number check SignUpActivity makes. */
    static final String PHONE_PATTERN = "((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)";

    private EditText phoneInput;
    private EditText passwordInput;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SignInActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        phoneInput = (EditText) findViewById(R.id.phone);
        passwordInput = (EditText) findViewById(R.id.password);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.signin).setOnClickListener(this);
        findViewById(R.id.forget).setOnClickListener(this);
        findViewById(R.id.signup).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.signin:
                submit();
                break;
            case R.id.forget:
                ForgetActivity.start(this);
                break;
            case R.id.signup:
                goToSignUp();
                break;
            default:
                break;
        }
    }

    public void submit() {
        String phone = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        // matches needs the whole string to fit a branch: "13910000005" fits the eleven-digit
        // branch, while five digits such as "13910" fit none.
        if (!phone.matches(PHONE_PATTERN)) {
            Toast.makeText(this, "亲，手机号码输错了", Toast.LENGTH_SHORT).show();
            return;
        }
        // Same six-to-sixteen rule as the other door screens; a password of five characters stops
        // here with a toast.
        if (!password.matches(".{6,16}")) {
            Toast.makeText(this, "亲，密码长度请控制在6到16位", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog goes up only after both checks pass, so a refused input never shows it.
        LoadingDialog.show(this);
        CoreManager.getInstance().getPassportManager().login(new SignInCallback(this), phone, password);
    }

    public void goToSignUp() {
        SignUpActivity.start(this);
        // Finishing here means backing out of sign-up does not return to this screen.
        finish();
    }

    @Override
    public void onBackPressed() {
        // When this is the only open activity, the door screen is started first so that finishing
        // does not leave the app with no screen.
        if (PiliApplication.activityStack.size() == 1) {
            DoorActivity.start(this);
        }
        finish();
    }
}
