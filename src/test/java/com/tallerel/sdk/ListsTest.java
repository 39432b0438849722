/*
 * Builds a paged list through RecyclerViewHelper, with Screen serving as both presenter and view.
 * It checks page requests, the error view and its retry, the end-of-list footer, pull-to-refresh
 * and item clicks. Pages count from 1, and the next page is asked for only once a layout pass
 * reaches the last row. The second test has StatusViewHelper put a single status view in its
 * host's slot in the parent and later restore the host.
 */
package com.tallerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallerel.framework.base.BaseRecyclerAdapter;
import com.tallerel.sdk.common.base.ListPresenter;
import com.tallerel.sdk.common.helper.RecyclerViewHelper;
import com.tallerel.sdk.common.helper.StatusViewHelper;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListsTest extends SdkTest {

    /** A list screen's presenter and view, as a caller writes them. */
    static class Screen implements ListPresenter, ListPresenter.ListView<String> {
        /**
         * Every index passed to loadPage, in order, so a retry shows up as a repeated number.
         */
        final List<Integer> pages = new ArrayList<>();
        int refreshes;
        String clicked;

        public void refresh() {
            refreshes++;
        }

        public void loadPage(int pageIndex) {
            pages.add(pageIndex);
        }

        public void onItemClick(int position, String item) {
            clicked = position + ":" + item;
        }
    }

    /**
     * Rows are fixed at 40 px high, so in the 800 px layout below every row of these short lists
     * fits and the last row gets laid out.
     */
    static class Adapter extends BaseRecyclerAdapter<String> {
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        protected void bindItem(RecyclerView.ViewHolder holder, int position, String item) {
            ((TextView) holder.itemView).setText(item);
        }
    }

    /**
     * A detached view tree is never laid out by itself. Measuring and laying out at exactly 480 x
     * 800 makes the RecyclerView create its child rows, which both getChildAt and the next-page
     * trigger depend on.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pagedListLoadsPagesRefreshesClicksAndRetries() {
        View root = LayoutInflater.from(activity).inflate(RecyclerViewHelper.getDefaultLayoutId(), null);
        RecyclerView list = root.findViewById(R.id.recycler_view);
        SwipeRefreshLayout refresh = root.findViewById(R.id.refresh_layout);
        Screen screen = new Screen();
        RecyclerViewHelper<String> helper = RecyclerViewHelper.create(activity, screen, screen, list)
                .setupLayout(RecyclerViewHelper.createLayoutManager(true), null)
                .setRefreshLayout(refresh).setAdapter(new Adapter(), true, true).loadFirstPageIfEmpty();
        // The adapter starts empty, so loadFirstPageIfEmpty asks for page 1.
        assertEquals(Arrays.asList(1), screen.pages);

        helper.handlePageError(1);
        assertEquals(View.GONE, list.getVisibility());
        // The error view sits just before the list inside the refresh layout. Clicking it asks for
        // the same page again.
        View error = refresh.getChildAt(refresh.indexOfChild(list) - 1);
        error.performClick();
        assertEquals(Arrays.asList(1, 1), screen.pages);

        // False here means more pages remain. After layout, three 40 px rows leave the last row
        // visible, so page 2 is requested.
        helper.setData(Arrays.asList("a", "b", "c"), false);
        assertEquals(View.VISIBLE, list.getVisibility());
        layout(root);
        assertEquals(Arrays.asList(1, 1, 2), screen.pages);
        list.getChildAt(1).performClick();
        assertEquals("1:b", screen.clicked);

        helper.appendData(Arrays.asList("d"), true);
        layout(root);
        // Four items plus the footer row, which reads no_more. Passing true means no page 3 is
        // requested.
        assertEquals(4 + 1, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.no_more), ((TextView) list.getChildAt(4)).getText().toString());
        assertEquals(Arrays.asList(1, 1, 2), screen.pages);

        // The refresh listener is a private SwipeRefreshLayout field. Calling it reaches
        // Screen.refresh, not loadPage.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        assertEquals(1, screen.refreshes);

        // A second helper on the same list with both adapter flags false. The row after its single
        // item carries no text, unlike the no_more footer above.
        RecyclerViewHelper.create(activity, screen, screen, list).setAdapter(new Adapter(), false, false)
                .setData(Arrays.asList("a"), false);
        layout(root);
        assertEquals("", ((TextView) list.getChildAt(1)).getText().toString());
    }

    @Test
    public void statusViewsTakeTheHostsPlaceUntilCleared() {
        LinearLayout parent = new LinearLayout(activity);
        View host = new View(activity);
        // The host is the second child, so the status view is expected at index 1.
        parent.addView(new View(activity));
        parent.addView(host);
        StatusViewHelper status = new StatusViewHelper(host);

        status.showLoading();
        assertEquals(activity.getString(R.string.loading), statusText(parent));
        status.showLoadingText("wait");
        // Two show calls still give three children: one status view takes the host's slot, and the
        // host is only hidden.
        assertEquals(3, parent.getChildCount());
        assertEquals("wait", statusText(parent));
        assertEquals(View.GONE, host.getVisibility());

        boolean[] tapped = new boolean[1];
        status.showErrorText("oops", v -> tapped[0] = true);
        assertEquals("oops", statusText(parent));
        parent.getChildAt(1).performClick();
        assertTrue(tapped[0]);
        // With null, the default load_error text is shown.
        status.showError(null);
        assertEquals(activity.getString(R.string.load_error), statusText(parent));

        // clear removes the status view and puts the visible host back at index 1.
        status.clear();
        assertEquals(2, parent.getChildCount());
        assertSame(host, parent.getChildAt(1));
        assertEquals(View.VISIBLE, host.getVisibility());
    }

    /**
     * Reads the status text from the host's former index.
     */
    private static String statusText(ViewGroup parent) {
        return ((TextView) parent.getChildAt(1).findViewById(R.id.status_text)).getText().toString();
    }
}
