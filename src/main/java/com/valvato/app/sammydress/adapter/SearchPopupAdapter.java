/*
 * Shows search suggestions from a cursor whose rows hold a SearchText column, one keyword per row.
 * Tapping a row opens the search results screen for that keyword. It then records the search
 * through the suggestions content provider and sends an analytics event. The record step updates
 * SearchTime for a keyword already stored and inserts a row only when none matches.
 */
package com.valvato.app.sammydress.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.db.SuggestionsUri;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.view.activity.product.SearchResultActivity;

/**
 * @Description:搜索联想词适配器
 */

public class SearchPopupAdapter extends CursorAdapter {
    /**
     * Used in the click handler instead of the context parameter of bindView, for starting the
     * activity, for the content resolver and for string lookups.
     */
    private Context context;
    private LayoutInflater inflater;

    public SearchPopupAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View popupKeywordsView = inflater.inflate(R.layout.search_popwindow_item, parent, false);
        return popupKeywordsView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView keywordTextView = (TextView) view.findViewById(R.id.popup_key_word);
        // The cursor must carry a SearchText column; the keyword is read here, at bind time, and
        // captured for the click.
        final String keyword = cursor.getString(cursor.getColumnIndex("SearchText"));
        keywordTextView.setText(keyword);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchPopupAdapter.this.context, SearchResultActivity.class);
                // CLEAR_TOP brings an instance of the results activity already in the task to the
                // front and closes the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("SEARCH_KEYWORD", keyword);
                SearchPopupAdapter.this.context.startActivity(intent);

                //修改已存在记录，或者插入新的数据
                Cursor queryCursor = SearchPopupAdapter.this.context.getContentResolver()
                        .query(SuggestionsUri.CONTENT_URI, null, "SearchText=?", new String[]{keyword}, null);
                int count = queryCursor.getCount();
                queryCursor.close();
                // One or more matching rows get their SearchTime refreshed with the current
                // milliseconds; with none, a new row is inserted.
                if (count >= 1) {
                    ContentValues cv = new ContentValues();
                    cv.put("SearchText", keyword);
                    cv.put("SearchTime", Long.valueOf(System.currentTimeMillis()));
                    SearchPopupAdapter.this.context.getContentResolver()
                            .update(SuggestionsUri.CONTENT_URI, cv, "SearchText=?", new String[]{keyword});
                } else {
                    ContentValues values = new ContentValues();
                    values.put("SearchText", keyword);
                    values.put("SearchTime", Long.valueOf(System.currentTimeMillis()));
                    SearchPopupAdapter.this.context.getContentResolver().insert(SuggestionsUri.CONTENT_URI, values);
                }
                AnalyticsHelper.getInstance().sendEvent(SearchPopupAdapter.this.context,SearchPopupAdapter.this.context.getString(R.string.event_name_search),SearchPopupAdapter.this.context.getString(R.string.event_action_search),keyword);
            }
        });
    }
}
