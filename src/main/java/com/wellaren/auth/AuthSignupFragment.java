/*
 * Collects the fields for a new account and checks them in a fixed order when the create-account
 * button is clicked. It then runs the signup request on a background task that reports success to
 * the host activity. newInstance puts the username and password typed on the login screen into the
 * arguments, and onCreateView copies them into the form. When the config uses the email as the
 * username, the separate email field is hidden and the username text is also sent as the email.
 */
package com.wellaren.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.activity.auth.AuthOnLoginSuccessListener;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ForumManager;
import com.wellaren.service.forum.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.fling.flirt.casual.dating.hookup.app.R;

/**
 * Fragment for the user signup screen.
 */
public final class AuthSignupFragment extends AuthBaseFragment implements View.OnClickListener {
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private EditText emailInput;
    private EditText fullNameInput;
    private Button createAccountButton;
    private AuthOnLoginSuccessListener successListener;
    private AuthConfig authConfig;
    /**
     * Defaults to 6 unless the config gives a value. onClick reads it for the length check and the
     * plural message.
     */
    private int minPasswordLength;

    public static AuthSignupFragment newInstance(
            Bundle options, String prefilledUsername, String prefilledPassword) {
        AuthSignupFragment fragment = new AuthSignupFragment();
        // Copies the options so the two extra keys do not change the caller's bundle.
        Bundle args = new Bundle(options);
        // onCreateView reads these keys back; a null prefill leaves that field empty.
        args.putString("com.parse.ui.AuthSignupFragment.USERNAME", prefilledUsername);
        args.putString("com.parse.ui.AuthSignupFragment.PASSWORD", prefilledPassword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Bundle args = getArguments();
        authConfig = AuthConfig.fromBundle(args, getActivity());
        minPasswordLength = 6;
        if (authConfig.minPasswordLength != null)
        	minPasswordLength = authConfig.minPasswordLength;
        String prefilledUsername = args.getString("com.parse.ui.AuthSignupFragment.USERNAME");
        String prefilledPassword = args.getString("com.parse.ui.AuthSignupFragment.PASSWORD");
        View v = inflater.inflate(R.layout.auth_signup_fragment, parent, false);
        ImageView appLogo = (ImageView) v.findViewById(R.id.app_logo);
        usernameInput = (EditText) v.findViewById(R.id.signup_username_input);
        passwordInput = (EditText) v.findViewById(R.id.signup_password_input);
        confirmPasswordInput = (EditText) v.findViewById(R.id.signup_confirm_password_input);
        emailInput = (EditText) v.findViewById(R.id.signup_email_input);
        fullNameInput = (EditText) v.findViewById(R.id.signup_name_input);
        createAccountButton = (Button) v.findViewById(R.id.create_account);
        usernameInput.setText(prefilledUsername);
        passwordInput.setText(prefilledPassword);

        if (appLogo != null && authConfig.appLogo != null) {
            appLogo.setImageResource(authConfig.appLogo);
        }

        if (authConfig.isEmailAsUsername()) {
            usernameInput.setHint(R.string.auth_email_input_hint);
            usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // The email field is optional in the layout, hence the null check; onClick makes the
            // same check.
            if (emailInput != null) {
                emailInput.setVisibility(View.GONE);
            }
        }

        if (authConfig.createAccountButtonText != null) {
            createAccountButton.setText(authConfig.createAccountButtonText);
        }
        createAccountButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof AuthOnLoginSuccessListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoginSuccessListener");
        }
        successListener = (AuthOnLoginSuccessListener) activity;

        if (!(activity instanceof AuthOnLoadingListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoadingListener");
        }
        this.loader = (AuthOnLoadingListener) activity;
    }

    @Override
    public void onClick(View v) {
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        String email = null;

        // In email-as-username mode the email comes from the username field. With no email field,
        // email stays null and the empty-email check is skipped.
        if (authConfig.isEmailAsUsername()) {
            email = usernameInput.getText().toString();
        } else if (emailInput != null) {
            email = emailInput.getText().toString();
        }

        // A layout without the name field leaves fullName null, which skips the name check.
        String fullName = null;
        if (fullNameInput != null) {
            fullName = fullNameInput.getText().toString();
        }

        // Checks run in this order and stop at the first failure, so each click shows one toast.
        // For example, with minPasswordLength 6, the password abc and an empty confirm field, the
        // user sees the too-short message, not the re-enter one.
        if (username.length() == 0) {
            if (authConfig.isEmailAsUsername()) {
                showToast(R.string.auth_no_email_toast);
            } else {
                showToast(R.string.auth_no_username_toast);
            }
        } else if (password.length() == 0) {
            showToast(R.string.auth_no_password_toast);
        } else if (password.length() < minPasswordLength) {
            // minPasswordLength both picks the plural form and fills the number into the message,
            // so 6 gives the plural form with 6 in the text.
            showToast(getResources().getQuantityString(
                    R.plurals.auth_password_too_short_toast, minPasswordLength, minPasswordLength));
        } else if (confirmPassword.length() == 0) {
            showToast(R.string.auth_reenter_password_toast);
        } else if (!password.equals(confirmPassword)) {
            showToast(R.string.auth_mismatch_confirm_password_toast);
            // Selects and focuses the confirm field so the user can retype it at once.
            confirmPasswordInput.selectAll();
            confirmPasswordInput.requestFocus();
        } else if (email != null && email.length() == 0) {
            showToast(R.string.auth_no_email_toast);
        } else if (fullName != null && fullName.length() == 0) {
            showToast(R.string.auth_no_name_toast);
        } else {
            // The loading indicator starts in the task's onPreExecute, not here.
            new SignupTask(username, password, email, fullName).execute();
        }
    }

    /**
     * Creates the forum account, which also signs in; success goes to the success listener and a
     * refusal toasts the server's message.
     */
    private final class SignupTask extends BackgroundTask {
        private final String username;
        private final String password;
        private final String email;
        private final String fullName;
        private final ForumManager forumManager =
                ((ApplicationContext) getActivity().getApplicationContext()).forumManager;

        SignupTask(String username, String password, String email, String fullName) {
            this.username = username;
            this.password = password;
            this.email = email;
            this.fullName = fullName;
        }

        @Override
        protected void onPreExecute() {
            loadingStart();
        }

        @Override
        protected Object doInBackground() {
            return forumManager.signUp(username, password, email, fullName);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Success is reported only while the fragment is still added and only when
            // loadingFinish accepts the result.
            if (isAdded() && loadingFinish((ServiceResult<?>) result, R.string.auth_signup_failed_toast)) {
                successListener.onLoginSuccess();
            }
        }
    }
}
