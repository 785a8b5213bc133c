/*
 * Hosts the forum login flow in one container: it starts with the login screen and swaps in the
 * signup or login help screen on a back stack when those are chosen. Credential sign-in runs on a
 * BackgroundTask through the shared ForumManager, with progress shown through the layout's loading
 * view. Failures become toasts with the server's message or a default text, and success sets
 * RESULT_OK and finishes. Every activity result is rebroadcast on the EventBus for the login
 * screen.
 */
package com.wellaren.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.fling.flirt.casual.dating.hookup.app.R;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.activity.auth.AuthOnLoginSuccessListener;
import com.wellaren.auth.AuthLoginFragment;
import com.wellaren.auth.AuthLoginHelpFragment;
import com.wellaren.auth.AuthSignupFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.ConnectionStateEvent;
import com.wellaren.service.forum.ServiceResult;
import com.wellaren.task.BackgroundTask;

import de.greenrobot.event.EventBus;

/**
 * Hosts the login screen with the settings' login options, and the signup and login help screens
 * on its back stack. Signing in to the forum finishes it with RESULT_OK.
 */
public class ForumSignInActivity extends AppCompatActivity implements
        AuthLoginFragment.AuthLoginFragmentListener, AuthOnLoginSuccessListener, AuthOnLoadingListener,
        AuthLoginHelpFragment.AuthLoginHelpListener {
    protected ApplicationContext context;
    protected Bundle options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_activity);
        context = (ApplicationContext) getApplicationContext();
        options = context.metadataManager.loginOptions;
        // Only on a fresh start; after recreation the fragment manager restores the current screen
        // and its back stack.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, firstFragment()).commit();
        }
    }

    /**
     * Subclasses override this to open on another screen; it runs only from onCreate, after
     * options has been set.
     */
    protected Fragment firstFragment() {
        return AuthLoginFragment.newInstance(options);
    }

    private void show(Fragment fragment) {
        // addToBackStack lets Back, or popBackStack in onLoginHelpSuccess, return to the screen
        // that was shown before.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)
                .addToBackStack(null).commit();
    }

    @Override
    public void onLoginWithCredentials(final String username, final String password) {
        new BackgroundTask() {
            @Override
            protected void onPreExecute() {
                onLoadingStart();
            }

            @Override
            protected Object doInBackground() {
                // Runs on BackgroundTask's worker thread; ForumManager.login blocks on the network
                // and folds network and JSON failures into its result.
                return context.forumManager.login(username, password);
            }

            @Override
            protected void onPostExecute(Object result) {
                // Back on the main thread, the progress is hidden before either outcome, so a
                // failed login does not leave it visible.
                onLoadingFinish();
                ServiceResult<?> login = (ServiceResult<?>) result;
                if (login.success) {
                    onLoginSuccess();
                } else {
                    // A null message, as after a network failure, falls back to the default
                    // failure text.
                    Toast.makeText(ForumSignInActivity.this, login.message != null
                            ? login.message : getString(R.string.auth_login_failed_toast),
                            Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /** Facebook and Twitter have no sign-in service in this app; their clicks are only noted. */
    @Override
    public void onLoginStarted() {
    }

    @Override
    public void onSignupClicked(String username, String password) {
        show(AuthSignupFragment.newInstance(options, username, password));
    }

    @Override
    public void onLoginHelpClicked() {
        show(AuthLoginHelpFragment.newInstance(options));
    }

    @Override
    public void onLoginHelpSuccess() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onLoginSuccess() {
        // The result is set before finish so the caller's onActivityResult receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onLoadingStart() {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFinish() {
        findViewById(R.id.loading).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Google sign-in resolution's outcome goes to the login screen.
        EventBus.getDefault().post(new ConnectionStateEvent(requestCode, resultCode));
    }
}
