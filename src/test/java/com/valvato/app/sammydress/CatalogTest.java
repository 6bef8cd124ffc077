/*
 * Robolectric tests drive the catalogue screens end to end against the test server. Each test
 * builds an activity with open and waits on TestServer.waitFor until the server's goods reach an
 * adapter. It then clicks rows, spinners, filter boxes or drawer entries and checks the adapter
 * contents or the next started activity. The static helpers are shared with CommunityTest: next
 * reads the intent the last click recorded on the shadow activity, asserts its target class and
 * builds that activity from it, so a flow from home to category to goods chains without a real
 * system. Steps that post work to the main thread are mostly followed by idling the main looper so
 * queued callbacks run before the checks.
 */
package com.valvato.app.sammydress;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvato.app.sammydress.adapter.HomeStaggeredGridAdapter;
import com.valvato.app.sammydress.adapter.StaggeredGridAdapter;
import com.valvato.app.sammydress.mode.Goods;
import com.valvato.app.sammydress.view.activity.product.GoodsByCategoryIdActivity;
import com.valvato.app.sammydress.view.activity.product.GoodsDetailActivity;
import com.valvato.app.sammydress.view.activity.product.HomePromotionActivity;
import com.valvato.app.sammydress.view.activity.product.NextLevelCategoryActivity;
import com.valvato.app.sammydress.view.activity.product.SearchActivity;
import com.valvato.app.sammydress.view.activity.product.SearchResultActivity;
import com.valvato.app.sammydress.view.activity.system.MainActivity;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    /**
     * Runs after every test in this class, passed or failed, to reset TestServer's broadcasts so
     * each test starts from the same state.
     */
    @After
    public void close() throws Exception {
        TestServer.resetBroadcasts();
    }

    /**
     * Builds the activity through its create, start and resume steps with Robolectric and returns
     * the live instance; callers pass null for screens that need no extras.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * MainActivity takes no extras, so it starts from a null intent; most flows here begin from
     * it.
     */
    static MainActivity main() {
        return open(MainActivity.class, null);
    }

    /** Starts the activity the last click asked for, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
        // is consumed once; if the click started nothing this is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Comparing class names fails fast on a click that opened the wrong screen, before that
        // screen is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    static RecyclerView list(Activity a, int id) {
        // The cast assumes the id names a RecyclerView; any other view type throws
        // ClassCastException.
        return (RecyclerView) a.findViewById(id);
    }

    static void drawer(MainActivity main, int item) {
        // Feeds a fake menu item with the drawer entry's id straight to the activity's handler,
        // skipping the drawer UI, then runs what it queued on the main looper.
        main.onNavigationItemSelected(new RoboMenuItem(item));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void scrollToEnd(RecyclerView list) {
        // Scrolling to the last adapter position is how the tests make a list ask for its next
        // page; on an empty adapter the position would be -1.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // A view holder exists only for a position that has been laid out and bound, so after
        // scrolling it waits until that position has one.
        TestServer.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void clickRow(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    @Test
    public void homeFeedShowsServerGoodsThenNextPage() {
        MainActivity main = main();
        RecyclerView list = list(main, R.id.home_goods_listView);
        final HomeStaggeredGridAdapter adapter = (HomeStaggeredGridAdapter) list.getAdapter();
        // The first page holds 20 goods; a larger count after scrolling shows that a second page
        // arrived.
        TestServer.waitFor(() -> adapter.getGoods().size() == 20);
        scrollToEnd(list);
        TestServer.waitFor(() -> adapter.getGoods().size() > 20);
        // a goods tap opens its detail
        clickRow(list, adapter.getHeaderCount());
        // getHeaderCount is the adapter position of the first goods card, since the header rows
        // come before it; the detail intent is only inspected, not built.
        assertEquals(GoodsDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryOpensItsGoodsSortedAndFiltered() {
        MainActivity main = main();
        drawer(main, R.id.nav_category);
        RecyclerView sub = list(main, R.id.category_listView_second);
        // Waits for more than one row, since rows 1 and 2 are clicked below.
        TestServer.waitFor(() -> sub.getAdapter().getItemCount() > 1);
        clickRow(sub, 1); // Women > Dresses, a leaf
        // A leaf category starts the goods list directly, unlike row 2 below, which starts the
        // next-level list.
        GoodsByCategoryIdActivity goods = next(main, GoodsByCategoryIdActivity.class);
        final StaggeredGridAdapter adapter = (StaggeredGridAdapter) list(goods, R.id.category_show_goods_ListView).getAdapter();
        TestServer.waitFor(() -> adapter.getGoodsList().size() > 2);
        // The unfiltered total is kept so the sort can be checked to keep the count and free
        // shipping to shrink it.
        int all = adapter.getGoodsList().size();
        // Every goods shown belongs to category 11, the one clicked.
        for (Goods g : adapter.getGoodsList()) assertEquals("11", g.getCatId());

        ((android.widget.Spinner) goods.findViewById(R.id.filter_sort_by)).setSelection(2); // price low to high
        // The spinner's selection is delivered through the main looper, so it is idled before
        // waiting on the reload.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Waiting on the count and the order together means the same goods came back reordered,
        // not a partial list.
        TestServer.waitFor(() -> adapter.getGoodsList().size() == all && ascending(adapter));
        goods.findViewById(R.id.filter_free_shipping).performClick();
        // The free shipping filter must drop some goods yet keep the price sort chosen above.
        TestServer.waitFor(() -> adapter.getGoodsList().size() < all && ascending(adapter));
        // The total label is result_total formatted with the filtered count, so it must match the
        // adapter size.
        assertEquals(goods.getString(R.string.result_total, adapter.getGoodsList().size()),
                ((TextView) goods.findViewById(R.id.show_result_total)).getText().toString());

        clickRow(sub, 2); // Women > Tops, which has Blouses below it
        // The second click is on the main activity's list again, so next reads main's shadow, not
        // the goods screen's.
        NextLevelCategoryActivity tops = next(main, NextLevelCategoryActivity.class);
        clickRow(list(tops, R.id.category_listView_next), 1);
        StaggeredGridAdapter blouses = (StaggeredGridAdapter) list(next(tops, GoodsByCategoryIdActivity.class), R.id.category_show_goods_ListView).getAdapter();
        // Blouses holds a single goods, of category 121.
        TestServer.waitFor(() -> blouses.getGoodsList().size() == 1);
        assertEquals("121", blouses.getGoodsList().get(0).getCatId());
    }

    static boolean ascending(StaggeredGridAdapter adapter) {
        // Parses each shop price as a double and compares neighbours, so "9.5" before "10" counts
        // as ascending where string order would not; an empty or one-item list is ascending.
        for (int i = 1; i < adapter.getGoodsList().size(); i++)
            if (Double.parseDouble(adapter.getGoodsList().get(i - 1).getShopPrice()) > Double.parseDouble(adapter.getGoodsList().get(i).getShopPrice()))
                return false;
        return true;
    }

    static HomePromotionActivity freeShipping() {
        // Opens the home screen, waits for any goods, taps the first promotion tile on row 2 of
        // the home list and returns the promotion screen that tap started.
        MainActivity main = main();
        RecyclerView list = list(main, R.id.home_goods_listView);
        TestServer.waitFor(() -> ((HomeStaggeredGridAdapter) list.getAdapter()).getGoods().size() > 0);
        row(list, 2).findViewById(R.id.ripple_promotion_one).performClick();
        return next(main, HomePromotionActivity.class);
    }

    @Test
    public void freeShippingTileListsPromotionGoods() {
        HomePromotionActivity promo = freeShipping();
        StaggeredGridAdapter adapter = (StaggeredGridAdapter) list(promo, R.id.show_promotion_listView).getAdapter();
        TestServer.waitFor(() -> adapter.getGoodsList().size() > 0);
        // The title comes from the tile that was tapped.
        assertEquals("Free Shipping", promo.getToolbar().getTitle().toString());
        // "On sale" reloads page 1 with the flag: only the 4 goods that are both, not 12 more
        promo.findViewById(R.id.filter_on_sale).performClick();
        // Exactly 4 means the filtered first page replaced the list instead of being appended to
        // it.
        TestServer.waitFor(() -> adapter.getGoodsList().size() == 4);
    }

    @Test
    public void promotionDrawerFiltersByCategoryAndAttribute() {
        HomePromotionActivity promo = freeShipping();
        StaggeredGridAdapter adapter = (StaggeredGridAdapter) list(promo, R.id.show_promotion_listView).getAdapter();
        ExpandableListView drawer = (ExpandableListView) promo.findViewById(R.id.filter_right_drawer);
        // Starts from 12 promotion goods and a drawer of four filter groups, both loaded from the
        // server.
        TestServer.waitFor(() -> adapter.getGoodsList().size() == 12 && drawer.getExpandableListAdapter().getGroupCount() == 4);
        // tick matches the start of the label because the text carries a count that changes as
        // filters apply.
        tick(drawer, 0, "Dresses");
        TestServer.waitFor(() -> goodsIds(adapter).equals(new TreeSet<>(Arrays.asList("101", "102", "103", "106"))));
        // The label now reads Dresses (4), the count of dresses among the promotion goods.
        assertTrue(box(drawer, 0, "Dresses (4)").isChecked());
        tick(drawer, 1, "Red"); // group 1 is Color, its counts now those of the dresses
        // Category and color combine: only 101 and 102 are both dresses and red.
        TestServer.waitFor(() -> goodsIds(adapter).equals(new TreeSet<>(Arrays.asList("101", "102"))));
        assertTrue(box(drawer, 1, "Red (2)").isChecked());
        // Ticking each box again clears its filter; with both cleared, the full 12 return.
        tick(drawer, 0, "Dresses");
        tick(drawer, 1, "Red");
        TestServer.waitFor(() -> adapter.getGoodsList().size() == 12);
    }

    static Set<String> goodsIds(StaggeredGridAdapter adapter) {
        // A sorted set compares ids regardless of list order, though it hides duplicates.
        Set<String> ids = new TreeSet<>();
        for (Goods g : adapter.getGoodsList()) ids.add(g.getGoodsId());
        return ids;
    }

    /** The drawn check box of the drawer child whose text starts with the label. */
    static CheckBox box(ExpandableListView drawer, int group, String label) {
        ExpandableListAdapter filters = drawer.getExpandableListAdapter();
        for (int c = 0; c < filters.getChildrenCount(group); c++) {
            // Asks the adapter for a new child view, with no recycled view, so the box reflects
            // the adapter's current state.
            CheckBox box = (CheckBox) filters.getChildView(group, c, false, null, drawer).findViewById(R.id.expandable_item_title);
            if (box.getText().toString().startsWith(label)) return box;
        }
        // A missing label fails the test, naming the group, instead of returning null.
        throw new AssertionError(label + " not in drawer group " + group);
    }

    static void tick(ExpandableListView drawer, int group, String label) {
        box(drawer, group, label).performClick();
        // Idles the looper so whatever the click queued on the main thread runs before the caller
        // waits.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void searchWithResultsWithNoneAndHistoryKept() {
        MainActivity main = main();
        // The toolbar search item must start SearchActivity.
        shadowOf(main).clickMenuItem(R.id.action_search);
        SearchActivity search = next(main, SearchActivity.class);
        EditText word = (EditText) search.findViewById(R.id.main_toolbar_search_et);
        word.setText("dress");
        // The search is sent only after the suggestion popup shows, so the suggestions have
        // arrived first.
        TestServer.waitFor(() -> search.findViewById(R.id.popup_tips_container).getVisibility() == View.VISIBLE);
        // The IME search action on the field starts the result screen.
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchResultActivity result = next(search, SearchResultActivity.class);
        StaggeredGridAdapter adapter = (StaggeredGridAdapter) list(result, R.id.search_goods_listView).getAdapter();
        TestServer.waitFor(() -> adapter.getGoodsList().size() > 0);

        // The same search screen is reused for a word with no matches.
        word.setText("zzqx");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchResultActivity none = next(search, SearchResultActivity.class);
        TestServer.waitFor(() -> none.findViewById(R.id.search_no_data_container).getVisibility() == View.VISIBLE);
        // The empty-result message names the searched word.
        assertTrue(((TextView) none.findViewById(R.id.no_searched_result_tv)).getText().toString().contains("zzqx"));

        // A fresh search screen lists history newest first: two words were searched, zzqx last.
        SearchActivity again = open(SearchActivity.class, null);
        ListView history = (ListView) again.findViewById(R.id.search_history_listView);
        TestServer.waitFor(() -> history.getAdapter().getCount() == 2);
        assertEquals("zzqx", ((TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.popup_key_word)).getText().toString());
    }

    @Test
    public void suggestionsAskForTheWholeWordWithAnAmpersand() {
        SearchActivity search = open(SearchActivity.class, null);
        EditText word = (EditText) search.findViewById(R.id.main_toolbar_search_et);
        word.setText("dress");
        // A plain word first brings the suggestions up, so their hiding below is a change.
        TestServer.waitFor(() -> search.findViewById(R.id.popup_tips_container).getVisibility() == View.VISIBLE);
        // no name holds "dress&x", so the suggestions give way to the history
        word.setText("dress&x");
        // GONE can only follow if the lookup used all of dress&x; a lookup for dress alone would
        // still find names.
        TestServer.waitFor(() -> search.findViewById(R.id.popup_tips_container).getVisibility() == View.GONE);
    }

    @Test
    public void recentlyViewedListsAViewedGoods() {
        MainActivity main = main();
        RecyclerView list = list(main, R.id.home_goods_listView);
        HomeStaggeredGridAdapter home = (HomeStaggeredGridAdapter) list.getAdapter();
        TestServer.waitFor(() -> home.getGoods().size() > 0);
        // The first card's goods id is kept to find it in the recently viewed list.
        String goodsId = home.getGoods().get(0).getGoodsId();
        clickRow(list, home.getHeaderCount());
        // The detail screen is built, not only started, before the drawer opens recently viewed.
        next(main, GoodsDetailActivity.class);
        drawer(main, R.id.nav_recently);
        StaggeredGridAdapter recent = (StaggeredGridAdapter) list(main, R.id.show_recently_view_listView).getAdapter();
        TestServer.waitFor(() -> recent.getGoodsList().size() > 0);
        // The viewed goods comes first in the list.
        assertEquals(goodsId, recent.getGoodsList().get(0).getGoodsId());
    }

    @Test
    public void hardwareEnterSearchesOnce() {
        SearchActivity search = open(SearchActivity.class, null);
        EditText word = (EditText) search.findViewById(R.id.main_toolbar_search_et);
        word.setText("dress");
        // A hardware Enter sends a down and then an up event, and both reach the field.
        word.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        word.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        assertEquals(SearchResultActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        // The queue holds no second started activity, so the two key events started one search,
        // not two.
        assertEquals(null, shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void clearingSearchFiltersReloadsWithoutDuplicates() {
        // SEARCH_KEYWORD carries the word the result screen searches for, as the search screen
        // would pass it.
        Intent intent = new Intent().putExtra("SEARCH_KEYWORD", "dress");
        SearchResultActivity result = open(SearchResultActivity.class, intent);
        StaggeredGridAdapter adapter = (StaggeredGridAdapter) list(result, R.id.search_goods_listView).getAdapter();
        TestServer.waitFor(() -> adapter.getGoodsList().size() > 0);
        Set<String> ids = goodsIds(adapter);
        int shown = adapter.getGoodsList().size();
        result.findViewById(R.id.filter_clear_btn).performClick(); // the sort is still the first one
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The reload is over once the loading_dialog fragment is gone.
        TestServer.waitFor(() -> result.getSupportFragmentManager().findFragmentByTag("loading_dialog") == null);
        // The same count and ids show the reload replaced the list rather than adding the page to
        // it again.
        assertEquals(shown, adapter.getGoodsList().size());
        assertEquals(ids, goodsIds(adapter));
    }

    @Test
    public void searchDrawerFiltersByAttribute() {
        SearchResultActivity result = open(SearchResultActivity.class, new Intent().putExtra("SEARCH_KEYWORD", "dress"));
        StaggeredGridAdapter adapter = (StaggeredGridAdapter) list(result, R.id.search_goods_listView).getAdapter();
        ExpandableListView drawer = (ExpandableListView) result.findViewById(R.id.filter_right_drawer);
        // The word dress gives 6 results and a drawer of four groups.
        TestServer.waitFor(() -> adapter.getGoodsList().size() == 6 && drawer.getExpandableListAdapter().getGroupCount() == 4);
        tick(drawer, 1, "Red"); // group 0 is Price, 1 Color
        // Only 101 and 102 are red among the 6.
        TestServer.waitFor(() -> goodsIds(adapter).equals(new TreeSet<>(Arrays.asList("101", "102"))));
        assertTrue(box(drawer, 1, "Red (2)").isChecked());
    }

    @Test
    public void categoryCardWithoutGoodsImgSizeIsSquare() {
        GoodsByCategoryIdActivity goods = open(GoodsByCategoryIdActivity.class,
                new Intent().putExtra("CATEGORY_ID", 11).putExtra("CATEGORY_NAME", "Dresses"));
        RecyclerView list = list(goods, R.id.category_show_goods_ListView);
        StaggeredGridAdapter adapter = (StaggeredGridAdapter) list.getAdapter();
        TestServer.waitFor(() -> adapter.getGoodsList().size() > 0);
        View card = row(list, 0);
        // The size JSON names only original_img, with no goods_img entry, and the card is then
        // rebound with it.
        adapter.getGoodsList().get(0).setImageSizeJsonobjectStr("{\"original_img\":\"400x600\"}");
        adapter.onBindViewHolder(list.getChildViewHolder(card), 0);
        View photo = card.findViewById(R.id.goods_photo);
        // With no goods_img size, the photo is laid out square.
        assertEquals(photo.getLayoutParams().width, photo.getLayoutParams().height);
    }

    @Test
    public void homeCardReboundWithoutDiscountHidesSaveBadge() {
        RecyclerView list = list(main(), R.id.home_goods_listView);
        HomeStaggeredGridAdapter home = (HomeStaggeredGridAdapter) list.getAdapter();
        TestServer.waitFor(() -> home.getGoods().size() > 0);
        // The first goods card sits after the header rows.
        int first = home.getHeaderCount();
        View card = row(list, first);
        // Before the change, the first goods shows its save badge.
        assertEquals(View.VISIBLE, card.findViewById(R.id.goods_save_price_layout).getVisibility());
        // the card now shows goods with no discount value and no goods_img size
        home.getGoods().get(0).setPromoteZhekou("");
        // The card is rebound in place, so the recycled view must reset the badge itself.
        home.getGoods().get(0).setImageSizeJsonobjectStr("{\"original_img\":\"400x600\"}");
        home.onBindViewHolder(list.getChildViewHolder(card), first);
        assertEquals(View.GONE, card.findViewById(R.id.goods_save_price_layout).getVisibility());
    }
}
