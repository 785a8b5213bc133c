/*
 * Launcher activity that fills its content area with an AccountFragment for the forum module whose
 * id the settings give, and rebuilds that fragment whenever a sign-in or sign-up activity returns.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.AccountFragment;

/** The launcher: the account screen of the settings' forum module. */
public final class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second one.
        if (savedInstanceState == null) {
            refresh();
        }
    }

    /** Shows a new account screen in place of the current one. */
    public void refresh() {
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID",
                ((ApplicationContext) getApplicationContext()).metadataManager.forumModuleId);
        AccountFragment fragment = new AccountFragment();
        fragment.setArguments(arguments);
        // replace drops the previous fragment, so repeated refreshes never stack screens.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign in (3) and sign up (7) come back here; the account screen then shows the new state.
        if (requestCode == 3 || requestCode == 7) {
            refresh();
        }
    }
}
