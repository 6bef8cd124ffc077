// A stand-in for the Facebook SDK 4.x class of this name, not the real SDK (not served here).
// Facebook's sign-in service can't be reached, so no one is signed in: the login button and the
// share dialog answer as when the user cancels. Only a test's own call to setTestAccount signs
// an account in; its JSON is what the graph "me" request returns.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    private static JSONObject testAccount;

    final JSONObject me;

    private AccessToken(JSONObject me) {
        this.me = me;
    }

    /** For tests only: the Facebook account that signs in (its "me" JSON), or null to cancel. */
    public static void setTestAccount(JSONObject me) {
        testAccount = me;
    }

    public static AccessToken getCurrentAccessToken() {
        return testAccount == null ? null : new AccessToken(testAccount);
    }
}
