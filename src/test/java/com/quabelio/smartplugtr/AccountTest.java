/*
 * Drives the app's account screens under Robolectric through the Phone helpers such as boot, tap,
 * type and waitFor, checking both what the screens show and what CloudServer recorded. Each test
 * starts on the login screen reached through WelcomeActivity, with CloudServer's request log
 * emptied. Expected messages come from the app's string resources, and accounts made here use a
 * fresh time-based email, so tests don't depend on each other's registrations.
 */
package com.quabelio.smartplugtr;

import static com.quabelio.smartplugtr.Phone.*;
import static org.junit.Assert.*;

import cloud.CloudServer;

import com.quabelio.smartplugtr.util.PrefsHelper;

import digimagus.quabelio.acplug.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Start, register, log in and reset the password, through the app's screens against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Before
    public void openLogin() {
        boot();
        assertTrue(top() instanceof WelcomeActivity);
        assertTrue(waitForScreen(LoginActivity.class, 8));
        // Clearing the log only once the login screen shows means each test sees just the requests
        // its own steps cause.
        CloudServer.requests.clear();
    }

    @Test
    public void registerNewAccountThenAgain() {
        // A time-based address is one no earlier run has registered, so the first attempt must
        // succeed.
        String email = "reg" + System.nanoTime() + "@example.com";
        tap("user_register", 1);
        settle();
        type("register_email", email);
        type("register_psw", "secret1");
        tap("register", 1);
        assertTrue(waitFor(str(R.string.register_success), 10));
        assertNotNull(CloudServer.account(email));
        tap("confirm_btn", 1);
        settle();
        assertTrue(top() instanceof LoginActivity);
        assertEquals(email, text("login_email"));

        // Registering the same address a second time must fail with register_fail_tip2.
        tap("user_register", 1);
        settle();
        type("register_email", email);
        type("register_psw", "secret1");
        tap("register", 1);
        assertTrue(waitFor(str(R.string.register_fail_tip2), 10));
    }

    @Test
    public void registerWithBadInputSendsNothing() {
        tap("user_register", 1);
        settle();
        type("register_email", "not-an-email");
        type("register_psw", "secret1");
        tap("register", 1);
        assertEquals(str(R.string.email_invail), ShadowToast.getTextOfLatestToast());
        type("register_email", "");
        tap("register", 1);
        assertEquals(str(R.string.email_or_psw_empty), ShadowToast.getTextOfLatestToast());
        settle();
        // Neither rejected attempt may reach /v1/mailregister.
        assertTrue(CloudServer.requests("/v1/mailregister").isEmpty());
    }

    @Test
    public void loginOpensGuideAndNextStartLogsInByItself() {
        type("login_email", CloudServer.DEMO_EMAIL);
        type("login_psw", CloudServer.DEMO_PASSWORD);
        tap("login", 1);
        assertTrue(waitForScreen(GuideActivity.class, 10));
        assertTrue(PrefsHelper.getBoolean(top(), "Is_Login", false));
        // Login must leave the password out of the preferences while still setting Is_Login.
        assertEquals("", PrefsHelper.getString(top(), "login_psw", ""));
        assertFalse(CloudServer.requests("/v1/mydevices").isEmpty());

        CloudServer.requests.clear();
        // A second boot with nothing typed must reach the guide and fetch the devices again from
        // the stored login alone.
        boot();
        assertTrue(waitForScreen(GuideActivity.class, 15));
        assertFalse(CloudServer.requests("/v1/mydevices").isEmpty());
    }

    @Test
    public void loginFailures() {
        type("login_email", CloudServer.DEMO_EMAIL);
        type("login_psw", "wrong12");
        tap("login", 1);
        assertTrue(waitFor(str(R.string.wrong_username_or_password), 10));
        tap("confirm_btn", 1);
        type("login_email", "nobody@example.com");
        tap("login", 1);
        assertTrue(waitFor(str(R.string.the_user_does_not_exist), 10));
        tap("confirm_btn", 1);
        CloudServer.requests.clear();
        // With an empty password the app stays on the login screen and sends no login request.
        type("login_psw", "");
        tap("login", 1);
        assertTrue(CloudServer.requests("/v1/userlogin").isEmpty());
        assertTrue(top() instanceof LoginActivity);
    }

    @Test
    public void resetPassword() {
        String email = "reset" + System.nanoTime() + "@example.com";
        // The account is created directly in CloudServer, so only the reset flow goes through the
        // screens.
        CloudServer.register(email, "before1", email);
        tap("reset_password", 1);
        settle();
        type("reset_email", email);
        tap("reset", 1);
        // Tapping reset opens a confirm dialog, and the reset follows the confirm tap.
        tap("confirm_btn", 1);
        assertTrue(waitFor(str(R.string.reset_success), 10));
        // The stored password must differ afterwards, showing the reset replaced it.
        assertNotEquals("before1", CloudServer.account(email).password);

        tap("confirm_btn", 1);
        settle();
        tap("reset_password", 1);
        settle();
        type("reset_email", "nobody@example.com");
        tap("reset", 1);
        tap("confirm_btn", 1);
        assertTrue(waitFor(str(R.string.the_user_does_not_exist), 10));
    }
}
