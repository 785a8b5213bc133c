/*
 * Drives the sign-in and sign-up screens against the forum server, checking which login options
 * show, the order of validation toasts, and what a successful login leaves in the credential store
 * and user session. Options live in app.metadataManager.loginOptions as strings, and each test
 * changes them before building a new activity so the new values are read at creation. toastOf
 * resets the captured toast, clicks, then waits for a toast or for the activity to finish. screen
 * reports which fragment fills the sign-in container, and the navigation tests wait on its type.
 */
package com.wellaren.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fling.flirt.casual.dating.hookup.app.R;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumModuleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.wellaren.TestApplicationContext.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a new application and so a freshly started server, so option and config changes
 * made here do not carry into other tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthScreensTest {
    /**
     * The test tokens are stored under this exact scope string, so the Google login is expected to
     * ask the account manager for a token with the same scope.
     */
    private static final String GOOGLE_SCOPE =
            "audience:server:client_id:YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
    /**
     * These fields initialise per test instance, after the application and its server already
     * exist.
     */
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    /**
     * Module 1 is the one whose stored credentials the login and sign-up tests check.
     */
    private final ForumModuleData module = app.forumManager.getModule(1);

    /**
     * Fragment transactions are applied later on the looper, which is why callers poll this
     * through waitFor instead of checking once.
     */
    private static Fragment screen(ForumSignInActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void type(Activity activity, int input, String text) {
        ((EditText) activity.findViewById(input)).setText(text);
    }

    /** Clicks and returns the toast that it shows. */
    private static String toastOf(Activity activity, int button) {
        // Without the reset, a toast from an earlier click would satisfy the wait at once and be
        // returned again.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        // Finishing also ends the wait, so a click that succeeds and closes the screen returns
        // whatever toast it showed, or null if none.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || activity.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginScreenShowsTheWaysItsOptionsEnable() {
        ForumSignInActivity activity = Robolectric.setupActivity(ForumSignInActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.auth_login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.google_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.facebook_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.twitter_login).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.app_logo)).getDrawable());
        assertEquals("Username", ((EditText) activity.findViewById(R.id.login_username_input)).getHint().toString());

        // Options are stored as strings and read when the screen is created, so the activity built
        // before these lines keeps its old layout and a new one is set up below.
        app.metadataManager.loginOptions.putString("usernamePasswordLoginEnabled", "false");
        app.metadataManager.loginOptions.putString("googleLoginEnabled", "false");
        app.metadataManager.loginOptions.putString("facebookLoginEnabled", "true");
        app.metadataManager.loginOptions.putString("twitterLoginEnabled", "true");
        app.metadataManager.loginOptions.putString("twitterLoginButtonText", "Tweet in");
        activity = Robolectric.setupActivity(ForumSignInActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.auth_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.google_login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.facebook_login).getVisibility());
        assertEquals("Tweet in", ((Button) activity.findViewById(R.id.twitter_login)).getText().toString());

        app.metadataManager.loginOptions.putString("usernamePasswordLoginEnabled", "true");
        // With emailAsUsername the username field turns into an email field, and its empty-field
        // toast then asks for the email, as the last assertion shows.
        app.metadataManager.loginOptions.putString("emailAsUsername", "true");
        app.metadataManager.loginOptions.putString("loginButtonText", "Enter");
        activity = Robolectric.setupActivity(ForumSignInActivity.class);
        assertEquals("Email", ((EditText) activity.findViewById(R.id.login_username_input)).getHint().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((EditText) activity.findViewById(R.id.login_username_input)).getInputType());
        assertEquals("Enter", ((Button) activity.findViewById(R.id.auth_login_button)).getText().toString());
        assertEquals("Please enter your email", toastOf(activity, R.id.auth_login_button));
    }

    @Test
    public void usernameAndPasswordLogin() {
        ForumSignInActivity activity = Robolectric.setupActivity(ForumSignInActivity.class);
        // Checks run in order: an empty username is reported before the password, and only a
        // complete pair reaches the server.
        assertEquals("Please enter a username", toastOf(activity, R.id.auth_login_button));
        type(activity, R.id.login_username_input, "alice");
        assertEquals("Please enter your password", toastOf(activity, R.id.auth_login_button));
        type(activity, R.id.login_password_input, "wrong");
        // This message comes back from the server, and the rejected attempt must leave the user
        // logged out.
        assertEquals("Wrong user name or password", toastOf(activity, R.id.auth_login_button));
        assertFalse(app.forumManager.isLoggedIn());
        type(activity, R.id.login_password_input, "wonderland");
        activity.findViewById(R.id.auth_login_button).performClick();
        // The spinner shows as soon as the click is handled, while the login request is still
        // pending and before the looper has been idled.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        waitFor(activity::isFinishing);
        // Success finishes the screen with RESULT_OK and stores the accepted user name and
        // password for module 1.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(app.forumManager.isLoggedIn());
        assertEquals("alice", app.credentialStore.getUserName(module));
        assertEquals("wonderland", app.credentialStore.getPassword(module));
    }

    @Test
    public void signupAndHelpButtonsOpenTheirScreens() {
        ForumSignInActivity activity = Robolectric.setupActivity(ForumSignInActivity.class);
        type(activity, R.id.login_username_input, "newbie");
        type(activity, R.id.login_password_input, "secret");
        // The username and password already typed are expected to carry over into the sign-up
        // form.
        activity.findViewById(R.id.auth_signup_button).performClick();
        waitFor(() -> screen(activity) instanceof AuthSignupFragment);
        assertEquals("newbie", ((EditText) activity.findViewById(R.id.signup_username_input)).getText().toString());
        assertEquals("secret", ((EditText) activity.findViewById(R.id.signup_password_input)).getText().toString());
        // Back pops the sign-up fragment off the stack and shows the login fragment again.
        activity.onBackPressed();
        waitFor(() -> screen(activity) instanceof AuthLoginFragment);
        activity.findViewById(R.id.auth_login_help).performClick();
        waitFor(() -> screen(activity) instanceof AuthLoginHelpFragment);
    }

    @Test
    public void googleLogin() {
        AccountManager accounts = AccountManager.get(app);
        Account dave = new Account("dave@gmail.com", "com.google");
        // Built through a controller instead of setupActivity so the test can pause, stop and
        // destroy it at the end.
        ActivityController<ForumSignInActivity> controller = Robolectric.buildActivity(ForumSignInActivity.class).setup();
        ForumSignInActivity activity = controller.get();
        // No account: the connection fails and its resolution is started; cancelling it ends the
        // attempt, and an OK result reconnects.
        activity.findViewById(R.id.google_login).performClick();
        // The resolution intent started for the failed connection; receiving a cancelled result
        // for it must not start another.
        ShadowActivity.IntentForResult resolution = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(resolution.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        activity.findViewById(R.id.google_login).performClick();
        resolution = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(0, resolution.requestCode);
        // The account is added only now, so the reconnect triggered by the OK result is the first
        // attempt that finds it and sends its token.
        shadowOf(accounts).addAccount(dave);
        accounts.setAuthToken(dave, GOOGLE_SCOPE, "stolen-token");
        shadowOf(activity).receiveResult(resolution.intent, Activity.RESULT_OK, null);
        // A token the server rejects gives two toasts, the server's reason and then the final
        // failure, and no current user is set.
        waitFor(() -> "failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("INVALID_TOKEN"));
        assertNull(app.userSession.currentUser);

        // Replacing the token under the same scope makes the next click succeed without a further
        // resolution.
        accounts.setAuthToken(dave, GOOGLE_SCOPE, "dave-google-id-token");
        // Success finishes the activity and records the user id returned by the server together
        // with the device account name.
        assertEquals("SUCCESS", toastOf(activity, R.id.google_login));
        assertTrue(activity.isFinishing());
        assertEquals("app-user-1", app.userSession.currentUser.userId);
        assertEquals("dave@gmail.com", app.userSession.currentUser.accountName);
        AuthLoginFragment login = (AuthLoginFragment) screen(activity);
        // Tearing the activity down must disconnect the Google API client held by the login
        // fragment.
        controller.pause().stop().destroy();
        assertFalse(login.googleApiClient.isConnected());
    }

    @Test
    public void signupChecksInOrderThenCreatesTheAccount() {
        ForumSignUpActivity activity = Robolectric.setupActivity(ForumSignUpActivity.class);
        // Validation order: username, password, length, confirmation present, match, email, name,
        // and last the server's check for a taken user name.
        assertEquals("Please enter a username", toastOf(activity, R.id.create_account));
        type(activity, R.id.signup_username_input, "alice");
        assertEquals("Please enter your password", toastOf(activity, R.id.create_account));
        // Length is checked before the match, so a 5-character password with a different
        // confirmation still reports the length.
        type(activity, R.id.signup_password_input, "12345");
        type(activity, R.id.signup_confirm_password_input, "54321");
        assertEquals("The password must be at least 6 characters long", toastOf(activity, R.id.create_account));
        type(activity, R.id.signup_password_input, "123456");
        type(activity, R.id.signup_confirm_password_input, "");
        assertEquals("Please enter your password again", toastOf(activity, R.id.create_account));
        type(activity, R.id.signup_confirm_password_input, "654321");
        assertEquals("Your passwords do not match", toastOf(activity, R.id.create_account));
        EditText confirm = activity.findViewById(R.id.signup_confirm_password_input);
        // On a mismatch the confirmation field takes focus with all 6 of its characters selected,
        // ready to be retyped.
        assertTrue(confirm.hasFocus());
        assertEquals(6, confirm.getSelectionEnd() - confirm.getSelectionStart());
        type(activity, R.id.signup_confirm_password_input, "123456");
        assertEquals("Please enter your email", toastOf(activity, R.id.create_account));
        type(activity, R.id.signup_email_input, "new@example.com");
        assertEquals("Please enter your name", toastOf(activity, R.id.create_account));
        type(activity, R.id.signup_name_input, "New Member");
        // Every local check has passed here, so this refusal comes from the server, which already
        // has a member with this name.
        assertEquals("The user name alice is taken", toastOf(activity, R.id.create_account));
        type(activity, R.id.signup_username_input, "newbie");
        activity.findViewById(R.id.create_account).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(app.forumManager.isLoggedIn());
        assertEquals("newbie", app.credentialStore.getUserName(module));

        // With emailAsUsername the separate email field is hidden and the username field must hold
        // an email; a minimum length of 1 lets a one-character password through to the
        // confirmation check.
        app.metadataManager.loginOptions.putString("emailAsUsername", "true");
        app.metadataManager.loginOptions.putString("minPasswordLength", "1");
        ForumSignUpActivity second = Robolectric.setupActivity(ForumSignUpActivity.class);
        assertEquals(View.GONE, second.findViewById(R.id.signup_email_input).getVisibility());
        // An empty username is now reported as a missing email, because the username field carries
        // the email.
        assertEquals("Please enter your email", toastOf(second, R.id.create_account));
        type(second, R.id.signup_username_input, "x@example.com");
        type(second, R.id.signup_password_input, "1");
        assertEquals("Please enter your password again", toastOf(second, R.id.create_account));
    }

    @Test
    public void loginHelp() {
        ForumSignInActivity activity = Robolectric.setupActivity(ForumSignInActivity.class);
        activity.findViewById(R.id.auth_login_help).performClick();
        waitFor(() -> screen(activity) instanceof AuthLoginHelpFragment);
        // An empty email is refused on the device before any request is sent.
        assertEquals("Please enter your email", toastOf(activity, R.id.login_help_submit));
        type(activity, R.id.login_help_email_input, "nobody@example.com");
        // An unknown address is reported by the server, with the address in the message.
        assertEquals("No member has the email nobody@example.com", toastOf(activity, R.id.login_help_submit));
        type(activity, R.id.login_help_email_input, "carol@example.com");
        activity.findViewById(R.id.login_help_submit).performClick();
        TextView instructions = activity.findViewById(R.id.login_help_instructions);
        // On success the instructions text is replaced and the spinner is hidden, while the help
        // screen stays open.
        waitFor(() -> instructions.getText().toString().startsWith("We sent you an email"));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        // A second submit after the email has gone out leads back to the login fragment.
        activity.findViewById(R.id.login_help_submit).performClick();
        waitFor(() -> screen(activity) instanceof AuthLoginFragment);
    }
}
