/* Plain stand-in for Google sign-in (see GoogleApiClient): the result of an API call. */
package com.google.android.gms.common.api;

public interface Result {
}
