// A stand-in for the Facebook SDK 4.x class of this name, not the real SDK (not served here).
package com.facebook;

public final class FacebookRequestError {
}
