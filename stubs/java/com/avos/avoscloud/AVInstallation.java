// A stand-in for the LeanCloud (AVOS) SDK's AVInstallation, not the real SDK (not served here).
// The push service is not rebuilt: fields go nowhere, a save reports that the service can't be
// reached, and the installation is never created on a server (no dates).
package com.avos.avoscloud;

import java.util.Date;
import java.util.UUID;

public class AVInstallation {
    private static final AVInstallation current = new AVInstallation();

    private final String installationId = UUID.randomUUID().toString();

    public static AVInstallation getCurrentInstallation() {
        return current;
    }

    public void put(String key, Object value) {
    }

    public void saveInBackground(SaveCallback callback) {
        callback.done(new AVException("the push service is not available here"));
    }

    public String getInstallationId() {
        return installationId;
    }

    public Date getCreatedAt() {
        return null;
    }

    public Date getUpdatedAt() {
        return null;
    }
}
