/*
 * Tests the news section reached through the launcher's "News and social" entry. That entry shows
 * a tab host with four tabs whose pages are child fragments, each with its own RecyclerView.
 * openNews selects the entry and asserts that the content fragment is a NewsTabFragment. list()
 * then polls the child fragments until a page of the wanted class has a laid-out list with rows.
 * Tests that change server rows put them back at the end.
 */
package com.melvovio.app.modules.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dabpumps.d_events.R;
import com.google.android.material.tabs.TabLayout;
import com.melvovio.app.AppTest;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.LocalizedText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/** News: the launcher's tabs per source, the news list from getNews/complete, its detail and a tweet's link. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends AppTest {

    /**
     * The launcher itself hosts the tab fragment, so it is returned as the host activity for the
     * helpers below.
     */
    private TCActivity openNews() throws InterruptedException {
        BaseLauncher launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        AdapterView<?> menu = launcher.getNavigationMenu();
        for (int i = 0; i < menu.getCount(); i++)
            if ("News and social".equals(String.valueOf(menu.getItemAtPosition(i)))) menu.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
        assertTrue(launcher.getContentFragment() instanceof NewsTabFragment);
        return launcher;
    }

    /** The list of the tab page of the given class, once it shows rows. */
    private static RecyclerView list(TCActivity host, Class<?> page) throws InterruptedException {
        // A one-element array lets the lambda assign the result, because captured locals must be
        // effectively final.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment f : host.getContentFragment().getChildFragmentManager().getFragments())
                if (page.isInstance(f) && f.getView() != null) list[0] = f.getView().findViewById(R.id.rv_data);
            if (list[0] == null || list[0].getAdapter() == null) return false;
            // Robolectric runs no layout pass here on its own, so the list is measured and laid
            // out at 480 by 800 to create child views. The plain numbers carry no mode bits, so
            // they act as UNSPECIFIED measure specs.
            list[0].measure(480, 800);
            list[0].layout(0, 0, 480, 800);
            return list[0].getChildCount() > 0;
        });
        return list[0];
    }

    private static String title(RecyclerView list, int position) {
        // Reads the child view at that index, which matches the adapter position only while the
        // list is scrolled to the top.
        return ((TextView) list.getChildAt(position).findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void newsShowsATabPerSourceAndTheNewsByDateAndRefreshReloads() throws Exception {
        TCActivity host = openNews();
        RecyclerView list = list(host, NewsListFragment.class);
        TabLayout tabs = host.findViewById(R.id.viewTab);
        // Tabs 1 and 3 show their labels through custom TextViews holding localized strings.
        assertEquals(4, tabs.getTabCount());
        assertEquals(LocalizedText.getLocalized("news_label_twitter"), ((TextView) tabs.getTabAt(1).getCustomView()).getText());
        assertEquals(LocalizedText.getLocalized("news_label_instagram"), ((TextView) tabs.getTabAt(3).getCustomView()).getText());
        // Three seeded news rows; the first two titles fix the expected order.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Keynote moved to hall B", title(list, 0));
        assertEquals("Doors open at nine", title(list, 1));

        // The added row must come out at position 0 after the reload.
        server.upsert("newsfeed", new JSONObject().put("id", "9104").put("type", "news").put("title", "Lunch is served")
                .put("content", "In the foyer").put("date", "2026-12-10 12:00:00"));
        // The private mListener field is read by reflection so the test can fire the same callback
        // a pull-to-refresh gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) listener.get(host.findViewById(R.id.swipeRefreshLayout));
        // the page loads when its view is made and again on resume: the second first load may answer after the pull, so pull until the new list shows
        int[] polls = {0};
        waitFor(() -> {
            // Pulls on the first poll and on every 25th after it (polls 0, 25, 50...), so a late
            // answer from an earlier load cannot leave the three-row list in place.
            if (polls[0]++ % 25 == 0) refresh.onRefresh();
            return list.getAdapter().getItemCount() == 4;
        });
        // A new layout pass makes child 0 show the reloaded adapter contents.
        list.layout(0, 0, 480, 800);
        assertEquals("Lunch is served", title(list, 0));
        // Removes the added row so the other tests see only the seeded feed.
        server.rows("newsfeed").removeIf(row -> "9104".equals(row.optString("id")));
    }

    @Test
    public void tappingANewsItemOpensItsDetailWithTextAndImage() throws Exception {
        TCActivity host = openNews();
        RecyclerView list = list(host, NewsListFragment.class);
        for (int i = 0; i < list.getChildCount(); i++)
            if ("Doors open at nine".equals(title(list, i))) list.getChildAt(i).performClick();
        TCActivity detail = Robolectric.buildActivity(TCActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(detail.getContentFragment() instanceof NewsDetailFragment);
        assertEquals("Doors open at nine", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Registration opens at 9:00 in the main hall.", ((TextView) detail.findViewById(R.id.tvDesc)).getText().toString().trim());
        // The image's URL is kept as the view's tag, so the test can check it without loading the
        // picture.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ivPicture).getVisibility());
        assertEquals("http://127.0.0.1/images/doors.jpg", detail.findViewById(R.id.ivPicture).getTag());
    }

    @Test
    public void tappingATweetOpensItsLink() throws Exception {
        TCActivity host = openNews();
        RecyclerView tweets = list(host, NewsFragment.class);
        // The first tweet row; clicking it must start an ACTION_VIEW intent for the status link.
        tweets.getChildAt(0).performClick();
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://twitter.com/melvovioexpo/status/1866000000000000001", browser.getDataString());
    }

    @Test
    public void theFacebookTabShowsItsPagesLink() throws Exception {
        TCActivity host = openNews();
        // Waits for the first tab's rows so the tab host is ready before switching tabs.
        list(host, NewsListFragment.class);
        ((TabLayout) host.findViewById(R.id.viewTab)).getTabAt(2).select();
        View[] page = new View[1];
        waitFor(() -> {
            for (Fragment f : host.getContentFragment().getChildFragmentManager().getFragments())
                if (f instanceof NewsDetailFragment && f.getArguments().getInt("type") == 2) page[0] = f.getView();
            return page[0] != null;
        });
        assertEquals("https://www.facebook.com/melvovio", ((TextView) page[0].findViewById(R.id.tvDesc)).getText().toString());
    }

    @Test
    public void aNewsDetailWithoutItsIdCloses() throws Exception {
        BaseLauncher launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        // An empty intent carries no news id, so the detail screen must finish itself right after
        // setup.
        Navigator.open(launcher, new Intent(), NewsDetailFragment.class, "News");
        TCActivity detail = Robolectric.buildActivity(TCActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aSourceWithoutNewsShowsTheEmptyMessage() throws Exception {
        // Copies the rows before removing any, so the finally block can restore the full feed
        // whatever the outcome.
        java.util.List<JSONObject> news = new java.util.ArrayList<>(server.rows("newsfeed"));
        // Only rows of type news are dropped, so the other sources keep their rows and only the
        // news list goes empty.
        server.rows("newsfeed").removeIf(row -> "news".equals(row.optString("type")));
        try {
            TCActivity host = openNews();
            View[] page = new View[1];
            waitFor(() -> {
                for (Fragment f : host.getContentFragment().getChildFragmentManager().getFragments())
                    if (f instanceof NewsListFragment) page[0] = f.getView();
                // The empty-state container turns visible once the load has answered with no rows.
                return page[0] != null && page[0].findViewById(R.id.ll_empty_view).getVisibility() == View.VISIBLE;
            });
            assertEquals(LocalizedText.getLocalized("ask_a_question_label_content_unavailable"),
                    ((TextView) page[0].findViewById(R.id.tv_message)).getText().toString());
        } finally {
            server.rows("newsfeed").clear();
            server.rows("newsfeed").addAll(news);
        }
    }
}
