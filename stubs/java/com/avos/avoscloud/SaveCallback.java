// A stand-in for the LeanCloud (AVOS) SDK's SaveCallback, not the real SDK (not served here).
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
