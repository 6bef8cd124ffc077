// A stand-in for Google Play services' Auth (play-services-auth), not the real SDK.
// GOOGLE_SIGN_IN_API can be added to the served GoogleApiClient (also with enableAutoManage); its
// client never connects (it answers false/null to everything). No Google account can be reached,
// so sign-in answers as when the user cancels; only a test's own call to setTestAccount signs an
// account in. Signing out answers success on the main looper.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.StandInClientBuilder;
import com.google.android.gms.common.api.Status;

public final class Auth {
    private static GoogleSignInAccount testAccount;

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API",
            new StandInClientBuilder<GoogleSignInOptions>("Auth"), new Api.ClientKey<Api.Client>());

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return new GoogleSignInResult(testAccount, testAccount == null ? Status.RESULT_CANCELED : Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    };

    /** For tests only: the Google account that signs in, or a null e-mail to cancel. */
    public static void setTestAccount(String email, String displayName, String idToken) {
        testAccount = email == null ? null : new GoogleSignInAccount(email, displayName, idToken);
    }

    private Auth() {
    }
}
