/* Plain stand-in for Google sign-in (see GoogleApiClient): the signed-in person. */
package com.google.android.gms.plus.model.people;

public final class Person {
    private final String displayName;

    public Person(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
