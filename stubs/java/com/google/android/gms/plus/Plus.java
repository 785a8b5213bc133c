/*
 * Plain stand-in for Google sign-in (see GoogleApiClient): the person is the connected account,
 * shown under its AccountManager user data "displayName" when it has one.
 */
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final String API = "Plus.API";
    public static final String SCOPE_PLUS_PROFILE = "profile";
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
    public static final People PeopleApi = new People();
    public static final Accounts AccountApi = new Accounts();

    private Plus() {
    }

    public static final class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            Account account = client.getAccount();
            if (account == null) {
                return null;
            }
            String name = AccountManager.get(client.getContext()).getUserData(account, "displayName");
            return new Person(name != null ? name : account.name);
        }

        /** The stand-in knows no other people: the result is empty. */
        public PendingResult<Result> loadVisible(GoogleApiClient client, String pageToken) {
            return new PendingResult<Result>(new Result() {
            });
        }
    }

    public static final class Accounts {
        public String getAccountName(GoogleApiClient client) {
            return client.getAccount() == null ? null : client.getAccount().name;
        }
    }
}
