/*
 * Delivers messages on the main thread to a listener referenced weakly, so a queued message does
 * not keep the listener alive; once the listener is collected, messages are silently dropped.
 */
package com.valvato.library.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that passes messages to a listener it holds weakly.
 */
public class WeakHandler extends Handler {
    public interface MessageListener {
        void onMessage(Message msg);
    }

    private final WeakReference<MessageListener> listener;

    public WeakHandler(MessageListener listener) {
        super(Looper.getMainLooper());
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageListener l = listener.get();
        if (l != null) {
            l.onMessage(msg);
        }
    }
}
