/*
 * Presents a share dialog for one item with Pinterest, Facebook, Twitter and copy-to-clipboard
 * choices. The nested Builder collects title, content, URL, image and analytics fields and packs
 * them into the fragment's argument bundle, which the private getters read back on each use.
 * onCreateDialog wires the Facebook ShareDialog and the four click targets. onClick dispatches to
 * a per-target method and may then send an analytics event. Facebook results arrive through the
 * CallbackManager, which depends on onActivityResult being forwarded; Twitter sharing first
 * downloads the image in an AsyncTask and then hands the file to the Twitter app.
 */
package com.valvato.app.sammydress.view.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.utils.SammydressUtils;
import com.valvato.library.util.ResourceUtils;
import com.valvato.library.util.StringUtils;
import com.valvato.library.util.log.Logger;
import com.valvato.library.view.dialog.base.BaseDialogBuilder;
import com.valvato.library.view.dialog.base.BaseDialogFragment;
import com.pinterest.pinit.PinItButton;
import com.pinterest.pinit.PinItListener;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * App层分享框
 */

public class AppShareDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView pinterestView;
    private TextView facebookView;
    private TextView twitterView;
    private TextView clipboardView;

    /**
     * Receives Facebook activity results; created in initShareDialog and fed from
     * onActivityResult.
     */
    private CallbackManager callbackManager;
    /**
     * Built with this fragment rather than the activity, so its results come back through the
     * fragment's onActivityResult.
     */
    private ShareDialog shareDialog;
    /**
     * Each getter reads the argument bundle written by Builder.createArguments; a value whose
     * setter was never called comes back null.
     */
    private String getShareTitle() {
        return getArguments().getString(Builder.SHARE_TITLE);
    }

    private String getShareContent() {
        return getArguments().getString(Builder.SHARE_CONTENT);
    }

    private String getShareImage() {
        return getArguments().getString(Builder.SHARE_IMAGE);
    }

    private String getShareUrl() {
        return getArguments().getString(Builder.SHARE_URL);
    }

    private String getShareCopyContent() {
        return getArguments().getString(Builder.SHARE_COPY_CONTENT);
    }

    private String getEventCategory() {
        return getArguments().getString(Builder.EVENT_CATEGORY);
    }

    private String getEventAction() {
        return getArguments().getString(Builder.EVEN_ACTION);
    }

    private String getEventLabel() {
        return getArguments().getString(Builder.EVENT_LABEL);
    }

    /**
     * 分享结果回调
     */
    public interface ShareListener {
        /**
         * Called after Facebook reports a completed share.
         */
        void onShareSucceeded();

        /**
         * Called when a Facebook share is cancelled, and also when it fails with an error.
         */
        void onShareCancelled();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Runs before any click can start a share, so the Facebook callback is already registered
        // when a result arrives.
        initShareDialog();
        // Use the Builder class for convenient dialog construction
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share_layout, null);
        pinterestView = (TextView) view.findViewById(R.id.tv_printerest);
        facebookView = (TextView) view.findViewById(R.id.tv_facebook);
        twitterView = (TextView) view.findViewById(R.id.tv_twitter);
        clipboardView = (TextView) view.findViewById(R.id.tv_clipboard);
        bindClickListeners();
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_title_share_to)
                .setView(view)
                .create();

        // Sets center gravity on the window explicitly instead of relying on the theme's default
        // placement.
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);

        return alertDialog;
    }

    private void initShareDialog() {
        // 注册Facebook分享回调
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        // Each outcome shows a toast, closes the dialog with state loss allowed so
                        // dismissing does not throw if the host has already saved its state, and
                        // notifies the listener from getListener when one is found.
                        showToast(ResourceUtils.getString2(R.string.share_to_third_part_app_success));
                        dismissAllowingStateLoss();
                        ShareListener listener = getListener(ShareListener.class);
                        if (listener != null) {
                            listener.onShareSucceeded();
                        }
                    }

                    @Override
                    public void onCancel() {
                        showToast(ResourceUtils.getString2(R.string.share_to_third_part_app_cancel));
                        dismissAllowingStateLoss();
                        ShareListener listener = getListener(ShareListener.class);
                        if (listener != null) {
                            listener.onShareCancelled();
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        // Errors are logged and reported to the listener as a cancellation, since
                        // ShareListener has no failure callback.
                        showToast(ResourceUtils.getString2(R.string.tips_failed));
                        Logger.error("error---share", error.getMessage());
                        dismissAllowingStateLoss();
                        ShareListener listener = getListener(ShareListener.class);
                        if (listener != null) {
                            listener.onShareCancelled();
                        }
                    }
                });
    }

    private void bindClickListeners() {
        facebookView.setOnClickListener(this);
        pinterestView.setOnClickListener(this);
        twitterView.setOnClickListener(this);
        clipboardView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Stays empty for an unmatched view id, leaving the analytics label unchanged.
        String gaActionSuffix = "";
        switch (view.getId()) {
            case R.id.tv_printerest:
                shareToPinterest();
                gaActionSuffix = " Printerest";
                break;
            case R.id.tv_facebook:
                shareToFacebook();
                gaActionSuffix = " Facebook";
                break;
            case R.id.tv_twitter:
                shareToTwitter();
                gaActionSuffix = " Twitter";
                break;
            case R.id.tv_clipboard:
                copyToClipboard();
                gaActionSuffix = " Copy";
                break;
        }

        // The event is sent only when category, action and label are all non-blank; the label gets
        // the target appended, e.g. label "Detail" clicked on Facebook becomes "Detail Facebook".
        if (!StringUtils.isBlank(getEventCategory()) && !StringUtils.isBlank(getEventAction()) && !StringUtils.isBlank(getEventLabel())) {
            AnalyticsHelper.getInstance().sendEvent(getActivity(), getEventCategory(), getEventAction(), getEventLabel() + gaActionSuffix);
        }
    }

    /**
     * 由于分享框是在fragment中，所以需要传递onActivityResult
     *
     * @see android.support.v4.app.Fragment#onActivityResult(int, int, Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook callbacks registered in initShareDialog would not
        // receive results.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void shareToFacebook() {
        Logger.debug("使用Facebook分享商品");
        // A null image or URL is replaced with an empty string, so Uri.parse never receives null.
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentTitle(getShareTitle())
                .setContentDescription(getShareContent())
                .setImageUrl(Uri.parse(getShareImage() != null ? getShareImage() : ""))
                .setContentUrl(Uri.parse(getShareUrl() != null ? getShareUrl() : ""))
                .build();
        // FEED mode is used only when the SDK reports it can show it; otherwise the click does
        // nothing beyond analytics.
        if (null != shareLinkContent && shareDialog.canShow(shareLinkContent, ShareDialog.Mode.FEED)) {
            shareDialog.show(shareLinkContent, ShareDialog.Mode.FEED);
        }
    }

    private void copyToClipboard() {
        String handledShareContent = getShareCopyContent();
        // Falls back to the share URL when no copy text was given; if both are absent nothing is
        // copied and the dialog just closes.
        if (StringUtils.isBlank(handledShareContent)) {
            handledShareContent = getShareUrl();
        }
        if (handledShareContent != null) {
            ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // The text is stored as a URI clip labelled "URI", so it is passed through Uri.parse
            // even when it is plain text.
            Uri itemUri = Uri.parse(handledShareContent);
            cmb.setPrimaryClip(ClipData.newUri(getActivity().getContentResolver(), "URI", itemUri));
            showToast(ResourceUtils.getString2(R.string.copyed_text));
        }
        dismiss();
    }

    /**
     * pinterest specified
     */
    private void shareToPinterest() {
        // Uses the Pinterest SDK only when the Pinterest app is installed; otherwise it opens the
        // market URL that getMarketUrl builds for that package.
        if (SammydressUtils.getInstance().isPackageInstalled(context, "com.pinterest")) {
            Logger.debug("Pinterest is install!!");
            PinItButton.setDebugMode(true);
            PinItButton.setPartnerId("YOUR_PINTEREST_PARTNER_ID");
            PinItButton pinItButton = new PinItButton(context);
            pinItButton.setImageUrl(getShareImage());
            pinItButton.setUrl(getShareUrl());
            pinItButton.setDescription(getShareContent());
            pinItButton.setListener(new PinItListener() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onComplete(boolean completed) {
                    super.onComplete(completed);
                    if (completed) {
                        // Only a completed pin shows a toast; start and exception just defer to
                        // the base listener.
                        showToastRes(R.string.succeed);
                    }
                }

                @Override
                public void onException(Exception e) {
                    super.onException(e);
                }
            });
            // The button is never added to a layout; performClick starts the pin flow directly
            // with the configured image, URL and description.
            pinItButton.performClick();

        } else {
            Logger.debug("Pinterest is not install!!");
            Uri marketUri = Uri.parse(SammydressUtils.getInstance().getMarketUrl(context, "com.pinterest"));
            startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
        }


    }

    /**
     * twitter specified
     */
    private void shareToTwitter() {
        if (SammydressUtils.getInstance().isPackageInstalled(context, "com.twitter.android")) {
            Logger.debug("Twitter is install!!");
            // Twitter is handed a local file, so the image is downloaded in the background first.
            new ImageShareTask(getShareImage()).execute();
        } else {
            Logger.debug("Twitter is not install!!");
            Uri marketUri = Uri.parse(SammydressUtils.getInstance().getMarketUrl(context, "com.twitter.android"));
            startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
        }
    }

    /**
     * Class to load image and share to twitter
     */
    class ImageShareTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Written in doInBackground and read in onPostExecute, which the AsyncTask runs on the
         * main thread after the background step finishes.
         */
        File imageFile;
        String imageUrl;
        String shareText;
        InputStream input = null;

        public ImageShareTask(String imgURL) {
            this.imageUrl = imgURL;
            // The share text is set empty here, so the EXTRA_TEXT branch below is skipped.
            this.shareText = "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... urls) {
            // Every run writes to the same tmp.jpg under the disk cache directory, overwriting the
            // previous download.
            imageFile = new File(SammydressUtils.getInstance().getDiskCacheDir(context, true), "/tmp.jpg");
            HttpURLConnection connection = null;
            OutputStream out = null;
            try {

                URL url = new URL(imageUrl);
                connection = (HttpURLConnection) url.openConnection();
                // Uses 30-second connect and read timeouts and follows redirects.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setInstanceFollowRedirects(true);
                input = connection.getInputStream();
                out = new FileOutputStream(imageFile);

                copyStream(input, out);
                // Returns 1 after a full copy and 0 on any failure, including read errors rethrown
                // by copyStream.
                return 1;

            } catch (Exception e) {
                Logger.debug("ImageManager ", " Error: " + e);
                return 0;
            } finally {
                // Closes both streams and disconnects whether the download succeeded or failed.
                closeQuietly(out);
                closeQuietly(input);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void closeQuietly(Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * Copies in 1024-byte chunks until read returns -1; I/O errors are rethrown unchecked so
         * the caller's catch turns them into result 0.
         */
        public void copyStream(InputStream input, OutputStream output) {
            try {
                byte[] buffer = new byte[1024];
                int bytesRead = -1;
                while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            shareImageToTwitter(result);
        }

        protected void shareImageToTwitter(Integer result) {
            super.onPostExecute(result);
            // A failed download (result 0) launches nothing.
            if (result == 1) {
                List<Intent> targetShareIntents = new ArrayList<Intent>();
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                // Lists activities that accept an image ACTION_SEND, then picks the first whose
                // package name, lower-cased, contains "com.twitter".
                List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (!resInfos.isEmpty()) {
                    for (ResolveInfo resolveInfo : resInfos) {
                        ActivityInfo activityInfo = resolveInfo.activityInfo;
                        String packageName = activityInfo.packageName;
                        if (packageName != null && packageName.toLowerCase().contains("com.twitter")) {
                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("image/*");
                            if (!StringUtils.isBlank(shareText)) {
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                            }
                            intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(imageFile));

                            intent.setPackage(activityInfo.packageName);
                            // Naming the package and class sends the intent straight to that
                            // Twitter activity instead of showing a chooser.
                            intent.setClassName(activityInfo.packageName, activityInfo.name);
                            targetShareIntents.add(intent);
                            try {
                                // Returns after the first match whether the launch succeeded or
                                // threw, so later matches are not tried; with no match nothing is
                                // launched.
                                context.startActivity(intent);
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Entry point: callers chain setters on the returned Builder, whose createArguments bundle
     * becomes this dialog's arguments.
     */
    public static AppShareDialog.Builder builder(Context context, FragmentManager fragmentManager) {
        return new AppShareDialog.Builder(context, fragmentManager, AppShareDialog.class);
    }

    public static class Builder extends BaseDialogBuilder {
        /**
         * Bundle keys shared by createArguments and the fragment's getters; both sides must use
         * the same constant.
         */
        private static final String SHARE_TITLE = "SHARE_TITLE";
        private static final String SHARE_CONTENT = "SHARE_CONTENT";
        private static final String SHARE_URL = "SHARE_URL";
        private static final String SHARE_IMAGE = "SHARE_IMAGE";
        private static final String SHARE_COPY_CONTENT = "SHARE_COPY_CONTENT";
        private static final String EVENT_CATEGORY = "EVENT_CATEGORY";
        private static final String EVEN_ACTION = "EVEN_ACTION";
        private static final String EVENT_LABEL = "EVENT_LABEL";

        private String shareTitle;
        private String shareUrl;
        private String shareContent;
        private String imageUrl;
        private String copyContent;
        // 统计相关
        private String eventCategory;
        private String eventAction;
        private String eventLabel;

        @Override
        protected BaseDialogBuilder self() {
            // Returns this same Builder through createFragment, so base-class methods can keep
            // chaining on it.
            return createFragment();
        }

        /**
         * Setters only store values; nothing reaches the bundle until createArguments runs.
         */
        public AppShareDialog.Builder setUrl(String shareUrl) {
            this.shareUrl = shareUrl;
            return this;
        }

        public AppShareDialog.Builder setImage(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public AppShareDialog.Builder setContent(String view) {
            this.shareContent = view;
            return this;
        }

        public AppShareDialog.Builder setTitle3(String shareTitle) {
            this.shareTitle = shareTitle;
            return this;
        }

        public AppShareDialog.Builder setCopyContent(String copyContent) {
            this.copyContent = copyContent;
            return this;
        }

        public Builder(Context context, FragmentManager fragmentManager, Class<?> fragmentClass) {
            super(context, fragmentManager, fragmentClass);
        }

        /**
         * 创建参数
         */
        @Override
        protected Bundle createArguments() {
            // Every field is written even when null, so the getter for an unset value returns
            // null.
            Bundle args = new Bundle();
            args.putString(SHARE_TITLE, shareTitle);
            args.putString(SHARE_URL, shareUrl);
            args.putString(SHARE_CONTENT, shareContent);
            args.putString(SHARE_IMAGE, imageUrl);
            args.putString(SHARE_COPY_CONTENT, copyContent);
            args.putString(EVENT_CATEGORY, eventCategory);
            args.putString(EVEN_ACTION, eventAction);
            args.putString(EVENT_LABEL, eventLabel);
            return args;
        }

        protected AppShareDialog.Builder createFragment() {
            return this;
        }
    }


}
