/*
 * Checks sign-up on SignUpActivity: with the code the server sent, the user ends up logged in and
 * the nickname is stored in both the passport manager and the prefs. With a wrong code, the screen
 * stays open and no one is logged in.
 */
package com.dorrorex.pilipili;

import com.dorrorex.pilipili.ui.component.door.SignUpActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SignUpTest extends AppTestCase {

    @Test
    public void signUpWithTheSmsCodeReachesTheMainScreenLoggedIn() throws Exception {
        signUp("13800000001", "amy");
        assertTrue(core().getPassportManager().loggedIn);
        assertEquals("amy", core().getPassportManager().currentUser.aliasName);
        assertEquals("amy", core().getPrefs().getUser().aliasName);
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessage() throws Exception {
        SignUpActivity signUp = start(SignUpActivity.class);
        type(signUp, R.id.phone, "13800000002");
        signUp.findViewById(R.id.send).performClick();
        // Waits for the send toast, so the server has recorded a code before lastSmsCode reads it.
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // Picks a code that cannot match the one sent: if the server sent "000000", this types
        // "111111", otherwise "000000".
        String wrong = server.lastSmsCode("13800000002").equals("000000") ? "111111" : "000000";
        type(signUp, R.id.verifycode, wrong);
        type(signUp, R.id.nickname, "bob");
        type(signUp, R.id.password, "secret2");
        signUp.findViewById(R.id.signup).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast().equals("验证码错误"));
        // The activity not finishing shows the sign-up was refused, not just delayed.
        assertFalse(signUp.isFinishing());
        assertFalse(core().getPassportManager().loggedIn);
    }
}
