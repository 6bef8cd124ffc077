package com.valvato.library.util;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.library.BaseApplication;
import com.valvato.library.R;

/**
 * 弹窗提示工具类
 * <br/>
 * 如果需要自定义布局：参考{@code R.layout.toast_text}，并参考{@code showWithLayout()}方法自定义即可。
 */
@SuppressWarnings("unused")
public final class ToastUtil {

    /**
     * 弹窗提示信息（短暂显示）
     *
     * @param layoutRes   指定自定义的布局
     * @param messageRes  提示内容（string.xml中的资源id）
     * @param gravity     文字的显示位置（-1表示不设置）
     */
    private static void showResource(@LayoutRes int layoutRes, @StringRes int messageRes, int gravity) {
        // Short duration shortcut. A gravity of -1 keeps the platform's default toast position.
        showResourceAt(layoutRes, messageRes, Toast.LENGTH_SHORT, gravity);
    }

    /**
     * 弹窗提示信息
     *
     * @param layoutRes   指定自定义的布局
     * @param messageRes  提示内容（string.xml中的资源id）
     * @param duration    显示的时长
     * @param gravity     文字的显示位置（-1表示不设置）
     */
    private static void showResourceAt(@LayoutRes int layoutRes, @StringRes int messageRes, int duration, int gravity) {
        // The string resource is turned into text here, so every toast path ends in showToast with
        // plain text.
        String message = ResourceUtils.getString2(messageRes);
        showToast(layoutRes, message, duration, gravity);
    }

    /**
     * 弹窗提示信息
     *
     * @param layoutRes  指定自定义的布局
     * @param message    提示内容
     * @param duration   显示的时长
     * @param gravity    文字的显示位置（-1表示不设置）
     */
    private static void showToast(@LayoutRes int layoutRes, @NonNull String message, int duration, int gravity) {
        // The toast is built from the application context, so it holds no Activity. A Toast needs
        // a thread with a Looper, normally the main thread.
        Toast toast = new Toast(BaseApplication.getContext());
        // -1 means the gravity is left unset. Any other value is applied with zero x and y
        // offsets.
        if (gravity != -1) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.setDuration(duration);

        // The layout is inflated without a parent, so layout parameters on its root element are
        // ignored.
        View layout = LayoutInflater.from(BaseApplication.getContext()).inflate(layoutRes, null);
        // The layout must either be a TextView itself or contain R.id.tv_toast_message, otherwise
        // there is no view to take the text.
        TextView toastMessage = (layout instanceof TextView ? (TextView) layout : (TextView) layout.findViewById(R.id.tv_toast_message));
        toastMessage.setText(message);
        toast.setView(layout);
        toast.show();
    }

    /**
     * 弹窗提示信息
     *
     * @param layoutRes  指定自定义的布局
     * @param message    提示内容
     * @param duration   显示的时长
     */
    public static void showWithLayout(@LayoutRes int layoutRes, @NonNull String message, int duration) {
        // Custom layouts always use the default toast position.
        showToast(layoutRes, message, duration, -1);
    }

    /**
     * 弹窗提示信息（默认短暂显示）
     *
     * @param message 要显示的文本内容
     */
    public static void showShort(@NonNull String message) {
        showWithLayout(R.layout.toast_text, message, Toast.LENGTH_SHORT);
    }

    /**
     * 弹窗提示信息（默认短暂显示）
     *
     * @param messageRes string.xml中的资源id
     */
    public static void showShortRes(@StringRes int messageRes) {
        showResource(R.layout.toast_text, messageRes, -1);
    }

    /**
     * 弹窗提示信息（默认长时间显示）
     *
     * @param message 要显示的文本内容
     */
    @SuppressWarnings("unused")
    public static void showLong(@NonNull String message) {
        showWithLayout(R.layout.toast_text, message, Toast.LENGTH_LONG);
    }

    /**
     * 弹窗提示信息（指定显示时长）
     *
     * @param message 要显示的文本内容
     * @param duration     显示时长（有几个固定时长，请参考Toast类）
     *
     */
    public static void showWithDuration(@NonNull String message, int duration) {
        showWithLayout(R.layout.toast_text, message, duration);
    }

    /**
     * 弹窗提示信息
     *
     * @param messageRes  提示内容（string.xml中的资源id）
     * @param duration    显示的时长
     */
    public static void showResWithDuration( @StringRes int messageRes, int duration) {
        showResourceAt(R.layout.toast_text, messageRes, duration, -1);
    }

}
