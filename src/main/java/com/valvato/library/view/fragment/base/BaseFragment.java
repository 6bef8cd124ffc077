/*
 * A base fragment that inflates its layout once and keeps the same root view across view
 * re-creation, restores its hidden or shown state after the system re-creates it, and shows or
 * hides a loading dialog. The lifecycle drives the setup in order: onAttach stores the context and
 * any toolbar host, onCreate builds resources and the dialog and then calls initData, and
 * onCreateView inflates getLayoutId and calls initView. showLoading and hideLoading only queue
 * messages on the handler, which is built with this fragment as its listener, and onMessage turns
 * them into dialog show or dismiss calls.
 */
package com.valvato.library.view.fragment.base;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.valvato.library.handler.WeakHandler;
import com.valvato.library.util.ToastUtil;
import com.valvato.library.util.log.Logger;
import com.valvato.library.view.dialog.LoadingDialogFragment;
import com.valvato.library.view.interfaces.IToolbarListener;
import com.valvato.library.view.interfaces.ViewInitializer;

import org.greenrobot.eventbus.EventBus;

/**
 * Subclasses supply initData, initView and a positive getLayoutId, and cannot override onCreate or
 * onCreateView.
 */
public abstract class BaseFragment extends Fragment implements WeakHandler.MessageListener, ViewInitializer {

    /**
     * 显示 load 框
     */
    protected final int showLoadingWhat = 0x1001;
    /**
     * 隐藏 load 框
     */
    protected final int hideLoadingWhat = 0x1002;

    /**
     * 横竖屏转换和销毁重建需要保存隐藏状态的KEY
     */
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";

    /**
     * Set in onAttach, so it is null before the fragment is attached.
     */
    protected Context context;
    /**
     * Stays null unless the host context implements IToolbarListener, so subclasses must check it
     * before use.
     */
    protected IToolbarListener toolbarListener;

    protected LayoutInflater layoutInflater;
    protected LoadingDialogFragment loadingDialog;

    /**
     * Kept after onDestroyView so the next onCreateView can return the same inflated view with its
     * state.
     */
    private View rootView;
    protected Resources resources;

    /**
     * Once true it stays true for this instance, so inflation, initView and the onCreate setup are
     * skipped from then on.
     */
    private boolean viewCreated = false;

    /**
     * Final and created with the instance, so it exists before onAttach.
     */
    protected final WeakHandler handler = new WeakHandler(this);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof IToolbarListener) {
            this.toolbarListener = (IToolbarListener) context;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug("Lock:" + getClass().getSimpleName() + ">>>>>onCreate>>>>>>>");

        // A non-null bundle means the system re-created this fragment, so the hidden flag saved in
        // onSaveInstanceState is applied again, and a fragment that was hidden before rotation
        // stays hidden; commitAllowingStateLoss lets the commit go through even if state was
        // already saved.
        if (savedInstanceState != null) {
            boolean isSupportHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
            Logger.info(getClass().getCanonicalName() + "被重建！是否隐藏：" + isSupportHidden);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isSupportHidden) {
                ft.hide(this).commitAllowingStateLoss();
            } else {
                ft.show(this).commitAllowingStateLoss();
            }
        }

        if (!viewCreated) {

            resources = getResources();

            // The dialog cannot be cancelled by touching outside it, so only hideLoading or
            // onDestroyView closes it.
            loadingDialog = new LoadingDialogFragment();
            loadingDialog.setCanceledOnTouchOutside(false);

            // Runs before onCreateView, so no views exist yet at this point.
            initData(savedInstanceState);

        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("Lock:" + getClass().getSimpleName() + ">>>>>onCreateView>>>>>>>");
        // On a later onCreateView, for example when the fragment returns from the back stack, the
        // kept rootView is returned without a second inflate or initView call.
        if (!viewCreated) {
            // A value of zero or less fails here before anything is inflated.
            if (getLayoutId() <= 0) {
                throw new IllegalArgumentException("必须有布局文件");
            }
            layoutInflater = inflater;
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(getLayoutId(), container, false);
            viewCreated = true;
            // 拦截触摸事件，避免点击穿透到下层视图
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Child views get each touch first; returning true consumes whatever they
                    // leave, so nothing passes through the empty areas of the root.
                    return true;
                }
            });
            initView(rootView, savedInstanceState);
        }

        return rootView;
    }

    /**
     * 隐藏加载框
     */
    protected void hideLoading() {
        if (handler != null) {
            Logger.debug("handleMsg className>>" + this.getClass().getName() + ">>>msg.what=" + hideLoadingWhat + ",loadingDialogFragment="
                    + loadingDialog);
            // Going through the handler means the dismiss is handled in onMessage, after any
            // earlier queued showLoading message.
            handler.sendEmptyMessage(hideLoadingWhat);
        }
    }

    /**
     * 显示加载框
     */
    protected void showLoading() {
        if (handler != null) {
            Logger.debug("handleMsg className>>" + this.getClass().getName() + ">>>msg.what=" + showLoadingWhat + ",loadingDialogFragment="
                    + loadingDialog);
            handler.sendEmptyMessage(showLoadingWhat);
        }
    }

    @CallSuper
    @Override
    public void onMessage(Message msg) {
        Logger.debug("handleMsg className>>" + this.getClass().getName() + ">>>msg.what=" + msg.what + ",loadingDialogFragment="
                + loadingDialog);

        // Other message codes fall through untouched, so subclasses that override this for their
        // own codes must call super to keep the dialog working.
        switch (msg.what) {
            case showLoadingWhat:
                if (loadingDialog != null) {
                    // Running pending transactions first makes a show that was committed but not
                    // yet run count in isAdded. For example, with two quick showLoading calls the
                    // second one sees isAdded true and does not add the dialog twice.
                    getChildFragmentManager().executePendingTransactions();
                    if (!loadingDialog.isAdded())
                        loadingDialog.show(getChildFragmentManager(), "loading_dialog");
                }
                break;

            case hideLoadingWhat:
                // The dialog has a fragment manager only while it is added, so hiding when nothing
                // is shown does nothing.
                if (loadingDialog != null && loadingDialog.getFragmentManager() != null) {
                    loadingDialog.dismissAllowingStateLoss();
                }
                break;
        }
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.debug("Lock:" + getClass().getSimpleName() + ">>>>>onSaveInstanceState>>>>>>>");

        // Read back in onCreate to restore the hidden or shown state.
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Logger.debug("Lock:" + getClass().getSimpleName() + ">>>>>onDestroyView>>>>>>>");

        // The kept rootView must leave its old parent before it is returned again, because Android
        // throws when a view that already has a parent is added to another container.
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }

        //清空Msg
        handler.removeCallbacksAndMessages(null);

        // Dismissing here stops the dialog from outliving the fragment's view.
        if (loadingDialog != null && loadingDialog.getFragmentManager() != null) {
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Searches only under rootView, so it can be called only after onCreateView; the returned type
     * is whatever the caller assigns it to.
     */
    public final <VIEW extends View> VIEW findViewById(@IdRes int id) {
        return rootView.findViewById(id);
    }

    /**
     * Posts to the default EventBus, so any subscriber registered there receives the event.
     */
    public final <EVENT> void postEvent(@NonNull EVENT event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean isLoadingEnabled() {
        return false;
    }

    public void showToast(@NonNull String toast) {
        ToastUtil.showShort(toast);
    }

    public void showToast(@NonNull String toast, int mDuration) {
        ToastUtil.showWithDuration(toast, mDuration);
    }

    public void showToastRes(@StringRes int res) {
        ToastUtil.showShortRes(res);
    }

}
