/*
 * Shows the signed-in user's messages in a vertical RecyclerView. The user id comes from
 * preferences, and loadMessages requests the current page, parses each entry of the response's
 * "list" array into a MessageBean and hands the list to the adapter. Four panels (content,
 * loading, network error, no data) are switched by the show methods according to the outcome. Each
 * row shows its title, formatted issue time and optional picture, and a tap opens
 * AccountMessagesDetailActivity with those values plus the content. The adapter also defines a
 * footer type whose indicator and retry area follow loadState.
 */
package com.valvato.app.sammydress.view.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.mode.MessageBean;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.TimeUtils;
import com.valvato.app.sammydress.utils.UserBusinessUtil;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.library.model.http.HandlerHttpCallback;
import com.valvato.library.util.log.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserMessageActivity extends BaseActivity {
    private String tag = UserMessageActivity.class.getSimpleName();

    private RelativeLayout contentContainer;
    private LinearLayout loadingContainer;
    private TextView noDataTextView;
    private LinearLayout networkErrorContainer;

    private RecyclerView messageListView;
    private LinearLayoutManager layoutManager;
    private MessageAdapter adapter;
    /**
     * Set true when loadMessages starts a request; set false in onSuccess's finally block and in
     * onError.
     */
    private boolean loading;
    private String userId;
    /**
     * Page passed to getUserMessages; starts at 1 in initData. Page 1 with an empty adapter is the
     * case that shows the no-data panel.
     */
    private int page;

    /**
     * States drawn by the footer: LOADING shows the indicator, LOAD_FAILED the retry area,
     * LOAD_END neither.
     */
    enum LOAD_STATE {LOADING, LOAD_END, LOAD_FAILED} //上拉加载更多状态

    private LOAD_STATE loadState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(tag, "onCreate");
        setContentView(R.layout.activity_user_message);
        // initData must run before initViews, because it creates the layout manager and adapter
        // that initViews attaches to the RecyclerView.
        initData();
        initViews();
        showLoadingView();
        loadMessages();
    }

    /**
     * 初始化数据
     */
    public void initData() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        loadState = LOAD_STATE.LOADING;
        page = 1;
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new MessageAdapter();
        // Falls back to an empty string when no user id is stored, and that value is still sent to
        // getUserMessages.
        userId = PrefsManager.getInstance().getString(context, "prefs_user_id", "");
        AnalyticsHelper.getInstance().sendScreenView(context, getResources().getString(R.string.screen_name_show_all_user_message), null);
    }

    /**
     * 初始化UI
     */
    public void initViews() {
        contentContainer = (RelativeLayout) findViewById(R.id.show_user_msg_container);
        noDataTextView = (TextView) findViewById(R.id.no_data_msg);
        loadingContainer = (LinearLayout) findViewById(R.id.loading_container);
        networkErrorContainer = (LinearLayout) findViewById(R.id.network_error_container);

        messageListView = (RecyclerView) findViewById(R.id.show_user_msg_listView);
        messageListView.setLayoutManager(layoutManager);
        messageListView.setAdapter(adapter);
    }

    //显示内容
    public void showContent() {
        // Each show method makes exactly one of the four panels visible and the other three gone,
        // so the last one called decides what the user sees.
        contentContainer.setVisibility(View.VISIBLE);
        networkErrorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        noDataTextView.setVisibility(View.GONE);
    }

    //显示加载界面
    public void showLoadingView() {
        contentContainer.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        noDataTextView.setVisibility(View.GONE);
    }

    //显示网络异常界面
    public void showNetworkError() {
        contentContainer.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
        noDataTextView.setVisibility(View.GONE);
    }

    //显示无数据界面
    public void showNoData() {
        contentContainer.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        noDataTextView.setVisibility(View.VISIBLE);
    }

    /**
     * 加载用户消息
     */
    public void loadMessages() {
        loading = true;
        try {
            UserBusinessUtil.getInstance().getUserMessages(userId, page, new HandlerHttpCallback<String>() {
                @Override
                public void onSuccess(String requestUrl, String params, int statusCode, String responseJSONObject) {
                    Logger.debug(tag, "succeed:" + responseJSONObject);
                    ArrayList<MessageBean> messages = new ArrayList<>();

                    try {
                        JSONObject jsonObject = new JSONObject(responseJSONObject);
                        // getString throws when "list" is absent, sending control to the catch
                        // below and so to the no-data panel. The returned text is then parsed
                        // again as an array.
                        String arrText = jsonObject.getString("list");
                        JSONArray arr = new JSONArray(arrText);
                        JSONObject tempObject;
                        for (int i = 0; i < arr.length(); i++) {
                            // Each entry must be a JSON object; anything else fails the cast and
                            // also ends in the no-data panel. Missing fields become "" through
                            // optString.
                            tempObject = (JSONObject) arr.get(i);
                            String icon = tempObject.optString("picture");
                            String content = tempObject.optString("content");
                            String title = tempObject.optString("title");
                            String id = tempObject.optString("id");
                            String addTime = tempObject.optString("add_time");
                            String issueTime = tempObject.optString("issue_time");
                            String isView = tempObject.optString("is_view");
                            MessageBean bean = new MessageBean(icon, content, id, title, addTime, issueTime, isView);
                            messages.add(bean);
                        }

                        // An empty page keeps the adapter's previous list. A non-empty page
                        // replaces it entirely rather than appending, and notifyDataSetChanged is
                        // needed because setMessages only swaps the reference.
                        if (messages.size() != 0) {
                            adapter.setMessages(messages);
                            adapter.notifyDataSetChanged();
                        }

                        // For example, page 1 with an empty list and an empty adapter shows no
                        // data, while any page that filled the adapter shows content.
                        if (page == 1 && adapter.getItemCount() == 0) {
                            showNoData();
                        } else {
                            showContent();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A malformed response is treated as no data, not as a network error.
                        showNoData();
                    } finally {
                        loading = false;
                    }
                }

                @Override
                public void onError(String errorUrl, String params, int statusCode, String responseString, String message) {
                    Logger.debug(tag, "failed,statusCode:" + statusCode + ",error:" + message);
                    loading = false;
                    // A failed request shows the network-error panel even when the adapter already
                    // holds messages.
                    showNetworkError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showNetworkError();
        }
    }

    /**
     * Caches the four views of a message row so onBindViewHolder can fill them without repeated
     * lookups.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout messageContainer;
        private final TextView titleTextView;
        private final TextView issueTimeTextView;
        private final ImageView iconImageView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            messageContainer = (RelativeLayout) itemView.findViewById(R.id.message_container);
            titleTextView = (TextView) itemView.findViewById(R.id.message_title);
            issueTimeTextView = (TextView) itemView.findViewById(R.id.message_issum_time);
            iconImageView = (ImageView) itemView.findViewById(R.id.message_icon);
        }

        public RelativeLayout getMessageContainer() {
            return messageContainer;
        }

        public TextView getTitleTextView() {
            return titleTextView;
        }

        public TextView getIssueTimeTextView() {
            return issueTimeTextView;
        }

        public ImageView getIconImageView() {
            return iconImageView;
        }
    }

    /**
     * Holds the footer's retry area, loading indicator and retry button; onBindViewHolder shows or
     * hides them from loadState.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout tryAgainContainer;
        private final LinearLayout indicatorContainer;
        private final Button tryAgainButton;

        public FooterViewHolder(View itemView) {
            super(itemView);
            tryAgainContainer = (LinearLayout) itemView.findViewById(R.id.footer_try_again_container);
            indicatorContainer = (LinearLayout) itemView.findViewById(R.id.footer_indicator_container);
            tryAgainButton = (Button) itemView.findViewById(R.id.footer_try_again_button);
        }

        public LinearLayout getTryAgainContainer() {
            return tryAgainContainer;
        }

        public LinearLayout getIndicatorContainer() {
            return indicatorContainer;
        }

        public Button getTryAgainButton() {
            return tryAgainButton;
        }
    }

    class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The two view types returned by getItemViewType and compared in onCreateViewHolder. Any
         * value other than TYPE_FOOTER inflates a message row.
         */
        int TYPE_ITEM = Integer.MIN_VALUE;
        int TYPE_FOOTER = Integer.MIN_VALUE + 1;

        ArrayList<MessageBean> messages = new ArrayList<>();

        public MessageAdapter() {
        }

        /**
         * Keeps the given list itself, not a copy. Callers must call notifyDataSetChanged
         * afterwards, as loadMessages does.
         */
        public void setMessages(ArrayList<MessageBean> messages) {
            this.messages = messages;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_footerview, parent, false);
                FooterViewHolder footerViewHolder = new FooterViewHolder(view);
                return footerViewHolder;
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_message_item, parent, false);
                MessageViewHolder holder = new MessageViewHolder(v);
                return holder;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MessageViewHolder) {
                MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
                MessageBean bean = messages.get(position);
                final String title = bean.getTitle();
                final String content = bean.getContent();
                final String picture = bean.getPicture();
                // The raw issue_time is formatted with this pattern, and the detail screen
                // receives the formatted string, not the raw one.
                final String issueTime = TimeUtils.formatTime(bean.getIssueTime(), "MM/dd/yyyy hh:mm:ss a");
                messageViewHolder.getTitleTextView().setText(title);
                messageViewHolder.getIssueTimeTextView().setText(issueTime);
                // For a null or empty picture, any pending Picasso load into this recycled view is
                // cancelled and the image cleared, so a row does not keep the picture of the
                // message it showed before.
                if (picture != null && !picture.equals("")) {
                    Picasso.with(context).load(picture).into(messageViewHolder.getIconImageView());
                } else {
                    Picasso.with(context).cancelRequest(messageViewHolder.getIconImageView());
                    messageViewHolder.getIconImageView().setImageDrawable(null);
                }

                // The listener captures this row's final values, so each tap opens the detail
                // screen with the message bound at that moment.
                messageViewHolder.getMessageContainer().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(UserMessageActivity.this.context, AccountMessagesDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", title);
                        bundle.putString("issue_time", issueTime);
                        bundle.putString("content", content);
                        bundle.putString("picture", picture);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            } else if (holder instanceof FooterViewHolder) {
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;

                //控制加载等页面的显示
                if (messages != null && messages.size() == 0) {
                    footerViewHolder.getIndicatorContainer().setVisibility(View.GONE);
                    footerViewHolder.getTryAgainContainer().setVisibility(View.GONE);
                } else if (loadState == LOAD_STATE.LOADING) {
                    footerViewHolder.getIndicatorContainer().setVisibility(View.VISIBLE);
                    footerViewHolder.getTryAgainContainer().setVisibility(View.GONE);
                } else if (loadState == LOAD_STATE.LOAD_FAILED) {
                    footerViewHolder.getIndicatorContainer().setVisibility(View.GONE);
                    footerViewHolder.getTryAgainContainer().setVisibility(View.VISIBLE);
                } else if (loadState == LOAD_STATE.LOAD_END) {
                    footerViewHolder.getIndicatorContainer().setVisibility(View.GONE);
                    footerViewHolder.getTryAgainContainer().setVisibility(View.GONE);
                }

                // The retry button hands off to the activity's onRetryFooter.
                footerViewHolder.getTryAgainButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRetryFooter();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The count equals the number of messages in the current list.
            return messages.size();
        }

        @Override
        public int getItemViewType(int position) {
            Logger.debug(tag, "getItemViewType");
            // Positions at or past the end of the list, or any position when the list is empty or
            // null, get the footer type; all others are message rows.
            if (messages == null || messages.size() <= 0 || position >= messages.size()) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        }
    }

    public void onRetryFooter() {
    }
}
