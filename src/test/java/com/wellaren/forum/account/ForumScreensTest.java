/*
 * Tests the main screen's account and forum cards against the forum server, changing its config
 * flags and the stored credentials to cover guest, signed-in and server-down states. texts reads a
 * card as its header title followed by each row label, and click finds a row by its label. launch
 * waits for the forum card to show, which happens even when loading fails. Credentials are written
 * straight into the credential store for module 1, and forget clears the cached config, user and
 * session token so that the next launch loads everything again.
 */
package com.wellaren.forum.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fling.flirt.casual.dating.hookup.app.R;
import com.wellaren.TestApplicationContext;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumModuleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static com.wellaren.TestApplicationContext.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForumScreensTest {
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    private final ForumModuleData module = app.forumManager.getModule(1);

    /** The header title and row labels of a card. */
    static List<String> texts(Activity activity, int card) {
        // Child 0 is the card header, so its title is read in place of a row label; every later
        // child is read by its row label.
        ViewGroup group = activity.findViewById(card);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View row = group.getChildAt(i);
            TextView text = row.findViewById(i == 0 ? R.id.card_header_title : R.id.row_label);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    static void click(Activity activity, int card, String label) {
        ViewGroup group = activity.findViewById(card);
        // Starts at 1 to skip the header; an unknown label fails the test instead of silently
        // clicking nothing.
        for (int i = 1; i < group.getChildCount(); i++) {
            View row = group.getChildAt(i);
            if (((TextView) row.findViewById(R.id.row_label)).getText().toString().equals(label)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("No row " + label);
    }

    private MainActivity launch() {
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Waiting on the forum card covers the server-down case too, where the cards still appear
        // with fallback rows.
        waitFor(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        return activity;
    }

    private void signIn(String userName, String password) {
        // Stored credentials are enough to count as signed in at the next load; no login screen is
        // involved.
        app.credentialStore.setUserName(module, userName);
        app.credentialStore.setPassword(module, password);
    }

    /** Clears what the app loaded, so that the next launch loads again. */
    private void forget() {
        // All three are cleared because the tests switch users between launches, and any one left
        // behind could let the next launch reuse the previous user's state.
        module.config = null;
        module.user = null;
        app.forumManager.sessionToken = null;
    }

    @Test
    public void guestCardsWithoutServer() {
        // With the server stopped, the cards fall back to the smallest guest set: only sign in on
        // the account card and only statistics on the forum card.
        TestApplicationContext.server.stop();
        MainActivity activity = launch();
        assertEquals("[Account, Sign in]", texts(activity, R.id.card_account).toString());
        assertEquals("[Forum, Statistics]", texts(activity, R.id.card_forum).toString());
    }

    @Test
    public void guestCardsFromServerInLightTheme() {
        MainActivity activity = launch();
        assertEquals("[Account, Sign in, Sign up]", texts(activity, R.id.card_account).toString());
        assertEquals("[Forum, People, Statistics]", texts(activity, R.id.card_forum).toString());
        TextView title = activity.findViewById(R.id.card_account).findViewById(R.id.card_header_title);
        // The light theme gives the header a near-black title, 0xFF212121; the dark theme test
        // below expects white, 0xFFFFFFFF.
        assertEquals(0xFF212121, title.getCurrentTextColor());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void signedInCardsInDarkTheme() {
        // The theme setting is read at launch, so it is changed before the activity starts.
        app.metadataManager.setting.PrimaryBgColor = "DARK";
        signIn("alice", "wonderland");
        MainActivity activity = launch();
        assertEquals("[alice, Messages, Profile, Sign out]", texts(activity, R.id.card_account).toString());
        assertEquals("[Forum, People, Statistics]", texts(activity, R.id.card_forum).toString());
        TextView title = activity.findViewById(R.id.card_account).findViewById(R.id.card_header_title);
        assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
    }

    @Test
    public void accountCardRules() {
        // Config flags are the strings 0 and 1; turning sign-up off removes that row, and with
        // conversations on and messages off the signed-in row reads Conversations.
        TestApplicationContext.server.config.put("signUpEnabled", "0");
        TestApplicationContext.server.config.put("conversationsEnabled", "1");
        TestApplicationContext.server.config.put("messagesEnabled", "0");
        assertEquals("[Account, Sign in]", texts(launch(), R.id.card_account).toString());
        forget();
        signIn("alice", "wonderland");
        assertEquals("[alice, Conversations, Profile, Sign out]", texts(launch(), R.id.card_account).toString());
    }

    @Test
    public void peopleRule() {
        // With guest People turned off, the row depends on who is signed in: one member from the
        // fixture data gets it and another does not.
        TestApplicationContext.server.config.put("guestPeopleEnabled", "0");
        assertEquals("[Forum, Statistics]", texts(launch(), R.id.card_forum).toString());
        forget();
        signIn("alice", "wonderland");
        assertEquals("[Forum, People, Statistics]", texts(launch(), R.id.card_forum).toString());
        forget();
        signIn("bob", "builder99");
        assertEquals("[Forum, Statistics]", texts(launch(), R.id.card_forum).toString());
    }

    @Test
    public void cardItemsOpenTheirScreens() {
        signIn("alice", "wonderland");
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        click(activity, R.id.card_forum, "Statistics");
        // Screens opened from the cards are read from the application's shadow, and the final
        // check confirms the activity's own shadow recorded none of them.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumStatisticsActivity.class.getName(), intent.getComponent().getClassName());
        // The module id travels as a long extra, so the default of 0 would mean it was missing or
        // sent as another type.
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        click(activity, R.id.card_forum, "People");
        assertEquals(ForumPeopleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.id.card_account, "Messages");
        assertEquals(ForumMessageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.id.card_account, "Profile");
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("alice", intent.getStringExtra("ARG_USER_NAME"));
        // The profile row opens the signed-in member's own profile, with user id 1 and module 1.
        assertEquals(1L, intent.getLongExtra("ARG_USER_ID", 0));
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void signInAndSignUpComeBackToARefresh() {
        MainActivity activity = launch();
        for (String label : new String[] {"Sign in", "Sign up"}) {
            click(activity, R.id.card_account, label);
            // Sign in is started with request code 3 and sign up with 7, and each is expected to
            // trigger a reload whatever the result.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(label.equals("Sign in") ? 3 : 7, started.requestCode);
            assertEquals(label.equals("Sign in") ? ForumSignInActivity.class.getName()
                    : ForumSignUpActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(1L, started.intent.getLongExtra("ARG_MODULE_ID", 0));
            // Credentials stored before the OK result make the reload show the signed-in account
            // card.
            signIn("alice", "wonderland");
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
            waitFor(() -> texts(activity, R.id.card_account).toString().startsWith("[alice"));
            forget();
            // Clearing the cache and credentials before a CANCELED result shows that a cancelled
            // result also reloads, back to the guest cards.
            signIn(null, null);
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            waitFor(() -> texts(activity, R.id.card_account).toString().startsWith("[Account"));
        }
    }

    @Test
    public void searchShowsByItsRuleAndSubmits() {
        // With guest search off, the search item stays hidden until a signed-in reload, which
        // refresh() starts below.
        TestApplicationContext.server.config.put("guestSearchEnabled", "0");
        MainActivity activity = launch();
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
        signIn("alice", "wonderland");
        activity.refresh();
        waitFor(() -> texts(activity, R.id.card_account).toString().startsWith("[alice"));
        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        ((SearchView) search.getActionView()).setQuery("welcome", true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("welcome", intent.getStringExtra("ARG_SEARCH_QUERY"));
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void signOut() {
        signIn("alice", "wonderland");
        MainActivity activity = launch();
        click(activity, R.id.card_account, "Sign out");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog clears the module user and both stored credentials after one idle
        // of the looper; the cards then reload as guest and the session token is dropped.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(module.user);
        assertNull(app.credentialStore.getUserName(module));
        assertNull(app.credentialStore.getPassword(module));
        waitFor(() -> texts(activity, R.id.card_account).toString().equals("[Account, Sign in, Sign up]"));
        assertNull(app.forumManager.sessionToken);
        assertFalse(app.forumManager.isLoggedIn());
    }

    @Test
    public void refreshAndResult111Reload() {
        MainActivity activity = launch();
        signIn("alice", "wonderland");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitFor(() -> texts(activity, R.id.card_account).toString().startsWith("[alice"));
        // Cached user and session are cleared first so the reload cannot reuse them and must sign
        // in with the new credentials.
        module.user = null;
        app.forumManager.sessionToken = null;
        signIn("carol", "carolpass");
        // Request 111 with RESULT_OK, sent to the first fragment, is expected to reload the cards
        // the same way the refresh menu item does.
        activity.getSupportFragmentManager().getFragments().get(0).onActivityResult(111, Activity.RESULT_OK, null);
        waitFor(() -> texts(activity, R.id.card_account).toString().startsWith("[carol"));
    }
}
