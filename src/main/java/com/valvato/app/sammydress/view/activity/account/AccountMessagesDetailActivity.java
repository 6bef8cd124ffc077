/*
 * Shows a single account message, reading its title, issue time, content and optional picture URL
 * from the launching intent's extras. The picture is loaded into the icon view only when a usable
 * value is present; otherwise the icon is hidden. An analytics screen view is recorded at the end
 * of onCreate.
 */
package com.valvato.app.sammydress.view.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.squareup.picasso.Picasso;

public class AccountMessagesDetailActivity extends BaseActivity {
    private ImageView iconView ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_message_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Intent intent = getIntent() ;
        // The extras bundle is expected to carry the keys "title", "issue_time", "content" and
        // "picture".
        Bundle bundle = intent.getExtras() ;
        String title = bundle.getString("title");
        String issueTime = bundle.getString("issue_time");
        String content = bundle.getString("content") ;
        String picture = bundle.getString("picture") ;
        TextView titleTextView = (TextView)findViewById(R.id.message_detail_title);
        titleTextView.setText(title);
        TextView timeTextView = (TextView)findViewById(R.id.message_detail_issue_time);
        timeTextView.setText(issueTime);
        TextView contentTextView = (TextView)findViewById(R.id.message_detail_content) ;
        contentTextView.setText(content);
        iconView = (ImageView) findViewById(R.id.message_detail_icon);

        // The picture counts as absent when it is null, empty or the literal text "null". For
        // example, "null" hides the icon instead of being passed to Picasso as a URL.
        if(picture != null && !picture.equals("") && !picture.equals("null") ) {
            // Picasso fetches the image asynchronously and places it into iconView when it
            // arrives.
            Picasso.with(context).load(picture).into(iconView);
        }else{
            // GONE rather than INVISIBLE, so the hidden icon takes up no layout space.
            iconView.setVisibility(View.GONE);
        }
        AnalyticsHelper.getInstance().sendScreenView(context,getResources().getString(R.string.screen_name_detail_user_message),null);
    }

}
