// Part of the Google Play services stand-ins (appindexing.AppIndex, auth.api.Auth), not the real SDK:
// builds the client of a stand-in Api for the served GoogleApiClient. The client never connects (it
// answers false/null to everything).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ClientSettings;

import java.lang.reflect.Proxy;

public final class StandInClientBuilder<O> extends Api.AbstractClientBuilder<Api.Client, O> {
    private final String name;

    public StandInClientBuilder(String name) {
        this.name = name;
    }

    @Override
    public Api.Client buildClient(Context context, Looper looper, ClientSettings settings, O options,
            GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
        return (Api.Client) Proxy.newProxyInstance(Api.Client.class.getClassLoader(),
                new Class<?>[] {Api.Client.class}, (proxy, method, args) -> {
                    if (method.getName().equals("equals")) return proxy == args[0];
                    if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                    if (method.getName().equals("toString")) return name + " stand-in client";
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    return null;
                });
    }
}
