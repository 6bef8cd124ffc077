// A stand-in for Google Play services' Auth (play-services-auth), not the real SDK.
// GOOGLE_SIGN_IN_API can be added to the served GoogleApiClient (also with enableAutoManage); its
// client never connects (it answers false/null to everything). No Google account can be reached,
// so sign-in answers as when the user cancels; only a test's own call to setTestAccount signs an
// account in. Signing out answers success on the main looper.
package com.google.android.gms.auth.api;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ClientSettings;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class Auth {
    private static GoogleSignInAccount testAccount;

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API",
            new Api.AbstractClientBuilder<Api.Client, GoogleSignInOptions>() {
                @Override
                public Api.Client buildClient(Context context, Looper looper, ClientSettings settings,
                        GoogleSignInOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener listener) {
                    return (Api.Client) Proxy.newProxyInstance(Api.Client.class.getClassLoader(),
                            new Class<?>[] {Api.Client.class}, new InvocationHandler() {
                                @Override
                                public Object invoke(Object proxy, Method method, Object[] args) {
                                    if (method.getName().equals("equals")) return proxy == args[0];
                                    if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                                    if (method.getName().equals("toString")) return "Auth stand-in client";
                                    Class<?> type = method.getReturnType();
                                    if (type == boolean.class) return false;
                                    if (type == int.class) return 0;
                                    return null;
                                }
                            });
                }
            }, new Api.ClientKey<Api.Client>());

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
