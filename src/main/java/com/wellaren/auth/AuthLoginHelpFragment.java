/*
 * Shows the password-help screen. A click with a typed email starts a background request through
 * the forum manager, and once the request succeeds the same button returns to login. The submitted
 * flag carries the state between these two click modes: it starts false in the constructor and
 * only the task's success path sets it. The host activity must implement both the loading and the
 * help listener interfaces, which onAttach checks.
 */
package com.wellaren.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ForumManager;
import com.wellaren.service.forum.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.fling.flirt.casual.dating.hookup.app.R;

public final class AuthLoginHelpFragment extends AuthBaseFragment implements
		View.OnClickListener
{
	private AuthLoginHelpListener helpListener;
	private TextView instructionsText;
	private EditText emailInput;
	private Button submitButton;
	private boolean submitted;
	private AuthConfig authConfig;


	public static AuthLoginHelpFragment newInstance(Bundle options)
	{
		AuthLoginHelpFragment fragment = new AuthLoginHelpFragment();
		fragment.setArguments(options);
		return fragment;
	}

	public AuthLoginHelpFragment()
	{
		submitted = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		authConfig = AuthConfig.fromBundle(args, getActivity());
		View loginHelpView = inflater.inflate(R.layout.auth_login_help_fragment, parent, false);
		ImageView appLogo = (ImageView) loginHelpView.findViewById(R.id.app_logo);
		instructionsText = (TextView) loginHelpView.findViewById(R.id.login_help_instructions);
		emailInput = (EditText) loginHelpView.findViewById(R.id.login_help_email_input);
		submitButton = (Button) loginHelpView.findViewById(R.id.login_help_submit);

		if (appLogo != null && authConfig.appLogo != null)
		{
			appLogo.setImageResource(authConfig.appLogo);
		}

		// The fragment is its own listener, so onClick handles both the first submit and the
		// return click.
		submitButton.setOnClickListener(this);

		return loginHelpView;
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Each missing interface throws IllegalArgumentException, so a wrongly hosted fragment
        // fails when it attaches rather than on the first click.
        if (!(activity instanceof AuthOnLoadingListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
        }
        this.loader = (AuthOnLoadingListener)activity;

        if (!(activity instanceof AuthLoginHelpListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoginHelpSuccessListener");
        }
        helpListener = (AuthLoginHelpListener)activity;
    }

	@Override
	public void onClick(View view)
	{
		if(!submitted) {
			String email = emailInput.getText().toString();

			// Only an empty string is rejected; no format check is made here.
			if(email.length() == 0) {
				showToast(R.string.auth_no_email_toast);

			} else
			{
				// loadingStart runs before the task is created. On the signup screen it runs in
				// the task's onPreExecute instead.
				loadingStart();
				new LoginHelpTask(email).execute();
			}
		} else{
			helpListener.onLoginHelpSuccess();
		}
	}

    /**
     * Sends the help request. On success the instructions say that it was sent and submitted is
     * set, so the next click returns to the login screen; a refusal toasts the server's message.
     */
    private final class LoginHelpTask extends BackgroundTask {
        private final String email;
        /**
         * Resolved when the task is built in onClick, on the main thread while the fragment is
         * attached, so getActivity returns the host.
         */
        private final ForumManager forumManager =
                ((ApplicationContext) getActivity().getApplicationContext()).forumManager;

        LoginHelpTask(String email) {
            this.email = email;
        }

        @Override
        protected Object doInBackground() {
            return forumManager.loginHelp(email);
        }

        @Override
        protected void onPostExecute(Object result) {
            // isAdded short-circuits if the fragment was detached while the request ran, and then
            // loadingFinish is not called. The flag and the instructions change only when
            // loadingFinish returns true.
            if (isAdded() && loadingFinish((ServiceResult<?>) result, R.string.auth_login_help_failed_toast)) {
                submitted = true;
                instructionsText.setText(R.string.auth_login_help_email_sent);
            }
        }
    }

    public static interface AuthLoginHelpListener {

        /**
         * Invoked when the submit button is clicked after the help request has been submitted.
         */
        void onLoginHelpSuccess();
    }

}
