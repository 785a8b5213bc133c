/*
 * Checks the login form when its button is clicked and passes the credentials to the fragment's
 * host activity only if both fields are non-empty. It reads the fragment's package-private fields
 * directly.
 */
package com.wellaren.auth;

import android.view.View;

import com.fling.flirt.casual.dating.hookup.app.R;

final class LoginButtonListener implements View.OnClickListener
{
	final AuthLoginFragment authLoginFragment;

	LoginButtonListener(AuthLoginFragment authLoginFragment)
	{
		this.authLoginFragment = authLoginFragment;
	}

	@Override
	public final void onClick(View view)
	{
		String username = authLoginFragment.usernameInput.getText().toString();
		String password = authLoginFragment.passwordInput.getText().toString();
		// The username is checked first, so when both fields are empty only the username or email
		// message appears.
		if (username.length() == 0)
		{
			if (authLoginFragment.authConfig.isEmailAsUsername())
			{
				authLoginFragment.showToast(R.string.auth_no_email_toast);
				return;
			} else
			{
				authLoginFragment.showToast(R.string.auth_no_username_toast);
				return;
			}
		}
		if (password.length() == 0)
		{
			authLoginFragment.showToast(R.string.auth_no_password_toast);
			return;
		}
		authLoginFragment.listener.onLoginWithCredentials(username, password);
	}


}
