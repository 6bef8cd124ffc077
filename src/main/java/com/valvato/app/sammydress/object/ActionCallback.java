package com.valvato.app.sammydress.object;

/**
 * callback callback onSuccess or onFailure interface
 */
public interface ActionCallback {
	public void onSuccess(Object... args);
	public void onFailure(Object... args);
}
