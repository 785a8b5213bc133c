/*
 * Shows the login screen and starts each login route that the config enables. Username and
 * password go to the host activity through LoginButtonListener, and the Facebook and Twitter
 * buttons only tell the host that a login started. The Google button connects a Play services
 * client, and its onConnected callback then runs a background task that gets an ID token and sends
 * it to the app's API. The accountChanged flag ties each Google click to one task run. The
 * resolvingError flag keeps a second connection resolution from starting while one is still
 * pending. Resolution results come back as ConnectionStateEvent through the event bus, so the
 * fragment registers in onCreate and unregisters in onDestroy.
 */
package com.wellaren.auth;

import android.accounts.Account;
import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.activity.auth.AuthOnLoginSuccessListener;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.ConnectionStateEvent;
import com.wellaren.data.auth.LoginRequest;
import com.wellaren.data.auth.LoginResponse;
import com.wellaren.task.BackgroundTask;
import com.fling.flirt.casual.dating.hookup.app.R;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;
import java.util.UUID;

/**
 * Fragment for the user login screen.
 */
public final class AuthLoginFragment extends AuthBaseFragment implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback
{
	/**
	 * Built in onCreate and disconnected in onDestroy. The click handler, the connection callbacks
	 * and the login task all use it; the task reads the current person and account name from it on
	 * a background thread.
	 */
	GoogleApiClient googleApiClient;
	/**
	 * True while a resolution activity launched by onConnectionFailed is pending. It is cleared
	 * when the requestCode-0 event arrives or when the launch throws.
	 */
	private boolean resolvingError;
    /**
     * Set when the Google button starts a login; cleared when the login task starts or when the
     * resolution returns anything other than RESULT_OK.
     */
    boolean accountChanged = false;

	/**
	 * The login task stores the returned user in its userSession.
	 */
	private ApplicationContext applicationContext;
	/**
	 * The host activity, set in onAttach. It is null before that, so the click handlers depend on
	 * the fragment being attached.
	 */
	AuthLoginFragmentListener listener = null;
	/**
	 * Package-private so LoginButtonListener can read the typed text.
	 */
	EditText usernameInput;
	EditText passwordInput;
	/**
	 * Rebuilt from the arguments on each onCreateView. LoginButtonListener reads it to choose the
	 * empty-username message.
	 */
	AuthConfig authConfig;

	private View authLoginView;
	private Button loginButton;
	private Button signupButton;
	private TextView loginHelpButton;
	private Button facebookLoginButton;
	private Button twitterLoginButton;
	private Button googleLoginButton;
	private AuthOnLoginSuccessListener loginSuccessListener;

	/**
	 * Callbacks the host activity must implement; onAttach throws IllegalArgumentException if it
	 * does not.
	 */
	public interface AuthLoginFragmentListener
	{
		void onLoginWithCredentials(String username, String password);

		void onLoginStarted();

		void onSignupClicked(String username, String password);

		void onLoginHelpClicked();
	}

