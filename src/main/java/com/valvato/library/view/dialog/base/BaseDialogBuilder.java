/*
 * Generic builder that gathers dialog texts, choice state, cancel flags and a request code, packs
 * them into an argument bundle and shows the resulting dialog fragment. Subclasses add their own
 * arguments through createArguments and return themselves from self(), so chained setters keep the
 * subclass type. show() calls createFragment, which instantiates fragmentClass with that bundle,
 * adds the common keys and shows the fragment under fragmentTag.
 */
package com.valvato.library.view.dialog.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.valvato.library.util.StringUtils;

/**
 * Dialog 建造者基类
 */
@SuppressWarnings({"unused", "unchecked"})
public abstract class BaseDialogBuilder<T extends BaseDialogBuilder<T>> {
    // Keys under which createFragment writes values into the argument bundle; the touch-outside
    // flag is written under both CANCELABLE_ON_TOUCH_OUTSIDE and CANCELABLE_OTO.
    public static final String CANCELABLE_ON_TOUCH_OUTSIDE = "CANCELABLE_ON_TOUCH_OUTSIDE ";
    public static final String CANCELABLE = "CANCELABLE";
    public static final String MULTI_CHOICE_ITEMS = "MULTI_CHOICE_ITEMS";
    public static final String SINGLE_CHOICE_ITEM = "SINGLE_CHOICE_ITEM";
    public static final String TEXT_NEUTRAL_BUTTON = "TEXT_NEUTRAL_BUTTON";
    public static final String TEXT_NEGATIVE_BUTTON = "TEXT_NEGATIVE_BUTTON";
    public static final String TEXT_POSITIVE_BUTTON = "TEXT_POSITIVE_BUTTON";
    public static final String TEXT_MESSAGE = "TEXT_MESSAGE";
    public static final String TEXT_TITLE = "TEXT_TITLE";
    public static final String REQUEST_CODE = "request_code";
    public static final String CANCELABLE_OTO = "cancelable_oto";

    public static final int NO_REQUEST_CODE = -42;

    protected final FragmentManager fragmentManager;
    /**
     * 上下文
     */
    protected final Context context;
    /**
     * 要创建DialogFragment.class
     */
    protected final Class<? extends BaseDialogFragment> fragmentClass;

    private Fragment targetFragment;
    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveButtonText;
    private CharSequence negativeButtonText;
    private CharSequence neutralButtonText;
    private boolean[] multiChoiceItems;
    /**
     * 是否可以取消
     */
    private boolean cancelable = true;
    /**
     * 是否可以点击外部取消
     */
    private boolean cancelableOnTouchOutside = true;

    private String fragmentTag = "simple_dialog";
    private int requestCode = NO_REQUEST_CODE;
    // -1 means no single-choice selection, so SINGLE_CHOICE_ITEM is left out of the bundle; any
    // other value, such as 2, is stored as is.
    private int checkedItem = -1;

    public BaseDialogBuilder(@NonNull Context context, @NonNull FragmentManager fragmentManager, @NonNull Class<? extends BaseDialogFragment> fragmentClass) {
        this.fragmentManager = fragmentManager;
        // The application context is kept instead of the one passed in, so the builder holds no
        // activity reference; it is used only to instantiate the fragment class.
        this.context = context.getApplicationContext();
        this.fragmentClass = fragmentClass;
    }

    @SuppressWarnings(value = "unused")
    public final T setTitle(@NonNull CharSequence title) {
        this.title = title;
        return self();
    }

    /**
     * 创建Fragment
     * @return  Fragment实例
     */
    private BaseDialogFragment createFragment() {
        final Bundle bundle = createArguments();
        // The bundle from createArguments is the one passed to instantiate, and the steps below
        // keep adding keys to that same object after the fragment is built.
        final BaseDialogFragment dialogFragment = (BaseDialogFragment) Fragment.instantiate(context, fragmentClass.getName(), bundle);
        //设置是否可以点击外部取消.
        bundle.putBoolean(CANCELABLE_OTO, cancelableOnTouchOutside);
        // With a target fragment the request code travels through setTargetFragment; otherwise it
        // goes into the bundle under REQUEST_CODE, for example -42 when left at NO_REQUEST_CODE.
        if (targetFragment != null) {
            dialogFragment.setTargetFragment(targetFragment, requestCode);
        } else {
            bundle.putInt(REQUEST_CODE, requestCode);
        }
        //设置title
        if (!StringUtils.isEmpty(title)) {
            // Each text is written only when StringUtils.isEmpty reports it non-empty, so a
            // missing key means the text was unset or empty.
            bundle.putCharSequence(TEXT_TITLE, title);
        }
        //设置message
        if (!StringUtils.isEmpty(message)) {
            bundle.putCharSequence(TEXT_MESSAGE, message);
        }
        //设置positiveButtonText
        if (!StringUtils.isEmpty(positiveButtonText)) {
            bundle.putCharSequence(TEXT_POSITIVE_BUTTON, positiveButtonText);
        }
        //设置negativeButtonText
        if (!StringUtils.isEmpty(negativeButtonText)) {
            bundle.putCharSequence(TEXT_NEGATIVE_BUTTON, negativeButtonText);
        }
        //设置neutralButtonText
        if (!StringUtils.isEmpty(neutralButtonText)) {
            bundle.putCharSequence(TEXT_NEUTRAL_BUTTON, neutralButtonText);
        }
        //设置为单选按钮
        if (checkedItem != -1) {
            bundle.putInt(SINGLE_CHOICE_ITEM, checkedItem);
        }
        //设置为多选按钮
        if (multiChoiceItems != null) {
            bundle.putBooleanArray(MULTI_CHOICE_ITEMS, multiChoiceItems);
        }
        //设置是否可以取消
        bundle.putBoolean(CANCELABLE, cancelable);
        //设置点击外部是否可以取消
        bundle.putBoolean(CANCELABLE_ON_TOUCH_OUTSIDE, cancelableOnTouchOutside);
        //设置DialogFragment是否可以被取消
        dialogFragment.setCancelable(cancelable);
        return dialogFragment;
    }

    /**
     * 显示Dialog
     */
    public DialogFragment show() {
        // Each call builds a fresh fragment from the builder's current values, shown under
        // fragmentTag, which is "simple_dialog" by default.
        final BaseDialogFragment dialogFragment = createFragment();
        dialogFragment.show(fragmentManager, fragmentTag);
        return dialogFragment;
    }

    /**
     * Bundle参数
     * @return  Bundle实例.
     */
    @NonNull
    protected abstract Bundle createArguments();

    /**
     * 同一个类型的Builder
     */
    @NonNull
    protected abstract T self();

}
