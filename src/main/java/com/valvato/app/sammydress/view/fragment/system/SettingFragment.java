/*
 * Drives a settings screen built as a fixed list of eleven rows, each opening a currency picker,
 * an update check, a store page, the feedback screen or a web page. initData calls initSettings,
 * which fills the parallel icon and title arrays and creates the layout manager and adapter;
 * onViewCreated then attaches them to the RecyclerView. A toolbar cart badge is inflated in
 * onCreateOptionsMenu and refreshed by a local broadcast receiver registered in onActivityCreated
 * and unregistered in onDetach. A chosen currency is written to PrefsManager and announced through
 * AppBroadcastSender, so other screens can react.
 */
package com.valvato.app.sammydress.view.fragment.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressApplication;
import com.valvato.app.sammydress.config.UrlConstants;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.object.PageCallback;
import com.valvato.app.sammydress.utils.AppBroadcastSender;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.SammyApi;
import com.valvato.app.sammydress.utils.SammydressUtils;
import com.valvato.app.sammydress.view.activity.account.AboutFeedBackActivity;
import com.valvato.app.sammydress.view.activity.cart.CartActivity;
import com.valvato.app.sammydress.view.activity.product.SearchActivity;
import com.valvato.app.sammydress.view.activity.system.BrowserActivity;
import com.valvato.app.sammydress.view.dialog.NewVersionDialogFragment;
import com.valvato.app.sammydress.view.fragment.base.BaseFragment;
import com.valvato.library.util.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Also serves as the click listener for the cart icon in the toolbar action view, handled in
 * onClick.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * iconIds and titleIds are parallel arrays indexed by row position: entry i of each describes
     * row i, and getItemCount uses iconIds.length, so both must keep the same length and order as
     * the cases in the row click switch.
     */
    private int[] iconIds;
    private int[] titleIds;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SettingAdapter adapter;
    private TextView cartCountView;
    /**
     * Text shown on the update row; set once in initSettings, falling back to the unknown string
     * if reading the app version throws.
     */
    private String version;
    /**
     * Used as the log tag in every debug call of this class and its inner classes.
     */
    public String tag = SettingFragment.class.getSimpleName();

    /**
     * Arguments are an empty Bundle; nothing is read back from them in this class.
     */
    public static SettingFragment newInstance() {
        Bundle args = new Bundle();
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Builds the row data, layout manager and adapter before the view exists, so
        // initRecyclerView can attach them later.
        initSettings();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Registers for the cart count action on the shared local broadcast manager; the receiver
        // is removed in onDetach, so the pair must stay matched across these two callbacks.
        super.onActivityCreated(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valvato.app.sammydress.action.ACTION_SHOW_CART_COUNTS");
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.registerReceiver(cartCountReceiver, intentFilter);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView(view);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.Log.debug(tag, "onDetach");
        // Uses the manager stored in onActivityCreated; unregistering here stops the receiver from
        // calling getActivity after the fragment leaves its activity.
        localBroadcastManager.unregisterReceiver(cartCountReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.Log.debug(tag, "onHiddenChanged" + hidden);
        // Only a fragment becoming visible resets the toolbar and sends a screen view; hiding it
        // does nothing more than log.
        if (!hidden) {
            refreshData();
        }
    }

    /**
     * Shows the settings title with no back button and reports the settings screen name to
     * analytics; the toolbar part is skipped while toolbarListener is null.
     */
    @Override
    public void refreshData() {
        if (toolbarListener != null) {
            toolbarListener.setBackVisible(false);
            toolbarListener.setToolbarTitle(getString(R.string.drawer_menu_setting));
        }
        AnalyticsHelper.getInstance().sendScreenView(context, getResources().getString(R.string.screen_name_setting), null);
    }

    /**
     * Must run before initRecyclerView, since that method passes layoutManager and adapter
     * straight to the RecyclerView.
     */
    public void initSettings() {
        refreshData();
        // Row order here fixes the meaning of each position: 0 currency, 1 check updates, 2 rate
        // us, 3 about, 4 contact, 5 feedback, 6 terms, 7 privacy, 8 warranty and return, 9 secure
        // payment, 10 shipping.
        iconIds = new int[]{R.drawable.ic_currency, R.drawable.ic_check_updates, R.drawable.ic_rate_us, R.drawable.ic_about_us, R.drawable.ic_contact_us, R.drawable.ic_feedback, R.drawable.ic_teams_of_use, R.drawable.ic_privacy_policy, R.drawable.ic_warranty_return, R.drawable.ic_security, R.drawable.ic_shipping_handling};
        titleIds = new int[]{R.string.title_currency, R.string.title_check_updates, R.string.title_rate_us, R.string.title_about_us, R.string.title_contact_us, R.string.title_feedback, R.string.title_terms_of_use, R.string.title_privacy_policy, R.string.title_warranty_return, R.string.title_secure_payment, R.string.title_shipping_handling};

        // Any failure reading the version is logged and replaced with the localized unknown text,
        // so the update row always has something to display.
        try {
            version = SammydressUtils.getInstance().getAppVersion(context);
        } catch (Exception e) {
            e.printStackTrace();
            version = context.getString(R.string.unknown);
        }
        // A vertical, non-reversed list; one instance is created per initSettings call and reused
        // by initRecyclerView.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        adapter = new SettingAdapter();
        // Without this call the host would not invoke onCreateOptionsMenu, and the cart badge and
        // search item would not appear.
        setHasOptionsMenu(true);
    }

    /**
     * Finds the list in the inflated fragment layout and attaches the prepared layout manager and
     * adapter; the title is set again here in case refreshData ran before the toolbar listener was
     * available.
     */
    public void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.setting_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        if (toolbarListener != null) toolbarListener.setToolbarTitle(getString(R.string.drawer_menu_setting));
    }

    /**
     * Asks SammyApi for the latest app version; the loading indicator is shown first and hidden in
     * both callback paths.
     */
    private void checkForUpdate() {
        Logger.Log.debug(tag, "执行检查版本更新操作");
        try {
            showLoading();
            SammyApi.getInstance().checkAppVersion(context, new PageCallback() {
                @Override
                public void loadUrl(String message) {
                    hideLoading();
                    // The reply is trimmed and compared with the literal text including its
                    // surrounding double quotes; only an exact match counts as up to date and
                    // shows a short Snackbar on the list.
                    if ("\"is newest\"".equals(message.trim())) {
                        Snackbar.make(recyclerView, R.string.app_version_is_latest, Snackbar.LENGTH_SHORT).show();
                        Logger.Log.debug(tag, "当前版本为最新,无需更新");
                    } else {
                        Logger.Log.debug(tag, "发现新版本，提示更新");
                        // Any other reply is treated as new version data and handed unchanged to
                        // the dialog with 0 as its first argument.
                        NewVersionDialogFragment dialogFragment = NewVersionDialogFragment.newInstance(0, message);
                        dialogFragment.show(getActivity().getSupportFragmentManager(), "NewVersionDialog");
                    }
                }

                @Override
                public void loadPage(int urlType, String result) {
                    hideLoading();
                    Logger.Log.debug(tag, "检查版本更新失败,result-->" + result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Logger.Log.debug(tag, "onCreateOptionsMenu");
        inflater.inflate(R.menu.menu_main, menu);
        // Inflated without a parent because it becomes the action view of the cart menu item
        // below.
        View counter = LayoutInflater.from(context).inflate(R.layout.toolbar_custom_cart, null);
        ImageView iv = (ImageView) counter.findViewById(R.id.goods_counts_in_cart_imageview);
        iv.setOnClickListener(this);
        cartCountView = (TextView) counter.findViewById(R.id.goods_counts_in_cart_textview);
        menu.findItem(R.id.action_cart).setActionView(counter);

        //显示购物车商品数量
        int cartCount = ((SammydressApplication) getActivity().getApplication()).getNetworkEnvironment();
        // The count comes from getNetworkEnvironment on the application object, the same source
        // the broadcast receiver reads.
        showCartCount(cartCount);
    }

    /**
     * Assigned in onActivityCreated and kept for the matching unregister in onDetach.
     */
    LocalBroadcastManager localBroadcastManager;
    /**
     * Reacts only to the cart count action; other actions are logged and ignored.
     */
    BroadcastReceiver cartCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.Log.debug(tag, "action-->" + action);
            if ("com.valvato.app.sammydress.action.ACTION_SHOW_CART_COUNTS".equals(action)) {
                // Rereads the count from the application rather than from the intent, so the badge
                // always shows the application's current value.
                int cartCount = ((SammydressApplication) getActivity().getApplication()).getNetworkEnvironment();
                showCartCount(cartCount);
            }
        }
    };

    /**
     * Returns early while cartCountView is null, which is the case until onCreateOptionsMenu has
     * run, so a broadcast arriving earlier is dropped.
     */
    private void showCartCount(int cartCount) {
        if (cartCountView == null) {
            return;
        }
        Logger.Log.debug(tag, "显示购物车商品数量");
        // A count of 3 shows the badge with text 3; zero or any negative count hides it and resets
        // the text to 0.
        if (cartCount > 0) {
            cartCountView.setVisibility(View.VISIBLE);
            cartCountView.setText(String.valueOf(cartCount));
        } else {
            cartCountView.setVisibility(View.GONE);
            cartCountView.setText("0");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Only the search item starts an activity here; any other id, including the cart item, is
        // just logged.
        switch (id) {
            case R.id.action_search:
                Logger.Log.debug(tag, "menu item:action_search");
                startActivity(new Intent(context, SearchActivity.class));
                break;
            default:
                Logger.Log.debug(tag, "menu item:" + id);
                break;
        }
        // Always returns the superclass result, even after handling search.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.goods_counts_in_cart_imageview:
                Intent intent = new Intent(context, CartActivity.class);
                // With CLEAR_TOP, an existing CartActivity in the task is brought forward and the
                // activities above it are finished instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_settings;
    }


/***************************************************INNER CLASS********************************************************************/

    class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Every row uses the same item layout and view holder, so viewType is ignored.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_settings_item, parent, false);
            SettingViewHolder itemViewHolder = new SettingViewHolder(itemView);
            return itemViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final SettingViewHolder viewHolder = (SettingViewHolder) holder;
            viewHolder.getIcon().setImageResource(iconIds[position]);
            viewHolder.getTitleView().setText(titleIds[position]);
            // The value text starts hidden and is shown only for the currency and update rows
            // below.
            viewHolder.getVersionView().setVisibility(View.GONE);
            // Rows 0 to 2 act in place and show no arrow; row 0 shows the saved currency, for
            // example USD $ from the defaults, and row 1 shows the version; row 2 shows neither.
            if (position == 0 || position == 1 || position == 2) {
                viewHolder.getArrow().setVisibility(View.GONE);
                if (position == 0) {
                    viewHolder.getVersionView().setVisibility(View.VISIBLE);
                    String currencyName = PrefsManager.getInstance().getString(context, "prefs_ratename", "USD");
                    String currencyValue = PrefsManager.getInstance().getString(context, "prefs_currencyvalue", "$");
                    viewHolder.getVersionView().setText(currencyName + " " + currencyValue);
                }
                if (position == 1) {
                    viewHolder.getVersionView().setVisibility(View.VISIBLE);
                    viewHolder.getVersionView().setText(version);
                }
            } else {
                viewHolder.getArrow().setVisibility(View.VISIBLE);
            }
            // The listener captures the bound position, so it must match the order of titleIds and
            // iconIds for each case to open the right target.
            viewHolder.getContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Created for every click, but only the web page cases fill in its title and
                    // URL extras and start it.
                    Intent intent = new Intent(context, BrowserActivity.class);
                    switch (position) {
                        case 0:
                            showCurrencyDialog(viewHolder);
                            break;
                        case 1:
                            checkForUpdate();
                            break;
                        case 2:
                            // Builds a store URL for the app's package through SammydressUtils and
                            // opens it with a generic view intent.
                            Uri uri = Uri.parse(SammydressUtils.getInstance().getMarketUrl(context, "com.valvato.app.sammydress"));
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(it);
                            break;
                        case 3:

                            // The browser title reuses the row's own title string, so changing
                            // titleIds changes the page title too.
                            intent.putExtra("WEB_VIEW_TITLE", context.getString(titleIds[position]));
                            intent.putExtra("WEB_VIEW_URL", UrlConstants.aboutUrl);
                            startActivity(intent);
                            break;
                        case 4:

                            intent.putExtra("WEB_VIEW_TITLE", context.getString(titleIds[position]));
                            intent.putExtra("WEB_VIEW_URL", UrlConstants.contactUrl);
                            startActivity(intent);
                            break;
                        case 5:
                            startActivity(new Intent(context, AboutFeedBackActivity.class));
                            break;
                        case 6:

                            intent.putExtra("WEB_VIEW_TITLE", context.getString(titleIds[position]));
                            intent.putExtra("WEB_VIEW_URL", UrlConstants.termsUrl);
                            startActivity(intent);
                            break;
                        case 7:

                            intent.putExtra("WEB_VIEW_TITLE", context.getString(titleIds[position]));
                            intent.putExtra("WEB_VIEW_URL", UrlConstants.privacyUrl);
                            startActivity(intent);
                            break;
                        case 8:

                            intent.putExtra("WEB_VIEW_TITLE", context.getString(titleIds[position]));
                            intent.putExtra("WEB_VIEW_URL", UrlConstants.returnUrl);
                            startActivity(intent);
                            break;
                        case 9:

                            intent.putExtra("WEB_VIEW_TITLE", context.getString(titleIds[position]));
                            intent.putExtra("WEB_VIEW_URL", UrlConstants.paymentHelpUrl);
                            startActivity(intent);
                            break;
                        case 10:

                            intent.putExtra("WEB_VIEW_TITLE", context.getString(titleIds[position]));
                            intent.putExtra("WEB_VIEW_URL", UrlConstants.shippingUrl);
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        /**
         * Builds a pick list from the JSON stored under prefs_huilv and saves the chosen currency;
         * any parse or lookup failure is caught below and no dialog appears.
         */
        private void showCurrencyDialog(final SettingViewHolder viewHolder) {
            try {
                String strHuilv = PrefsManager.getInstance().getString(getActivity(), "prefs_huilv", "");
                Logger.Log.debug(tag, "currency huilv-->" + strHuilv);
                // The stored text is expected to hold a currency object mapping each code to its
                // symbol and a Rate object mapping each code to its rate; an empty string makes
                // the JSONObject constructor throw.
                JSONObject json_currency = new JSONObject(strHuilv).optJSONObject("currency");
                Logger.Log.debug(tag, "currency or rate,currency-->" + json_currency.toString(4));
                JSONObject json_rate = new JSONObject(strHuilv).optJSONObject("Rate");
                Logger.Log.debug(tag, "currency or rate,rate-->" + json_rate.toString(4));

                // Both lists are filled in the same loop, so index i of the keys matches entry i
                // of the display labels.
                List<String> rateNameKeyList = new ArrayList<String>();
                List<String> rateNameValueList = new ArrayList<String>();
                Iterator<String> rateNameKeySet = json_currency.keys();
                while (rateNameKeySet.hasNext()) {
                    String currencyKey = rateNameKeySet.next();
                    String currencyValue = json_currency.optString(currencyKey);
                    rateNameKeyList.add(currencyKey);
                    rateNameValueList.add(currencyKey + " " + currencyValue);
                }

                // Kept final so the dialog listener can map the tapped index back to its currency
                // code.
                final String[] rateNameKeyArr = rateNameKeyList.toArray(new String[rateNameKeyList.size()]);
                String[] rateNameValueArr = rateNameValueList.toArray(new String[rateNameValueList.size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Given currency {"USD":"$","EUR":"€"}, the dialog lists USD $ and EUR €; tapping
                // index 1 picks the code EUR.
                builder.setTitle(R.string.choose_currency).setItems(rateNameValueArr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            String rateName = rateNameKeyArr[which];
                            // The preference is read again at click time, so the rate and symbol
                            // come from whatever is stored when the user taps.
                            String strHuilv = PrefsManager.getInstance().getString(getActivity(), "prefs_huilv", "");
                            JSONObject json_huilv = new JSONObject(strHuilv);
                            JSONObject json_rateList = json_huilv.optJSONObject("Rate");
                            JSONObject json_currencyList = json_huilv.optJSONObject("currency");
                            // Looks up the same code in both objects; optString returns an empty
                            // string when the code is absent from either one.
                            String rateValue = json_rateList.optString(rateName);
                            String currencyValue = json_currencyList.optString(rateName);
                            Logger.Log.debug(tag, "应用新的其它货币、汇率,rateName:" + rateName + ",rateValue:" + rateValue + ",currencyValue:" + currencyValue);
                            // Updates the currency row at once using the holder captured at bind
                            // time, before the new values are saved.
                            viewHolder.getVersionView().setText(rateName + " " + currencyValue);
                            // All three values are saved before the broadcast, so receivers
                            // reading prefs_ratename, prefs_ratevalue or prefs_currencyvalue see
                            // the new choice.
                            PrefsManager.getInstance().putString(context, "prefs_ratename", rateName);
                            PrefsManager.getInstance().putString(context, "prefs_ratevalue", rateValue);
                            PrefsManager.getInstance().putString(context, "prefs_currencyvalue", currencyValue);
                            AppBroadcastSender.getInstance().sendModifyCurrency(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                AlertDialog currencyDialog = builder.create();
                currencyDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return iconIds.length;
        }

        /**
         * Caches the row's views once per inflated item so binding does no repeated findViewById
         * lookups.
         */
        class SettingViewHolder extends RecyclerView.ViewHolder {

            private final LinearLayout container;
            private final ImageView icon;
            private final ImageView arrow;
            private final TextView titleView;
            private final TextView versionView;

            /**
             * All five views are looked up by id in the item layout and stored in final fields.
             */
            public SettingViewHolder(View itemView) {
                super(itemView);
                container = (LinearLayout) itemView.findViewById(R.id.setting_item_container);
                icon = ((ImageView) itemView.findViewById(R.id.setting_item_icon));
                arrow = (ImageView) itemView.findViewById(R.id.setting_item_arrow);
                titleView = ((TextView) itemView.findViewById(R.id.setting_item_title));
                versionView = (TextView) itemView.findViewById(R.id.setting_item_version);
            }

            public LinearLayout getContainer() {
                return container;
            }

            public ImageView getIcon() {
                return icon;
            }

            public TextView getTitleView() {
                return titleView;
            }

            public TextView getVersionView() {
                return versionView;
            }

            public ImageView getArrow() {
                return arrow;
            }
        }
    }
}
