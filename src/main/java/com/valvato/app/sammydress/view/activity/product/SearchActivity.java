/*
 * Runs the product search screen. Each edit of the search field requests server suggestions, while
 * two loaders fill the idle view with stored history (loader 0) and hot keywords (loader 1).
 * Submitting from the keyboard, or tapping a suggestion or hot keyword, writes the term into the
 * SuggestionsUri history with the current time, then opens SearchResultActivity with the term
 * under "SEARCH_KEYWORD". The keyword field holds the most recently typed text: requestSuggestions
 * uses it to drop stale replies, and KeywordAdapter uses it to highlight matches. When suggestions
 * arrive, the tips container replaces the history container; an empty suggestion list brings
 * history back.
 */
package com.valvato.app.sammydress.view.activity.product;

import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.adapter.SearchPopupAdapter;
import com.valvato.app.sammydress.db.CountryUri;
import com.valvato.app.sammydress.db.SuggestionsUri;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.utils.SammyApi;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.library.model.http.HandlerHttpCallback;
import com.valvato.library.util.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, TextWatcher, View.OnClickListener {
    private String logTag = "SearchActivity";

    private EditText searchEditText;

    private ListView hotListView;
    private ListView historyListView;
    private ListView suggestListView;
    private TextView historyTitleView;
    private TextView clearHistoryView;

    private SearchPopupAdapter historyAdapter;
    private KeywordAdapter hotAdapter;
    private KeywordAdapter suggestAdapter;
    private boolean searchReady = true;
    /**
     * Cursor created by the clear-history action rather than by a loader. The activity has to
     * close it itself once the adapter swaps it out, because the LoaderManager only closes cursors
     * it delivered.
     */
    private Cursor clearedHistoryCursor;

    private RelativeLayout toolbarRoot;
    private LinearLayout tipsContainer;//匹配关键词的容器
    private LinearLayout historyContainer;
    /**
     * Text from the latest onTextChanged call; empty until the user types.
     */
    private String keyword;

    private ImageView searchButton;
    private ImageView clearButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Logger.debug(logTag, "onCreate");
        initData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume no loader exists yet, so both are created. On a later return, such
        // as coming back from the result screen, only loader 0 is restarted, so history picks up
        // the term just searched while the hot list keeps its loaded data.
        Loader cursorLoader = getLoaderManager().getLoader(0);
        if (null != cursorLoader && !cursorLoader.isReset()) {
            getLoaderManager().restartLoader(0, null, SearchActivity.this);
        } else {
            getLoaderManager().initLoader(0, null, SearchActivity.this);
            getLoaderManager().initLoader(1, null, SearchActivity.this);
        }
    }

    public void initData() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        historyAdapter = new SearchPopupAdapter(context, null, 0);
        hotAdapter = new KeywordAdapter(context);
        suggestAdapter = new KeywordAdapter(context);
        keyword = "";
        AnalyticsHelper.getInstance().sendScreenView(context,getResources().getString(R.string.screen_name_search),null);
    }

    public void initViews() {
        toolbarRoot = (RelativeLayout) findViewById(R.id.main_toolbar_search_root);
        tipsContainer = (LinearLayout) findViewById(R.id.popup_tips_container);
        historyContainer = (LinearLayout) findViewById(R.id.popup_history_container);
        suggestListView = (ListView) findViewById(R.id.category_search_listView);
        hotListView = (ListView) findViewById(R.id.search_hot_listView);
        historyListView = (ListView) findViewById(R.id.search_history_listView);
        historyTitleView = (TextView) findViewById(R.id.search_history_title);
        clearHistoryView = (TextView) findViewById(R.id.search_clear_history);
        searchEditText = (EditText) findViewById(R.id.main_toolbar_search_et);
        searchButton = (ImageView) findViewById(R.id.main_toolbar_search_action);
        clearButton = (ImageView) findViewById(R.id.main_toolbar_search_clean);

        historyListView.setAdapter(historyAdapter);
        hotListView.setAdapter(hotAdapter);
        suggestListView.setAdapter(suggestAdapter);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key sends a key-down and then a key-up, both with actionId 0
                // (IME_NULL). Consuming the up event without acting stops the search from being
                // saved and launched twice.
                if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == 0) {
                    searchEditText.clearFocus();
                    saveSearchKeyword();
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(this);
        clearHistoryView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    public void saveSearchKeyword() {
        String keyword = searchEditText.getText().toString();
        // Empty text is ignored, so searching from a blank field neither writes history nor opens
        // results.
        if ("".equals(keyword)) {
            return;
        }
        Uri contentUri = SuggestionsUri.CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        String where = "SearchText=?";
        String[] args = new String[]{keyword};
        // Checking before writing keeps one row per term. An existing term only gets a new
        // SearchTime, which moves it to the top of the history sorted by SearchTime DESC; a new
        // term is inserted.
        Cursor cursor = contentResolver.query(contentUri,
                null, where, args, null);
        boolean exists = cursor.getCount() >= 1;
        cursor.close();
        if (exists) {
            ContentValues values = new ContentValues();
            values.put("SearchText", keyword);
            values.put("SearchTime", System.currentTimeMillis());
            contentResolver.update(contentUri, values, where, args);
        } else {
            ContentValues values = new ContentValues();
            values.put("SearchText", keyword);
            values.put("SearchTime", System.currentTimeMillis());
            contentResolver.insert(contentUri, values);
        }
        Bundle bundle = new Bundle();
        bundle.putString("SEARCH_KEYWORD", keyword);
        Intent intent = new Intent(this, SearchResultActivity.class);
        // If a SearchResultActivity is already below in the task, CLEAR_TOP finishes the
        // activities above it, this one included, instead of stacking a second results screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> cursorLoader = null;
        switch (id) {
            case 0:
                // The LIMIT clause travels inside the sort-order argument, so the history query
                // yields at most the six most recent terms.
                cursorLoader = new CursorLoader(this, SuggestionsUri.CONTENT_URI, null,
                        null, null,
                        "SearchTime DESC LIMIT 6");
                break;
            case 1:
                // Loader 1 reads every row of CountryUri; handleLoadResult uses only the first
                // row's hot-keyword column.
                cursorLoader = new CursorLoader(this, CountryUri.CONTENT_URI, null,
                        null, null, null);
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> objectLoader) {

    }

    @Override
    public void onLoadFinished(Loader<Cursor> objectLoader, Cursor data) {
        handleLoadResult(objectLoader, data);

    }

    public void handleLoadResult(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case 0://历史
                Logger.debug(logTag, "onLoadFinished:history");
                // swapCursor returns the previous cursor without closing it. Only the cursor from
                // clear-history is closed here, because loader cursors are closed by the
                // LoaderManager.
                Cursor oldHistory = historyAdapter.swapCursor(cursor);
                if (oldHistory != null && oldHistory == clearedHistoryCursor) {
                    oldHistory.close();
                    clearedHistoryCursor = null;
                }
                // An empty history hides the list and its title and blanks the clear link. A null
                // cursor falls to the else branch and shows them.
                if (cursor != null && cursor.getCount() == 0) {
                    historyListView.setVisibility(View.GONE);
                    historyTitleView.setVisibility(View.GONE);
                    clearHistoryView.setText("");
                } else {
                    historyListView.setVisibility(View.VISIBLE);
                    historyTitleView.setVisibility(View.VISIBLE);
                    clearHistoryView.setText("Clear History");
                }
                break;
            case 1://热搜词
                Logger.debug(logTag, "onLoadFinished:hot");
                // The first row's "hot_search_jsonoarray" column holds a JSON array of strings;
                // for example, ["dress","shoes"] becomes two hot rows in that order. An empty
                // cursor or a parse error leaves the hot list unchanged, since setKeywords runs
                // only after the whole array is read.
                if (cursor.moveToFirst()) {
                    String string = cursor.getString(cursor.getColumnIndex("hot_search_jsonoarray"));
                    try {
                        JSONArray array = new JSONArray(string);
                        if (null != array) {
                            ArrayList<String> keywords = new ArrayList<String>();
                            for (int i = 0; i < array.length(); i++) {
                                Logger.debug(logTag, "hot Search item data:" + array.getString(i));
                                keywords.add(array.getString(i));
                            }
                            hotAdapter.setKeywords(keywords);
                            hotAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_clear_history://清空历史
                // Deletes every history row, then queries again so the adapter gets an empty
                // cursor at once instead of waiting for loader 0 to reload. That cursor is
                // remembered in clearedHistoryCursor so the next swap closes it.
                ContentResolver contentResolver = context.getContentResolver();
                contentResolver.delete(SuggestionsUri.CONTENT_URI, null, null);
                Cursor cursor = contentResolver.query(SuggestionsUri.CONTENT_URI, null, null, null, null);
                Cursor oldHistory = historyAdapter.swapCursor(cursor);
                // Two clears in a row: the cursor from the first clear is closed when the second
                // one replaces it.
                if (oldHistory != null && oldHistory == clearedHistoryCursor) {
                    oldHistory.close();
                }
                clearedHistoryCursor = cursor;
                historyListView.setVisibility(View.GONE);
                historyTitleView.setVisibility(View.GONE);
                clearHistoryView.setText("");
                break;
            case R.id.main_toolbar_search_clean:
                // Setting empty text fires onTextChanged, which sends a suggestion request for the
                // empty string, and afterTextChanged, which swaps the buttons back.
                searchEditText.setText("");
                break;
        }
    }


    public void requestSuggestions(String keyword) {
        // The term is stored before the call so each reply can compare its own term with the
        // latest one.
        this.keyword = keyword;
        final String requested = keyword;
        SammyApi api;
        try {
            api = SammyApi.getInstance();
            api.getSearchSuggestions(keyword, new HandlerHttpCallback<String>() {

                @Override
                public void onSuccess(String url, String method, int statu, String data) {
                    Logger.debug(logTag, "Success:" + data);
                    // Replies can arrive out of order. After typing "dr" then "dre", a late reply
                    // for "dr" no longer matches the field and is dropped, so older suggestions
                    // never overwrite newer ones.
                    if (!requested.equals(SearchActivity.this.keyword)) {
                        return;
                    }
                    ArrayList<String> items = new ArrayList<>();
                    try {
                        JSONArray array = new JSONArray(data);
                        for (int i = 0; i < array.length(); i++) {
                            String item = array.getString(i);
                            Logger.debug(logTag, "values:" + item);
                            items.add(item);
                        }
                        // A non-empty list shows the tips container in place of history, and an
                        // empty array brings history back. Malformed JSON changes nothing on
                        // screen.
                        if (items.size() > 0) {
                            suggestAdapter.setKeywords(items);
                            suggestAdapter.notifyDataSetChanged();
                            tipsContainer.setVisibility(View.VISIBLE);
                            historyContainer.setVisibility(View.GONE);
                        } else {
                            historyContainer.setVisibility(View.VISIBLE);
                            tipsContainer.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.toString();
                    } finally {
                        searchReady = true;
                    }
                }

                @Override
                public void onError(String url, String method, int statu, String headers, String data) {
                    // Failures are only logged; both containers stay as they were.
                    Logger.debug(logTag, "Failed:" + data);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*------SearchWord suggest matching--------*/
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Logger.debug(logTag, "Text Change:" + s);
        // Fires on every change, including deletions and the programmatic clear, so one request
        // goes out per edit.
        requestSuggestions(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Non-empty text shows the clear button in place of the search icon; emptied text reverses
        // the swap.
        if (s.toString().length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
        }
    }

    /*------SearchWord suggest matching--------*/

    public class KeywordAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private ArrayList<String> keywords;

        public KeywordAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.keywords = new ArrayList<>();
        }

        /**
         * Replaces the list reference as a whole. Callers must follow with notifyDataSetChanged
         * for the list to redraw.
         */
        public void setKeywords(ArrayList<String> keywords) {
            this.keywords = keywords;
        }

        @Override
        public int getCount() {
            return keywords != null ? keywords.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            if (keywords != null && position < keywords.size() && position >= 0) {
                return keywords.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            KeywordViewHolder keywordViewHolder;
            // Standard convertView recycling: the holder is stored in the view's tag when the view
            // is inflated and read back on reuse, so findViewById runs once per row view.
            if (convertView == null) {
                keywordViewHolder = new KeywordViewHolder();
                convertView = inflater.inflate(R.layout.search_popwindow_hot_item, null);
                keywordViewHolder.keywordText = (TextView) convertView.findViewById(R.id.popup_key_word);
                convertView.setTag(keywordViewHolder);
            } else {
                keywordViewHolder = (KeywordViewHolder) convertView.getTag();
            }
            String keyword = "";
            if (keywords != null && position <= keywords.size() && keywords.size() > 0) {
                keyword = keywords.get(position);
            }
            // The display form capitalizes the first letter and lowercases the rest, so "sUMMER
            // Dress" shows as "Summer dress". An empty keyword shows as empty text.
            String first = keyword.length() > 0 ? keyword.substring(0, 1).toUpperCase() : "";
            String rest = keyword.length() > 0 ? keyword.substring(1).toLowerCase() : "";
            String newKeyword = first + rest;
            // The match is found in the raw keyword using the typed text as entered, and the spans
            // reuse that offset on the recased display text. Example: typing "dre" against "red
            // dress" gives index 4 and end 7, so "dre" in "Red dress" is drawn red and bold.
            int index = keyword.indexOf(SearchActivity.this.keyword);
            SpannableString spannableString = new SpannableString(newKeyword);
            if (index >= 0) {
                int length = SearchActivity.this.keyword.length() + index;
                Log.d(logTag, "FormatBegin:" + index + ";FormatEnd:" + length);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
                spannableString.setSpan(foregroundColorSpan, index, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                StyleSpan styleSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                spannableString.setSpan(styleSpan, index, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            keywordViewHolder.keywordText.setText(spannableString);

            // Copied to a final so the click listener keeps this row's term. A new listener is set
            // on every bind, so recycled views never launch an old term.
            final String itemKeyword = keyword;

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty entries do nothing. Otherwise results open first, and the term is then
                    // written to history the same way saveSearchKeyword does, which gives it the
                    // newest SearchTime.
                    if ("".equals(itemKeyword)) {
                        return;
                    }
                    Intent intent = new Intent(context, SearchResultActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("SEARCH_KEYWORD", itemKeyword);
                    startActivity(intent);

                    ContentResolver contentResolver = context.getContentResolver();
                    String where = "SearchText=?";
                    String[] selArgs = new String[]{itemKeyword};
                    Cursor cursor = contentResolver.query(SuggestionsUri.CONTENT_URI, null, where, selArgs, null);
                    boolean exists = cursor.getCount() >= 1;
                    cursor.close();

                    if (exists) {
                        ContentValues values = new ContentValues();
                        values.put("SearchText", itemKeyword);
                        values.put("SearchTime", System.currentTimeMillis());
                        contentResolver.update(SuggestionsUri.CONTENT_URI, values, where, selArgs);
                    } else {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("SearchText", itemKeyword);
                        contentValues.put("SearchTime", System.currentTimeMillis());
                        contentResolver.insert(SuggestionsUri.CONTENT_URI, contentValues);
                    }
                }
            });
            return convertView;
        }

        class KeywordViewHolder {
            TextView keywordText;
        }


    }
}
