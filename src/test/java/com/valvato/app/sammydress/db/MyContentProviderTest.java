/*
 * Checks the content provider through the application's ContentResolver, as the app uses it: a
 * recently-viewed query paged through its sort-order string, and a guest cart row that moves to a
 * signed-in user and is then deleted.
 */
package com.valvato.app.sammydress.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyContentProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void recentlyViewedPageComesFromTheLimitOffsetSortOrder() {
        // Five rows g1 to g5 with viewTimes 1001 to 1005; all values have four digits, so text
        // order and numeric order agree.
        for (int i = 1; i <= 5; i++) {
            ContentValues values = new ContentValues();
            values.put("goodsId", "g" + i);
            values.put("viewTimes", String.valueOf(1000 + i));
            resolver.insert(RecentViewGoodsUri.CONTENT_URI, values);
        }
        // The limit and offset ride in the sort order: descending gives g5, g4, g3, g2, g1,
        // skipping two leaves g3 and g2, so the count is 2 and the first row is g3.
        Cursor cursor = resolver.query(RecentViewGoodsUri.CONTENT_URI, null, null, null, "viewTimes desc limit 2 offset 2");
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("g3", cursor.getString(cursor.getColumnIndex("goodsId")));
        cursor.close();
    }

    @Test
    public void guestCartRowsPassToTheUserAtLoginAndGoAtLogout() {
        ContentValues values = new ContentValues();
        values.put("goods_id", "7");
        values.put("qty", "2");
        values.put("user_id", "0");
        resolver.insert(CartUri.CONTENT_URI, values);

        ContentValues login = new ContentValues();
        login.put("user_id", "42");
        login.put("is_pending_local_goods", "1");
        // Exactly one row must move, the guest row inserted above, now tagged with user 42.
        assertEquals(1, resolver.update(CartUri.CONTENT_URI, login, "user_id=?", new String[]{"0"}));
        Cursor cursor = resolver.query(CartUri.CONTENT_URI, new String[]{"qty", "status"}, "user_id=? and goods_id=?", new String[]{"42", "7"}, null);
        cursor.moveToFirst();
        assertEquals("2", cursor.getString(0));
        assertEquals("0", cursor.getString(1)); // not yet uploaded
        cursor.close();

        // The same row is then removed by the new user id, so the delete count is also 1.
        assertEquals(1, resolver.delete(CartUri.CONTENT_URI, "user_id=?", new String[]{"42"}));
    }
}
