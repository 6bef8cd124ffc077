/*
 * Drives the address screens and the review-for-points flow in Robolectric against the test
 * server, using AccountTest's static helpers for the app context, opening activities, reading the
 * next started intent, typing and reading toasts. Before each test, AccountTest.fresh() resets the
 * state. The address tests then sign up or sign in and open AddressSelectionActivity. Results from
 * AddOrEditAddressActivity reach that book through save, which waits for the form to finish and
 * for the list to reach a row count. The review test builds on CartTest's purchase and compares
 * the points balance before and after.
 */
package com.valvato.app.sammydress.view.activity.account;

import static com.valvato.app.sammydress.view.activity.account.AccountTest.app;
import static com.valvato.app.sammydress.view.activity.account.AccountTest.call;
import static com.valvato.app.sammydress.view.activity.account.AccountTest.next;
import static com.valvato.app.sammydress.view.activity.account.AccountTest.open;
import static com.valvato.app.sammydress.view.activity.account.AccountTest.toast;
import static com.valvato.app.sammydress.view.activity.account.AccountTest.type;
import static com.valvato.app.sammydress.view.activity.account.AccountTest.userId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvato.app.sammydress.CartTest;
import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.TestServer;
import com.valvato.app.sammydress.account.WriteReviewActivity;
import com.valvato.app.sammydress.mode.ShippingAddress;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.SammyApi;
import com.valvato.app.sammydress.utils.UserBusinessUtil;
import com.valvato.app.sammydress.view.activity.cart.PayPalActivity;
import com.valvato.app.sammydress.view.activity.system.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The address book (list, add, edit, delete), choosing the address before checkout, a review for points. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {
    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one begins from the state AccountTest.fresh() sets up.
        // The tests do their own sign-up or sign-in afterwards.
        AccountTest.fresh();
    }

    static ListView list(AddressSelectionActivity book) {
        // The book's address rows; the tests read the adapter count as the number of saved
        // addresses.
        return book.findViewById(R.id.all_exists_addressed_listview);
    }

    static View row(ListView list, int i) {
        // Passing null as the recycled view asks the adapter for a newly built row, so this works
        // even where the ListView has not laid the row out. Tests call it again after a change
        // rather than keep an older view.
        return list.getAdapter().getView(i, null, list);
    }

    /** Saves the form of the add/edit screen and hands its result back to the address book. */
    static void save(AddressSelectionActivity book, Intent intent, AddOrEditAddressActivity form, int rows) {
        // This menu item is the form's save action; it is also used to check that an incomplete
        // form is refused.
        shadowOf(form).clickMenuItem(R.id.menu_add_or_edit_address);
        // The form finishes only after a save it accepts, so the book is not handed a result
        // before the save is done.
        TestServer.waitFor(form::isFinishing);
        // Robolectric does not pass the finished form's result to the book, so the test delivers
        // RESULT_OK for the same intent the book started.
        shadowOf(book).receiveResult(intent, Activity.RESULT_OK, null);
        // rows is the count expected after the save. It is 1 both after adding the first address
        // and after editing it, because an edit must not add a row.
        TestServer.waitFor(() -> list(book).getAdapter().getCount() == rows);
    }

    @Test
    public void addressBookAddsEditsAndDeletes() {
        AccountTest.start(); // the splash stores the country table the form reads
        AccountTest.signUp();
        // An empty address_id together with isViewAddressBook true opens the book for managing
        // addresses. theChosenAddressGoesToCheckout leaves out the flag to get the choosing mode.
        AddressSelectionActivity book = open(AddressSelectionActivity.class,
                new Intent(app, AddressSelectionActivity.class).putExtra("address_id", "").putExtra("isViewAddressBook", true));
        ListView list = list(book);
        // The add button being shown is taken as the sign that the empty list has loaded, so the
        // zero count is checked only after this.
        TestServer.waitFor(() -> book.findViewById(R.id.add_new_address_button).isShown());
        assertEquals(0, list.getAdapter().getCount());

        book.findViewById(R.id.add_new_address_button).performClick();
        // The started intent is used twice: once to open the form, and again in save as the
        // request the book receives a result for.
        Intent add = next(book);
        AddOrEditAddressActivity form = open(AddOrEditAddressActivity.class, add);
        // Waits until the country field is filled from the stored country table before typing into
        // the form.
        TestServer.waitFor(() -> ((TextView) form.findViewById(R.id.country_textview)).length() > 0);
        type(form, R.id.firstname_edittext, "Ann");
        type(form, R.id.lastname_edittext, "Lee");
        type(form, R.id.address_line1_edittext, "2 Side Street");
        type(form, R.id.city_edittext, "Springfield");
        type(form, R.id.zip_code_edittext, "12345");
        // With no phone number, the save must be refused with the phone tip toast, and the form
        // must stay open.
        shadowOf(form).clickMenuItem(R.id.menu_add_or_edit_address);
        assertEquals(app.getString(R.string.address_errormsg_phonenum_tips_1), toast());
        assertFalse(form.isFinishing());
        type(form, R.id.phone_number_edittext, "5550100200");
        save(book, add, form, 1);

        // Tapping a row opens the form in edit mode, which the intent marks with tag "1".
        row(list, 0).performClick();
        Intent edit = next(book);
        assertEquals("1", edit.getStringExtra("tag"));
        AddOrEditAddressActivity edited = open(AddOrEditAddressActivity.class, edit);
        type(edited, R.id.city_edittext, "Shelbyville");
        // Still 1 row after the edit, because the address is replaced rather than added.
        save(book, edit, edited, 1);
        // row builds a new view on each poll, so the new city is seen as soon as the book has
        // reloaded its data.
        TestServer.waitFor(() -> ((TextView) row(list, 0).findViewById(R.id.exists_address_textview)).getText().toString().contains("Shelbyville"));

        // The top-bar button is clicked before the row is built, and only then is that row's
        // delete icon tapped.
        book.findViewById(R.id.topbar_right_button).performClick();
        row(list, 0).findViewById(R.id.delete_address_imageview).performClick();
        TestServer.waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void theChosenAddressGoesToCheckout() {
        AccountTest.signIn("test@mail.example", "123456");
        TestServer.waitFor(() -> PrefsManager.getInstance().isLoggedIn(app));
        // Without isViewAddressBook, the screen is for choosing an address rather than managing
        // the book.
        AddressSelectionActivity choose = open(AddressSelectionActivity.class, new Intent(app, AddressSelectionActivity.class).putExtra("address_id", ""));
        ListView list = list(choose);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
        // Selects the only row; the top-bar right button then confirms the choice and finishes the
        // screen.
        row(list, 0).findViewById(R.id.selected_address_layout).performClick();
        choose.findViewById(R.id.topbar_right_button).performClick();
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        String id = shadowOf(choose).getResultIntent().getStringExtra("address_id");
        // The id returned to the caller must match the one stored under prefs_goods_address_id.
        assertEquals(id, PrefsManager.getInstance().getString(app, "prefs_goods_address_id", ""));
    }

    @Test
    public void reviewForPoints() throws Exception {
        CartTest.pay(CartTest.checkout(CartTest.addAndOpenCart()), PayPalActivity.class, "http://shop/m-flow-a-payok1.htm"); // a new shopper buys goods 104
        // The available points are read from the user-info response before any review, as the
        // baseline for the final check. call yields the callback's response as a JSON string.
        int before = new JSONObject(call(c -> UserBusinessUtil.getInstance().getUserInfo(app, userId(), c))).getJSONObject("returnInfo").getInt("avaid_point");
        MainActivity main = AccountTest.accountPage();
        RecyclerView strip = main.findViewById(R.id.review_goods_list);
        // findViewHolderForAdapterPosition returns null until the RecyclerView has laid out that
        // position, so the wait covers both the row count and the first holder.
        TestServer.waitFor(() -> AccountTest.rows(strip) > 1 && strip.findViewHolderForAdapterPosition(0) != null);
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.show_review_goods_container).performClick();
        EditGoodsForPointsActivity choice = open(EditGoodsForPointsActivity.class, next(main));
        // The photo option starts the review screen with upload_type "photo". The same intent then
        // opens that screen twice.
        choice.findViewById(R.id.photo_imageview).performClick();
        Intent intent = next(choice);
        assertEquals("photo", intent.getStringExtra("upload_type"));
        for (String subject : new String[]{"Lovely fit", "Still lovely"}) { // the second review of the goods earns nothing
            WriteReviewActivity review = open(WriteReviewActivity.class, intent);
            type(review, R.id.review_subject_edittext, subject);
            type(review, R.id.review_content_edittext, "True to size and soft.");
            review.findViewById(R.id.submit_review_button).performClick();
            // The screen finishes only after the submit has gone through, so the second review
            // starts after the first is stored.
            TestServer.waitFor(review::isFinishing);
        }
        // Both reviews are stored for the goods, even though the second earns no points.
        assertTrue(call(c -> SammyApi.getInstance().getGoodsReviews(app, userId(), "104", 1, c)).contains("Still lovely"));
        // the history's newest line is the review's, and its balance becomes the account page's S points
        RecyclerView history = open(MySPointsActivity.class, null).findViewById(R.id.my_s_points_listView);
        // Waits for at least three rows, so the holder at position 1 is bound before its note is
        // read.
        TestServer.waitFor(() -> AccountTest.rows(history) >= 3);
        assertEquals("Review of Striped Shirt Dress", ((TextView) history.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.note_textview)).getText().toString());
        // Only the first review's 20 points count. For example, a baseline of 100 must show as
        // "120" on the account page; a second award would make it "140" and the wait would not
        // succeed.
        TestServer.waitFor(() -> String.valueOf(before + 20).equals(((TextView) main.findViewById(R.id.my_s_points_textview)).getText().toString()));
    }

    @Test
    public void editingAnAddressOfAnUnlistedCountryEndsTheLoading() {
        AccountTest.start(); // the splash stores the country table the form reads
        ShippingAddress address = new ShippingAddress();
        address.setCountry("60"); // a country the shop no longer lists
        // Tag "1" opens the form in edit mode for the given address, so it looks up that address's
        // country in the stored table.
        AddOrEditAddressActivity form = open(AddOrEditAddressActivity.class,
                new Intent(app, AddOrEditAddressActivity.class).putExtra("tag", "1").putExtra("address_obj", address));
        // The loading dialog must be dismissed even when the country is missing from the table.
        // The test passes once no fragment is tagged loading_dialog.
        TestServer.waitFor(() -> form.getSupportFragmentManager().findFragmentByTag("loading_dialog") == null);
    }
}
