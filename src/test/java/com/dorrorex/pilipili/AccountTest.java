/*
 * Robolectric tests that drive the account screens against the stub ApiServer: sign-up with an SMS
 * code and an avatar upload, the local input checks, the send-code countdown, sign-in, password
 * reset, completing an account that lacks a mobile, logout for users and guests, an expired
 * session and the cookie store's lock. Each test clicks views, waits with waitFor for the server's
 * asynchronous answers, then asserts the latest toast, whether a screen is finishing, and the
 * passport manager's state. The private helpers at the end create a known user, open the sign-in
 * screen, sign in and clear pending started intents.
 */
package com.dorrorex.pilipili;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dorrorex.pilipili.core.h.CookieStore;
import com.dorrorex.pilipili.core.model.UserProfile;
import com.dorrorex.pilipili.ui.activity.MainActivity;
import com.dorrorex.pilipili.ui.activity.SettingsActivity;
import com.dorrorex.pilipili.ui.activity.SplashActivity;
import com.dorrorex.pilipili.ui.adapter.MainPagerAdapter;
import com.dorrorex.pilipili.ui.component.door.DoorActivity;
import com.dorrorex.pilipili.ui.component.door.ForgetActivity;
import com.dorrorex.pilipili.ui.component.door.SignInActivity;
import com.dorrorex.pilipili.ui.component.door.SignUpActivity;
import com.dorrorex.pilipili.ui.component.door.UserInfoActivity;
import com.dorrorex.pilipili.ui.component.photopicker.PhotoCropperActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestCase {

    @Test
    public void signUpFromTheDoorUploadsTheAvatarThroughTheServer() throws Exception {
        start(SplashActivity.class);
        follow(DoorActivity.class).findViewById(R.id.signup).performClick();
        SignUpActivity signUp = follow(SignUpActivity.class);
        type(signUp, R.id.phone, "13910000001");
        signUp.findViewById(R.id.send).performClick();
        // The code is taken from the stub server once it has recorded one for this number, so the
        // test never depends on its value.
        waitFor(() -> server.lastSmsCode("13910000001") != null);
        type(signUp, R.id.verifycode, server.lastSmsCode("13910000001"));
        type(signUp, R.id.nickname, "ava1");
        type(signUp, R.id.password, "secret1");
        signUp.findViewById(R.id.signup).performClick();
        waitFor(signUp::isFinishing);
        UserInfoActivity info = follow(UserInfoActivity.class);

        info.findViewById(R.id.headicon).performClick();
        Intent cropper = nextStarted();
        assertEquals(PhotoCropperActivity.class.getName(), cropper.getComponent().getClassName());
        // The cropper's result names a file that does not exist, so pressing ok must bring up the
        // upload-failure toast and leave the screen open.
        shadowOf(info).receiveResult(cropper, 1, new Intent().putExtra("data", "/no/such/avatar.jpg"));
        info.findViewById(R.id.ok).performClick();
        waitFor(() -> "头像上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(info.isFinishing());

        // Known bytes are written to a temporary file so that what the server serves later can be
        // compared with them byte for byte.
        File avatar = File.createTempFile("avatar", ".jpg");
        Files.write(avatar.toPath(), "avatar of ava1".getBytes("UTF-8"));
        shadowOf(info).receiveResult(cropper, 1, new Intent().putExtra("data", avatar.getPath()));
        info.findViewById(R.id.ok).performClick();
        waitFor(info::isFinishing);
        follow(MainActivity.class);
        String head = core().getPassportManager().currentUser.headImageUrl;
        // The head image url has to point into the stub server's files area; the download below
        // must return the exact bytes written above.
        assertTrue(head, head.startsWith(ApiServer.FILES_URL));
        try (InputStream in = new URL(head).openStream()) {
            assertArrayEquals(Files.readAllBytes(avatar.toPath()), readAll(in));
        }
    }

    @Test
    public void signUpRefusesEachBadInputWithItsToastAndSendsNothingAndLinksToSignIn() {
        SignUpActivity signUp = start(SignUpActivity.class);
        TextView send = (TextView) signUp.findViewById(R.id.send);
        // Five digits fit no branch of the phone pattern, so the send button must stay enabled and
        // keep its first label.
        type(signUp, R.id.phone, "13910");
        send.performClick();
        assertEquals("亲，手机号码输错了", ShadowToast.getTextOfLatestToast());
        assertTrue(send.isEnabled());
        assertEquals("获取验证码", send.getText().toString());

        // Each click fixes one field, so the latest toast always names the next failing check:
        // phone, then the five-character password, then the five-digit code.
        type(signUp, R.id.nickname, "bad2");
        signUp.findViewById(R.id.signup).performClick();
        assertEquals("亲，手机号码输错了", ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.phone, "13910000002");
        type(signUp, R.id.password, "12345");
        signUp.findViewById(R.id.signup).performClick();
        assertEquals("亲，密码长度请控制在6到16位", ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.password, "secret2");
        type(signUp, R.id.verifycode, "12345");
        signUp.findViewById(R.id.signup).performClick();
        assertEquals("验证码错了吧", ShadowToast.getTextOfLatestToast());
        // No dialog and no login show that none of the refused attempts reached the server.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(core().getPassportManager().loggedIn);
        signUp.findViewById(R.id.signin).performClick();
        follow(SignInActivity.class);
    }

    @Test
    public void sendCodeCountsDownAndAFailureReenablesTheButtonWithTheServersMessage() throws Exception {
        // The number is registered first so that asking for a sign-up code for it again is refused
        // by the server.
        signUp("13910000003", "taken3").finish();
        SignUpActivity signUp = start(SignUpActivity.class);
        TextView send = (TextView) signUp.findViewById(R.id.send);
        type(signUp, R.id.phone, "13910000003");
        send.performClick();
        // The button is disabled while the request runs and enabled again, with the retry label
        // and the server's message, once the refusal arrives.
        assertFalse(send.isEnabled());
        waitFor(send::isEnabled);
        assertEquals("重新获取", send.getText().toString());
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());

        type(signUp, R.id.phone, "13910000004");
        send.performClick();
        // After a successful send the label counts down from 119 seconds.
        waitFor(() -> send.getText().toString().equals("重发(119秒)"));
        assertFalse(send.isEnabled());
        // Idling the main looper for 10 seconds moves the label from 119 to 109; 111 more seconds
        // take the total to 121, past the 120-second span, so the button comes back with the retry
        // label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("重发(109秒)", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(111));
        assertTrue(send.isEnabled());
        assertEquals("重新获取", send.getText().toString());
    }

    @Test
    public void signInShowsTheServersRefusalThenReachesTheMainScreenWithAKeptSession() throws Exception {
        newUser("13910000005", "sia5");
        SignInActivity signIn = signInScreen();
        type(signIn, R.id.phone, "13910000005");
        // A wrong password gets the server's refusal as a toast, and the sign-in screen stays
        // open.
        type(signIn, R.id.password, "wrongpw");
        signIn.findViewById(R.id.signin).performClick();
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signIn.isFinishing());

        UserProfile signedIn = signIn(signIn, "13910000005", "secret0005");
        assertEquals("sia5", signedIn.aliasName);
        follow(MainActivity.class);
        // the main screen verifies the session with the server: it holds only with the kept cookie
        waitFor(() -> core().getPassportManager().currentUser != null && core().getPassportManager().currentUser != signedIn);
        assertTrue(core().getPassportManager().loggedIn);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeAndAWrongCodeIsRefused() throws Exception {
        newUser("13910000006", "fog6");
        SignInActivity signIn = signInScreen();
        signIn.findViewById(R.id.forget).performClick();
        ForgetActivity forget = follow(ForgetActivity.class);
        TextView send = (TextView) forget.findViewById(R.id.send);
        type(forget, R.id.phone, "13910000006");
        send.performClick();
        waitFor(() -> send.getText().toString().startsWith("重发("));
        String code = server.lastSmsCode("13910000006");
        type(forget, R.id.password, "newpass6");
        // The code chosen always differs from the real one ("111111" when the real one is
        // "000000", otherwise "000000"); both are six digits, so they pass the local check and the
        // server does the refusing.
        type(forget, R.id.verifycode, code.equals("000000") ? "111111" : "000000");
        forget.findViewById(R.id.submit).performClick();
        waitFor(() -> "网络不太好，再试试吧~".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forget.isFinishing());

        type(forget, R.id.verifycode, code);
        forget.findViewById(R.id.submit).performClick();
        waitFor(forget::isFinishing);
        assertEquals("密码修改成功了~赶快登录吧", ShadowToast.getTextOfLatestToast());
        // The reset screen is gone, and the same sign-in screen is then used with the new
        // password.
        closeFinished();
        assertEquals("fog6", signIn(signIn, "13910000006", "newpass6").aliasName);
        follow(MainActivity.class);
    }

    @Test
    public void aUserWithoutMobileIsSentToCompleteTheAccountAtStart() throws Exception {
        signUp("13910000007", "old7").finish();
        String id = core().getPassportManager().currentUser.id;
        // With the mobile removed on the server, the next start has to make MainActivity finish
        // and open SignUpActivity in its completion form.
        server.dropMobile("13910000007");
        drainStarted();
        start(SplashActivity.class);
        MainActivity main = follow(MainActivity.class);
        waitFor(main::isFinishing);
        assertEquals("请先完善账号信息", ShadowToast.getTextOfLatestToast());
        SignUpActivity complete = follow(SignUpActivity.class);
        // In that form the nickname field is hidden and the main button carries the finish label
        // instead of the sign-up label.
        assertEquals(View.GONE, complete.findViewById(R.id.nickname).getVisibility());
        assertEquals("完成", ((TextView) complete.findViewById(R.id.signup)).getText().toString());

        type(complete, R.id.phone, "13910000008");
        complete.findViewById(R.id.send).performClick();
        waitFor(() -> server.lastSmsCode("13910000008") != null);
        type(complete, R.id.verifycode, server.lastSmsCode("13910000008"));
        type(complete, R.id.password, "secret8");
        complete.findViewById(R.id.signup).performClick();
        waitFor(complete::isFinishing);
        follow(MainActivity.class);
        // Completing the account keeps the user's id and alias and only sets the new mobile.
        assertEquals(id, core().getPassportManager().currentUser.id);
        assertEquals("old7", core().getPassportManager().currentUser.aliasName);
        assertEquals("13910000008", core().getPassportManager().currentUser.mobile);
    }

    @Test
    public void logoutFromSettingsOpensTheDoorAndRefreshesTheMainScreen() throws Exception {
        MainActivity main = signUp("13910000009", "out9");
        drainStarted();
        ViewPager pager = (ViewPager) main.findViewById(R.id.content);
        // The pager's fourth page, index 3, holds the personal fragment whose settings button is
        // clicked next.
        pager.setCurrentItem(3, false);
        idle();
        ((MainPagerAdapter) pager.getAdapter()).personalFragment.getView().findViewById(R.id.settings).performClick();
        follow(SettingsActivity.class).findViewById(R.id.logout).performClick();
        idle();
        // After logout the pager is back on its first page, no user is stored, the main screen is
        // finishing and the door opens.
        assertEquals(0, pager.getCurrentItem());
        assertNull(core().getPrefs().getUser());
        closeFinished();
        assertTrue(main.isFinishing());
        follow(DoorActivity.class);
    }

    @Test
    public void aGuestLogsOutLocallyFromSettings() {
        start(SplashActivity.class);
        follow(DoorActivity.class).findViewById(R.id.skip).performClick();
        follow(MainActivity.class);
        drainStarted();
        start(SettingsActivity.class).findViewById(R.id.logout).performClick();
        // A guest's logout only clears the guest-entry flag; no server call is involved.
        assertFalse(core().getPrefs().isGuestEntry());
        follow(DoorActivity.class);
    }

    @Test
    public void theGuestTabsRowSignsInThenLogsOut() throws Exception {
        newUser("13910000010", "row10");
        start(SplashActivity.class);
        follow(DoorActivity.class).findViewById(R.id.skip).performClick();
        MainActivity main = follow(MainActivity.class);
        drainStarted();
        ViewPager pager = (ViewPager) main.findViewById(R.id.content);
        pager.setCurrentItem(3, false);
        idle();
        View tab = ((MainPagerAdapter) pager.getAdapter()).userInfoFragment.getView();
        // For a guest this tab's logout button leads to the door; signing in from there must send
        // the pager back to page 0.
        tab.findViewById(R.id.logout).performClick();
        follow(DoorActivity.class).findViewById(R.id.signin).performClick();
        signIn(follow(SignInActivity.class), "13910000010", "secret0010");
        closeFinished();
        assertEquals(0, pager.getCurrentItem());

        pager.setCurrentItem(3, false);
        idle();
        // Once signed in, the same tab's button shows the logout label and logs the user out.
        assertEquals("退出登录", ((TextView) tab.findViewById(R.id.logouttxt)).getText().toString());
        tab.findViewById(R.id.logout).performClick();
        assertTrue(main.isFinishing());
        assertFalse(core().getPassportManager().loggedIn);
        follow(DoorActivity.class);
    }

    @Test
    public void aNeedsLoginAnswerOpensTheDoorWithItsMessage() throws Exception {
        signUp("13910000011", "exp11").finish();
        // Dropping the cookies makes the server treat the next session check as not logged in,
        // which must close the main screen with the expired-login toast.
        core().getApiClient().resetCookies();
        drainStarted();
        start(SplashActivity.class);
        MainActivity main = follow(MainActivity.class);
        waitFor(main::isFinishing);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(core().getPassportManager().loggedIn);
        follow(DoorActivity.class);
    }

    @Test
    public void aCookieFromAnAnswerWaitsWhileTheCookieHeaderIsBuilt() throws Exception {
        CookieStore cookies = new CookieStore(core().getPrefs());
        Thread answer = new Thread(() -> cookies.setCookie("sid", "s1"));
        // While this thread holds the store's monitor, setCookie on the other thread must block;
        // it is still alive after 500 ms, and once the lock is released it finishes and the cookie
        // appears in the header.
        synchronized (cookies) { // as toCookieString holds it while it walks the cookies
            answer.start();
            answer.join(500);
            assertTrue(answer.isAlive());
        }
        answer.join();
        assertTrue(cookies.toCookieString().contains("sid=s1; "));
    }

    /** A user the server knows, signed up and logged out again, with password "secret" + the last four digits. */
    private void newUser(String mobile, String nickname) throws Exception {
        // The user is signed up, then logged out, and the finished screens and pending started
        // intents are cleared, so the next step starts from a clean screen stack.
        signUp(mobile, nickname);
        core().getPassportManager().logout(0);
        closeFinished();
        drainStarted();
    }

    private SignInActivity signInScreen() {
        start(SplashActivity.class);
        follow(DoorActivity.class).findViewById(R.id.signin).performClick();
        return follow(SignInActivity.class);
    }

    /**
     * The returned profile is the one current right after sign-in, before MainActivity loads it
     * again.
     */
    private UserProfile signIn(SignInActivity signIn, String mobile, String password) throws Exception {
        type(signIn, R.id.phone, mobile);
        type(signIn, R.id.password, password);
        signIn.findViewById(R.id.signin).performClick();
        waitFor(signIn::isFinishing);
        assertTrue(core().getPassportManager().loggedIn);
        return core().getPassportManager().currentUser;
    }

    private void drainStarted() {
        // Started intents are taken one by one until none are left, with idle() after each.
        while (nextStarted() != null) {
            idle();
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Reads one byte at a time until read returns -1 at the end of the stream.
        for (int b; (b = in.read()) != -1; ) {
            out.write(b);
        }
        return out.toByteArray();
    }
}
