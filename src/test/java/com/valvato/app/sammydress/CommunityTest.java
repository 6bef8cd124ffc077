/*
 * Robolectric tests cover the community feed and its paging, the my-posts page, and the buyer-show
 * screen with its likes, reusing CatalogTest's helpers to open activities, follow started intents
 * and scroll or click list rows. Some tests reach the community screen from the home page's third
 * promotion tile; others build it directly. A guest's like tap or move to my posts starts
 * LoginActivity. Signing in goes through DetailTest.signIn, or the login form, before the action
 * is retried. Results for screens started for a result are handed back through the shadow's
 * receiveResult.
 */
package com.valvato.app.sammydress;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvato.app.sammydress.adapter.PostsStaggeredGridAdapter;
import com.valvato.app.sammydress.mode.GoodsReviews;
import com.valvato.app.sammydress.view.activity.account.LoginActivity;
import com.valvato.app.sammydress.view.activity.community.CommunityActivity;
import com.valvato.app.sammydress.view.activity.community.CommunityBuyerShowActivity;
import com.valvato.app.sammydress.view.activity.system.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.valvato.app.sammydress.CatalogTest.clickRow;
import static com.valvato.app.sammydress.CatalogTest.list;
import static com.valvato.app.sammydress.CatalogTest.next;
import static com.valvato.app.sammydress.CatalogTest.row;
import static com.valvato.app.sammydress.CatalogTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    @After
    public void close() throws Exception {
        // Resets TestServer's broadcasts after every test, as CatalogTest does.
        TestServer.resetBroadcasts();
    }


    static CommunityActivity community() {
        MainActivity main = CatalogTest.main();
        RecyclerView home = list(main, R.id.home_goods_listView);
        // Waits for more than three rows so row 2 is there to bind; its third tile starts the
        // community screen.
        TestServer.waitFor(() -> home.getAdapter().getItemCount() > 3);
        row(home, 2).findViewById(R.id.ripple_promotion_three).performClick();
        return next(main, CommunityActivity.class);
    }

    @Test
    public void feedsPageAndMyPostsAsksAGuestToSignIn() {
        CommunityActivity community = community();
        RecyclerView posts = list(community, R.id.all_post_listView);
        PostsStaggeredGridAdapter adapter = (PostsStaggeredGridAdapter) posts.getAdapter();
        TestServer.waitFor(() -> adapter.getPosts().size() > 0);
        // The first page's size is kept; the empty next page must leave it unchanged.
        int first = adapter.getPosts().size();
        scrollToEnd(posts); // asks the next page, which the server has empty
        // No change is expected, so there is no condition to wait on; the test waits a fixed
        // second for any reply to be applied.
        long settled = System.currentTimeMillis() + 1000;
        TestServer.waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(first, adapter.getPosts().size());

        ViewPager pager = (ViewPager) community.findViewById(R.id.community_viewPager);
        // Page 1, my posts, needs a signed-in user, so a guest is sent to LoginActivity for a
        // result.
        pager.setCurrentItem(1);
        Intent login = shadowOf(community).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Cancelling the sign-in sends the pager back to page 0.
        shadowOf(community).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void feedFooterLoadsMoreUntilAnEmptyPageEndsIt() {
        CommunityActivity community = CatalogTest.open(CommunityActivity.class, null);
        RecyclerView posts = list(community, R.id.all_post_listView);
        PostsStaggeredGridAdapter adapter = (PostsStaggeredGridAdapter) posts.getAdapter();
        TestServer.waitFor(() -> adapter.getPosts().size() > 0);
        // The footer row sits right after the last post, at the position equal to the post count.
        int footer = adapter.getPosts().size();
        assertEquals(View.VISIBLE, row(posts, footer).findViewById(R.id.footer_indicator_container).getVisibility());
        scrollToEnd(posts); // asks the next page, which the server has empty
        // The empty page hides the footer's indicator, ending further loads.
        TestServer.waitFor(() -> row(posts, footer).findViewById(R.id.footer_indicator_container).getVisibility() == View.GONE);
    }

    /** A guest's tap on like asks for the sign-in; signed in, the tap is made again and its reply handled. */
    static void likeAfterSigningIn(CommunityBuyerShowActivity show) throws Exception {
        // The first tap, made as a guest, starts LoginActivity instead of liking.
        show.findViewById(R.id.liked_container).performClick();
        DetailTest.signIn(next(show, LoginActivity.class));
        show.findViewById(R.id.liked_container).performClick();
        // Advances the main looper's clock by two seconds so delayed work from the tap runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void likeAndUnlikeAfterSigningInShowInTheList() throws Exception {
        // opened as the home page's third tile opens it
        CommunityActivity community = CatalogTest.open(CommunityActivity.class, null);
        RecyclerView posts = list(community, R.id.all_post_listView);
        PostsStaggeredGridAdapter adapter = (PostsStaggeredGridAdapter) posts.getAdapter();
        TestServer.waitFor(() -> adapter.getPosts().size() > 0);
        clickRow(posts, 0);
        CommunityBuyerShowActivity show = next(community, CommunityBuyerShowActivity.class);
        TextView likes = (TextView) show.findViewById(R.id.posts_liked_num_tv);
        // The count before liking: a like adds one, and unliking returns to it.
        int before = Integer.parseInt(likes.getText().toString());

        likeAfterSigningIn(show);
        TestServer.waitFor(() -> likes.getText().toString().equals(String.valueOf(before + 1)));
        // The like also reaches the post held by the feed's adapter, not only the detail screen.
        TestServer.waitFor(() -> adapter.getPosts().get(0).getReviewLikeNum().equals(String.valueOf(before + 1)));

        // back to the feed and the same post again: it knows it is liked, so a tap unlikes
        show.finish();
        // The detail screen is finished before the same post is opened again from the feed.
        clickRow(posts, 0);
        CommunityBuyerShowActivity again = next(community, CommunityBuyerShowActivity.class);
        // Already signed in, one tap now removes the like.
        again.findViewById(R.id.liked_container).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestServer.waitFor(() -> ((TextView) again.findViewById(R.id.posts_liked_num_tv)).getText().toString().equals(String.valueOf(before)));
        TestServer.waitFor(() -> adapter.getPosts().get(0).getReviewLikeNum().equals(String.valueOf(before)));
    }

    @Test
    public void signingOutReloadsTheFeedForTheGuest() throws Exception {
        CommunityActivity community = CatalogTest.open(CommunityActivity.class, null);
        RecyclerView posts = list(community, R.id.all_post_listView);
        PostsStaggeredGridAdapter adapter = (PostsStaggeredGridAdapter) posts.getAdapter();
        TestServer.waitFor(() -> adapter.getPosts().size() > 0);
        clickRow(posts, 0);
        CommunityBuyerShowActivity show = next(community, CommunityBuyerShowActivity.class);
        likeAfterSigningIn(show);
        // isLike is 1 once the signed-in user has liked the post.
        TestServer.waitFor(() -> "1".equals(adapter.getPosts().get(0).getIsLike()));
        show.finish();

        // the guest has liked nothing: the feed is the guest's first page again
        ((SammydressApplication) community.getApplication()).signOut(community);
        // After signing out, the feed reloads and the post shows as not liked.
        TestServer.waitFor(() -> "0".equals(adapter.getPosts().get(0).getIsLike()));
    }

    @Test
    public void myPostsListsTheSignedInUsersPosts() {
        CommunityActivity community = CatalogTest.open(CommunityActivity.class, null);
        ViewPager pager = (ViewPager) community.findViewById(R.id.community_viewPager);
        pager.setCurrentItem(1);
        Intent intent = shadowOf(community).getNextStartedActivityForResult().intent;
        // The login screen is built from the intent the pager started, so its result answers that
        // request.
        LoginActivity login = CatalogTest.open(LoginActivity.class, intent);
        ((EditText) login.findViewById(R.id.email_edittext)).setText("test@mail.example"); // the seed user, who wrote a review
        ((EditText) login.findViewById(R.id.password_edittext)).setText("123456");
        login.findViewById(R.id.sign_in_button).performClick();
        // The login activity finishing marks the sign-in as done.
        TestServer.waitFor(login::isFinishing);
        // The login's result code is delivered to the community screen by hand, as the system
        // would.
        shadowOf(community).receiveResult(intent, shadowOf(login).getResultCode(), null);
        // With a user signed in, page 1 now stays open.
        pager.setCurrentItem(1);
        PostsStaggeredGridAdapter mine = (PostsStaggeredGridAdapter) list(community, R.id.my_post_listView).getAdapter();
        TestServer.waitFor(() -> mine.getPosts().size() > 0);
        // The seed user's review appears last in the list.
        assertEquals("Comfy sneakers", mine.getPosts().get(mine.getPosts().size() - 1).getSubject());
        // No second sign-in was asked for.
        assertEquals(null, shadowOf(community).getNextStartedActivityForResult());
    }

    @Test
    public void goodsReviewShowsItsLikeCountNotItsReplyCount() {
        // as the goods reviews list opens a review: 0 replies, 3 likes
        String avatar = System.getProperty("sammydress.server") + "images/avatar/anna.jpg";
        // The avatar URL is built on the test server's address, read from the sammydress.server
        // system property.
        GoodsReviews review = new GoodsReviews("Lovely summer dress", "The print is bright.", "1500000000", "101", "1", 5, "0", "0", "3",
                "[]", "{}", "{\"author\":\"Anna\",\"avatar\":\"" + avatar + "\"}", "{}");
        CommunityBuyerShowActivity show = CatalogTest.open(CommunityBuyerShowActivity.class, new Intent().putExtra("current_reviews", review));
        // The like count shown must be 3, not the reply count of 0.
        assertEquals("3", ((TextView) show.findViewById(R.id.posts_liked_num_tv)).getText().toString());
    }
}
