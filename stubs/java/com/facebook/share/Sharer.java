// A stand-in for the Facebook SDK 4.x interface of this name, not the real SDK (not served here).
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
