/*
 * Serves the five local tables through one content provider, picking the table by the last segment
 * of the URI. Reads and writes go through a lazily opened SQLite database. Every write notifies
 * observers of the same URI, and the cursors from query are registered on that URI. Because of
 * this, a loader watching a table re-queries after any insert, update or delete made through the
 * provider.
 */
package com.valvato.app.sammydress.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * The app's local tables (authority com.valvato.app.sammydress.mycontentprovier, one URI per
 * table: CartUri, CountryUri, PushBeanUri, RecentViewGoodsUri, SuggestionsUri). The sortOrder of
 * a query goes into the SQL as it is, so it may end in LIMIT/OFFSET.
 */
public class MyContentProvider extends ContentProvider {
    /**
     * These are the only accepted last path segments, and each one is also the exact SQL table
     * name.
     */
    private static final List<String> TABLES = Arrays.asList("cart", "country", "push_bean", "recentviewgoods", "suggestions");

    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * A row URI such as ".../cart/7", which insert returns, ends in "7" and is rejected here, so
     * single rows must be chosen with a selection instead.
     */
    private static String table(Uri uri) {
        String table = uri.getLastPathSegment();
        if (!TABLES.contains(table)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No GROUP BY or HAVING is used, and the sortOrder text is passed on unchanged.
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // Registering the cursor on the same URI that insert, update and delete notify is what
        // lets watchers refresh.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        // Observers are notified even when the insert failed; the caller can tell a failure only
        // by the null return.
        getContext().getContentResolver().notifyChange(uri, null);
        // A new row with id 7 on the cart URI comes back as that URI with "/7" appended.
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        // The notification goes out even when no row matched and the count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // For example, the cart URI gives
        // "vnd.android.cursor.dir/vnd.com.valvato.app.sammydress.cart".
        return "vnd.android.cursor.dir/vnd.com.valvato.app.sammydress." + table(uri);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // SQLiteOpenHelper runs onCreate only when the "sammydress.db" file does not exist
            // yet, so changing the CREATE statements has no effect on installed copies unless the
            // version number rises and onUpgrade migrates them.
            super(context, "sammydress.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // a cart row added here and not yet uploaded has status "0" ("1" changed, "2" deleted, "" in step with the server)
            db.execSQL("CREATE TABLE cart (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, goods_id TEXT, goods_img TEXT,"
                    + " goods_name TEXT, color TEXT, size TEXT, qty TEXT, shop_price TEXT, last_modified_time TEXT, rec_id TEXT,"
                    + " status TEXT DEFAULT '0', is_pending_local_goods TEXT DEFAULT '0', if_sent_remarketing_info TEXT,"
                    + " is_shop_extra_price TEXT)");
            // Columns declared TEXT sort as strings, so "10" comes before "9"; here and in the
            // cart table, numbers such as qty and prices are TEXT.
            db.execSQL("CREATE TABLE country (_id INTEGER PRIMARY KEY AUTOINCREMENT, GC TEXT, pin TEXT, paypal TEXT, discount TEXT,"
                    + " country_list_jsonobject TEXT, hot_search_jsonoarray TEXT, rate_jsonobject TEXT, currency_jsonobject TEXT)");
            db.execSQL("CREATE TABLE push_bean (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, email TEXT, orderMessages TEXT,"
                    + " promotions TEXT, create_date_time TEXT, update_date_time TEXT)");
            // viewTimes is INTEGER, so ordering by it is numeric, unlike the price columns beside
            // it.
            db.execSQL("CREATE TABLE recentviewgoods (_id INTEGER PRIMARY KEY AUTOINCREMENT, goodsId TEXT, goodsName TEXT,"
                    + " shopPrice TEXT, marketPrice TEXT, originalImg TEXT, savePerce TEXT, image_size_jsonobject_str TEXT,"
                    + " viewTimes INTEGER, shop_extra_price TEXT, promote_zhekou TEXT)");
            // SearchTime is INTEGER, so ordering by it gives a true newest-first or oldest-first
            // list of searches.
            db.execSQL("CREATE TABLE suggestions (_id INTEGER PRIMARY KEY AUTOINCREMENT, SearchText TEXT, SearchTime INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