	/**
	 * The options become the fragment arguments, which survive re-creation of the fragment and are
	 * parsed into an AuthConfig in onCreateView.
	 */
	public static AuthLoginFragment newInstance(Bundle options)
	{
		AuthLoginFragment result = new AuthLoginFragment();
		result.setArguments(options);
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The cast assumes the application class is ApplicationContext; any other class throws
		// ClassCastException here.
		applicationContext = (ApplicationContext) getActivity().getApplicationContext();

		// Create a Google API client with access to Google+.
		googleApiClient = new GoogleApiClient.Builder(getActivity())
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this)
				.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_PROFILE)
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();

		// The check avoids registering twice on the same instance, which EventBus treats as an
		// error.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		authConfig = AuthConfig.fromBundle(args, getActivity());
		authConfig.setLoginFlag(false);
		authConfig.setAlternateLoginFlag(false);

		View v = inflater.inflate(R.layout.auth_login_fragment, parent, false);

		ImageView appLogo = (ImageView) v.findViewById(R.id.app_logo);
		authLoginView = v.findViewById(R.id.auth_login);
		usernameInput = (EditText) v.findViewById(R.id.login_username_input);
		passwordInput = (EditText) v.findViewById(R.id.login_password_input);
		signupButton = (Button) v.findViewById(R.id.auth_signup_button);
		loginButton = (Button) v.findViewById(R.id.auth_login_button);
		loginHelpButton = (Button) v.findViewById(R.id.auth_login_help);

		facebookLoginButton = (Button) v.findViewById(R.id.facebook_login);
		twitterLoginButton = (Button) v.findViewById(R.id.twitter_login);
		googleLoginButton = (Button) v.findViewById(R.id.google_login);

		if (appLogo != null && authConfig.appLogo != null)
		{
			appLogo.setImageResource(authConfig.appLogo);
		}

		// The check runs after the findViewById calls so it sees which views the layout really
		// has. When it returns false, the form keeps the visibility set in the layout and gets no
		// listeners.
		boolean usernameAndPasswordLogin = checkUsernameAndPasswordLogin();

		if (usernameAndPasswordLogin)
		{
			authLoginView.setVisibility(View.VISIBLE);
	        if (authConfig.isEmailAsUsername()) {
	            usernameInput.setHint(R.string.auth_email_input_hint);
	            usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	        }

			if (authConfig.loginButtonText != null)
			{
				loginButton.setText(authConfig.loginButtonText);
			}
			// Field validation happens in LoginButtonListener, which reads this fragment's fields
			// directly.
			loginButton.setOnClickListener(new LoginButtonListener(this));

			if (authConfig.signupButtonText != null)
			{
				signupButton.setText(authConfig.signupButtonText);
			}
			// Signup hands the typed username and password to the listener, which opens the
			// signup screen. The listener is set in onAttach, which runs before this view is
			// created.
			signupButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listener.onSignupClicked(usernameInput.getText().toString(),
							passwordInput.getText().toString());
				}
			});

			if (authConfig.loginHelpText != null)
			{
				loginHelpButton.setText(authConfig.loginHelpText);
			}
			loginHelpButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listener.onLoginHelpClicked();
				}
			});
		}

		// Each provider button is shown only when its config flag is true and the layout contains
		// the button.
		boolean facebookLogin = checkFacebookLogin();

		if (facebookLogin)
		{
			facebookLoginButton.setVisibility(View.VISIBLE);
			if (authConfig.facebookLoginButtonText != null)
			{
				facebookLoginButton.setText(authConfig.facebookLoginButtonText);
			}
			// The click only notifies the host; nothing in this fragment starts a provider flow
			// for it.
			facebookLoginButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listener.onLoginStarted();
				}
			});
		}

		boolean twitterLogin = checkTwitterLogin();

		if (twitterLogin)
		{
			twitterLoginButton.setVisibility(View.VISIBLE);
			if (authConfig.twitterLoginButtonText != null)
			{
				twitterLoginButton.setText(authConfig.twitterLoginButtonText);
			}
			twitterLoginButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listener.onLoginStarted();
				}
			});
		}

		boolean googleLogin = checkGoogleLogin();

		if (googleLogin)
		{
			googleLoginButton.setVisibility(View.VISIBLE);
			if (authConfig.googleLoginButtonText != null)
			{
				googleLoginButton.setText(authConfig.googleLoginButtonText);
			}
			googleLoginButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listener.onLoginStarted();
					// Set before connecting so the flag is already true when the connection
					// callbacks arrive. connect does nothing on a connected client, so a retry
					// reconnects it.
					accountChanged = true;
					if (googleApiClient.isConnected()) googleApiClient.reconnect(); else googleApiClient.connect();
				}
			});
		}

		return v;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// The three interfaces are checked in turn. The first one missing throws, and the fields
		// for the later ones stay unset.
		if (!(activity instanceof AuthLoginFragmentListener))
		{
			throw new IllegalArgumentException(
					"Activity must implemement AuthLoginFragmentListener");
		}
		listener = (AuthLoginFragmentListener) activity;

		if (!(activity instanceof AuthOnLoginSuccessListener))
		{
			throw new IllegalArgumentException(
					"Activity must implemement AuthOnLoginSuccessListener");
		}
		loginSuccessListener = (AuthOnLoginSuccessListener) activity;
		if (!(activity instanceof AuthOnLoadingListener))
		{
			throw new IllegalArgumentException(
					"Activity must implemement AuthOnLoadingListener");
		}
		// loader is inherited from AuthBaseFragment.
		loader = (AuthOnLoadingListener) activity;
	}

	@Override
	public void onResult(Result result)
	{
	}

	/**
	 * Runs off the main thread. It reads the signed-in person and account from the connected
	 * client, gets an ID token scoped to the web client ID, and sends it to the app API.
	 * onPostExecute then stores the user and finishes the activity on success.
	 */
	private final class GoogleLoginTask extends BackgroundTask
    {
    	private  String webClientId = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
    	private  String audienceClientId = "YOUR_AUDIENCE_CLIENT_ID.apps.googleusercontent.com";

    	/**
    	 * Written by loginWithGoogle on the background thread and read in onPostExecute. It stays
    	 * null if no person is returned or if any step before the login call throws.
    	 */
    	private LoginResponse response;

    	@Override
    	protected void onPostExecute(Object result)
    	{
    		// A null response makes response.status throw, and the catch shows the same failure
    		// toast.
    		try
    		{
	    		Toast.makeText(getActivity(), response.status, Toast.LENGTH_LONG).show();
	    	    // Only the exact status SUCCESS counts. The user is stored in the shared session
	    	    // before the activity finishes.
	    	    if (response.status.equals("SUCCESS")) {
	    	    	applicationContext.userSession.currentUser = response.user;
	    	    	getActivity().finish();
	    	    } else {
	    			Toast.makeText(getActivity(), "failed", Toast.LENGTH_LONG).show();
	    	    }
    		} catch(Exception ex) {
    			Toast.makeText(getActivity(), "failed", Toast.LENGTH_LONG).show();
    		}
    	}

    	@Override
    	protected Object doInBackground()
    	{
    	    return loginWithGoogle();
    	}

    	private String loginWithGoogle()
		{

    		// Needs a connected client; onConnected is the only place in this code that starts
    		// this task.
    		Person currentPerson = Plus.PeopleApi.getCurrentPerson(googleApiClient);
            if (currentPerson == null) {
               return null;
            }
            String displayName = currentPerson.getDisplayName();

            String accountName = Plus.AccountApi.getAccountName(googleApiClient);
            Account myAccount = new Account(accountName, "com.google");
            // The audience:server:client_id: prefix asks GoogleAuthUtil for an ID token whose
            // audience is that client, not an OAuth access token.
            String scopes = "audience:server:client_id:" + webClientId;
            String token = "";
			try
			{
				// getToken blocks on network I/O and must not run on the main thread, which is why
				// this code runs in doInBackground.
				token = GoogleAuthUtil.getToken(getActivity(), myAccount, scopes);

				LoginRequest request = new LoginRequest();
				request.appId = UUID.fromString("00000000-0000-0000-0000-000000000000");
				request.provider = "GOOGLE";
				request.idToken = token;
				request.displayName = displayName;
				request.accountName = accountName;
				request.clientId = audienceClientId;
				response = applicationContext.userSession.apiClient.login(request);
			} catch (IOException e)
			{
				// All three catches only log. Then response stays null and onPostExecute shows the
				// failure toast.
				Log.e("Wellaren", "Error retrieving ID token.", e);
			} catch (GoogleAuthException e)
			{
				Log.e("Wellaren", "Error retrieving ID token.", e);
			} catch (Exception e)
			{
				Log.e("Wellaren", "Error retrieving ID token.", e);
			}


            return token;
         }

    }

	/**
	 * Returns true only when the config flag is true and all five form views were found.
	 */
	private boolean checkUsernameAndPasswordLogin()
	{
		// A null Boolean counts as disabled, and the null check also prevents an unboxing
		// NullPointerException. The provider checks below use the same pattern.
		boolean result = authConfig.usernamePasswordLoginEnabled != null && authConfig.usernamePasswordLoginEnabled;
		if (result)
		{
			if (usernameInput == null)
			{
				getString(R.string.auth_login_warning_layout_missing_username_field);
			}
			if (passwordInput == null)
			{
				getString(R.string.auth_login_warning_layout_missing_password_field);
			}
			if (loginButton == null)
			{
				getString(R.string.auth_login_warning_layout_missing_login_button);
			}
			if (signupButton == null)
			{
				getString(R.string.auth_login_warning_layout_missing_signup_button);
			}
			if (loginHelpButton == null)
			{
				getString(R.string.auth_login_warning_layout_missing_login_help_button);
			}
			result = (usernameInput != null && passwordInput != null
					&& loginButton != null && signupButton != null && loginHelpButton != null);
			if (!result)
			{
				getString(R.string.auth_login_warning_disabled_username_password_login);
			}
		}
		return result;
	}

	/**
	 * Same rule as the other provider checks: the flag must be true and the button must exist in
	 * the layout.
	 */
	private boolean checkFacebookLogin()
	{
		boolean result = authConfig.facebookLoginEnabled != null && authConfig.facebookLoginEnabled;
		if (result)
		{
			if (facebookLoginButton == null)
			{
				getString(R.string.auth_login_warning_disabled_facebook_login);
				result = false;
			}
		}
		return result;
	}

	private boolean checkTwitterLogin()
	{
		boolean result = authConfig.twitterLoginEnabled != null && authConfig.twitterLoginEnabled;
		if (result)
		{
			if (twitterLoginButton == null)
			{
				getString(R.string.auth_login_warning_disabled_twitter_login);
				result = false;
			}
		}
		return result;
	}

	private boolean checkGoogleLogin()
	{
		boolean result = authConfig.googleLoginEnabled != null && authConfig.googleLoginEnabled;
		if (result)
		{
			if (googleLoginButton == null)
			{
				getString(R.string.auth_login_warning_disabled_google_login);
				result = false;
			}
		}
		return result;
	}

	/**
	 * Runs once the client connects. The login task starts here, once per Google button click,
	 * because it needs a connected client.
	 */
	@Override
	public void onConnected(Bundle connectionHint)	{
		// loadVisible runs asynchronously, and its result goes to onResult.
		Plus.PeopleApi.loadVisible(googleApiClient, null).setResultCallback(AuthLoginFragment.this);
		// A connection not started by a Google click, such as a reconnect after a suspension,
		// finds the flag false and starts no task. After a resolution returns RESULT_OK the flag
		// is still set, so the reconnect from onEventMainThread starts the task.
		if (accountChanged) {
			accountChanged = false;
			new GoogleLoginTask().execute();
		}
	}

	/**
	 * Asks for a new connection at once; onConnected fires again when it succeeds.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		googleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	    // Only a failure that has a resolution, with none pending, starts a resolution activity.
	    // Other failures are not handled here, and accountChanged stays set.
	    if (!resolvingError && result.hasResolution()) {
	        try {
	            resolvingError = true;
	            // Request code 0 is the value onEventMainThread matches. The activity receives the
	            // outcome, and this fragment sees it as a ConnectionStateEvent.
	            getActivity().startIntentSenderForResult(result.getResolution().getIntentSender(), 0, null,0,0,0);
	        } catch (IntentSender.SendIntentException e) {
	            // There was an error with the resolution intent. Try again.
	            resolvingError = false;
	            googleApiClient.connect();
	        }

	    }
	}

	@Override
	public void onDestroy() {
	    // Unregistering stops further resolution events from reaching the fragment as it is torn
	    // down.
	    if (EventBus.getDefault().isRegistered(this))
	    	EventBus.getDefault().unregister(this);
	    googleApiClient.disconnect();
		super.onDestroy();
	}

	/**
	 * Handles the resolution outcome. A non-OK result clears accountChanged; an OK result
	 * reconnects the client unless it is already connected.
	 */
	public void onEventMainThread(ConnectionStateEvent event) {
		// Events with any other request code are ignored.
		if( event.requestCode == 0) {
			if (event.resultCode != Activity.RESULT_OK) {
				accountChanged = false;
			}
			// Cleared for every outcome so the next connection failure can start a new resolution.
			resolvingError = false;
			// Reconnect after an OK result unless the client is already connected
            if (event.resultCode == Activity.RESULT_OK && !googleApiClient.isConnected()) {
                googleApiClient.reconnect();
            }
		}
	}
}
