/*
 * Robolectric tests for the base screens, each driven through a small subclass declared here. They
 * cover the title-bar frame, a server-backed list (clicks, deletion, drag reordering, errors,
 * empty results), a paged list with load-more and retry, a local list, an info screen, a tab
 * pager, bottom navigation, a drawer, a preference screen and fragments inside a host. Helpers run
 * the main looper, build successful DataResult objects, make numbered names and search view trees.
 * Static fields such as NamesActivity.answer decide what the next data request returns, so they
 * are set before an activity is built or refreshed.
 */
package com.ba.baselibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ba.baselibrary.R;
import com.ba.baselibrary.adapter.BaseRecyclerAdapter;
import com.ba.baselibrary.adapter.StringAdapter;
import com.ba.baselibrary.bean.DataResult;
import com.ba.baselibrary.bean.Page;
import com.ba.baselibrary.conf.Constant;
import com.ba.baselibrary.fragment.BaseFragmentPagerFragment;
import com.ba.baselibrary.fragment.BaseListFragment;
import com.ba.baselibrary.utils.RecyclerViewHelper;
import com.ba.baselibrary.utils.rxbus.RxBus;
import com.ba.baselibrary.utils.rxbus.RxEvent;
import com.ba.baselibrary.widget.FooterItemDecoration;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ConnectException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    /**
     * Runs every task already queued on the main looper without moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Wraps the items as results with the OK status, the shape the list screens accept as a
     * successful load.
     */
    private static <T> DataResult<T> results(List<T> items) {
        DataResult<T> result = new DataResult<>();
        result.setStatus(Constant.GETDATA_OK);
        result.setResults(items);
        return result;
    }

    /**
     * For example, names("A", 3) returns A0, A1, A2.
     */
    private static List<String> names(String prefix, int count) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) names.add(prefix + i);
        return names;
    }

    /**
     * The toolbar's navigation (back or drawer) icon is found as its first ImageButton child; the
     * test fails if there is none.
     */
    private static ImageButton navigationButton(ViewGroup toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) return (ImageButton) toolbar.getChildAt(i);
        }
        throw new AssertionError("no navigation button");
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the
     * given string exactly, or null.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returning true makes the base frame show the title in its centre TextView.
     */
    public static class FrameActivity extends HostActivity {
        @Override
        public boolean isMiddleTitlebar() {
            return true;
        }
    }

    @Test
    public void frameShowsTitleBackMenuDialogsAndSnackbar() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class).putExtra("titleName", "通知");
        FrameActivity activity = Robolectric.buildActivity(FrameActivity.class, intent).setup().get();
        TextView centre = activity.findViewById(R.id.toolbar_center_title);
        assertEquals("通知", centre.getText().toString());
        assertEquals(View.VISIBLE, centre.getVisibility());
        assertEquals("通知", activity.getTitle().toString());
        assertNotNull(activity.findViewById(R.id.info));

        activity.addMenuItem("编辑", item -> true);
        activity.addMenuItem("删除", item -> true);
        // Menu items keep the order they were added in, so index 1 is the second item added.
        assertEquals("删除", activity.mToolBar.getMenu().getItem(1).getTitle().toString());
        activity.setMenuItemVisible(false, 1);
        assertFalse(activity.mToolBar.getMenu().getItem(1).isVisible());

        // The progress dialog counts its shows: after two shows, one dismiss leaves it showing and
        // a second hides it.
        activity.showProgressDialog("加载中");
        activity.showProgressDialog("加载中");
        activity.dismissProgressDialog();
        assertTrue(activity.mProgressDialog.isShowing());
        activity.dismissProgressDialog();
        assertFalse(activity.mProgressDialog.isShowing());

        activity.showSnackbar("已保存");
        idle();
        TextView snack = findText(activity.getWindow().getDecorView(), "已保存");
        // The snackbar text is found anywhere in the decor view, and the check is that it is
        // centred in its LinearLayout.
        assertEquals(Gravity.CENTER, ((LinearLayout.LayoutParams) snack.getLayoutParams()).gravity);

        // The navigation icon finishes the screen.
        navigationButton(activity.mToolBar).performClick();
        assertTrue(activity.isFinishing());

        FrameActivity other = Robolectric.buildActivity(FrameActivity.class).setup().get();
        // Posting event 102 on the bus finishes an open frame screen, here the second one built.
        RxBus.getDefault().post(new RxEvent(102));
        assertTrue(other.isFinishing());
    }

    public static class NamesActivity extends BaseListActivity {
        /**
         * Static, because the activity requests data during setup, before the test could reach an
         * instance field.
         */
        static Observable<DataResult<String>> answer;
        Object clicked;

        @Override
        public BaseRecyclerAdapter initRecyclerAdapter(List dataList) {
            return new StringAdapter(this, dataList);
        }

        @Override
        public Observable onDataSubscribe() {
            return answer;
        }

        @Override
        public void onRecyclerViewItemClick(View v, Object data, int position) {
            clicked = data;
        }
    }

    @Test
    public void listFillsClicksDeletesReordersAndHandlesErrors() throws Exception {
        NamesActivity.answer = Observable.just(results(Arrays.asList("甲", "乙", "丙")));
        NamesActivity activity = Robolectric.buildActivity(NamesActivity.class).setup().get();
        assertEquals(Arrays.asList("甲", "乙", "丙"), activity.dataList);
        assertFalse(activity.swipeRefreshLayout.isRefreshing());
        assertEquals(View.GONE, activity.emptyView.getVisibility());
        RecyclerView list = activity.recyclerView;
        // Row 1 shows the second item, since the adapter binds dataList in order.
        assertEquals("乙", ((TextView) list.getChildAt(1).findViewById(R.id.info)).getText().toString());
        list.getChildAt(1).performClick();
        assertEquals("乙", activity.clicked);
        list.getChildAt(1).performLongClick();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // A long press vibrates, which the vibrator's shadow records as a non-empty pattern.
        assertTrue(shadowOf(vibrator).getPattern().length > 0);

        // Removes index 0 from the list on the device alone, with no data request.
        activity.onDeleteItemInLocal(0);
        assertEquals(Arrays.asList("乙", "丙"), activity.dataList);

        List<String> moves = new ArrayList<>();
        activity.setItemTouchHelper(new RecyclerViewHelper.ItemTouchListener() {
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) { }
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) { }
            public void onSaveList(int from, int to) { moves.add(from + ">" + to); }
        });
        // Lets queued work run so the drag helper is attached before it is looked up.
        idle();
        // ItemTouchHelper is itself an item decoration, and the one just set is the last
        // decoration added.
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(list.getItemDecorationCount() - 1);
        // The callback is private, so reflection reads it, letting onMove run without simulating a
        // drag gesture.
        Field callbackField = ItemTouchHelper.class.getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) callbackField.get(helper);
        // Moving row 0 onto row 1 swaps the two items in dataList and reports the move to
        // onSaveList as "0>1".
        drag.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        assertEquals(Arrays.asList("丙", "乙"), activity.dataList);
        assertEquals(Collections.singletonList("0>1"), moves);

        // A connection failure shows a network toast, keeps the two items already loaded and stops
        // the refresh spinner.
        NamesActivity.answer = Observable.error(new ConnectException());
        activity.onRefreshData();
        assertEquals("网络连接失败，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.dataList.size());
        assertFalse(activity.swipeRefreshLayout.isRefreshing());

        // A successful answer with no items shows the empty view.
        NamesActivity.answer = Observable.just(results(Collections.emptyList()));
        activity.onRefreshData();
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
    }

    public static class PagedActivity extends BasePageListActivity {
        final List<Integer> asked = new ArrayList<>();
        boolean failNextPageOnce;

        /**
         * Records each page number requested. Page 1 returns a full pageSize of items and later
         * pages return 7, so page 2 is shorter than a page and ends the list; failNextPageOnce
         * fails one request for a page after the first.
         */
        @Override
        public Observable onPageSubscribe(int pageNum, int pageSize) {
            asked.add(pageNum);
            if (pageNum > 1 && failNextPageOnce) {
                failNextPageOnce = false;
                return Observable.error(new ConnectException("offline"));
            }
            Page<String> page = new Page<>();
            page.list = names("第" + pageNum + "页", pageNum == 1 ? pageSize : 7);
            DataResult<Page<String>> result = new DataResult<>();
            result.setStatus(Constant.GETDATA_OK);
            result.setResult(page);
            return Observable.just(result);
        }

        @Override
        public BaseRecyclerAdapter initRecyclerAdapter(List dataList) {
            return new StringAdapter(this, dataList);
        }

        @Override
        public void onRecyclerViewItemClick(View v, Object data, int position) {
        }
    }

    /**
     * footerStatus is private in FooterItemDecoration, so it is read by reflection.
     */
    private static int footerStatus(FooterItemDecoration footer) throws Exception {
        Field status = FooterItemDecoration.class.getDeclaredField("footerStatus");
        status.setAccessible(true);
        return (int) status.get(footer);
    }

    @Test
    public void pagedListLoadsTheNextPageAtTheEndAndRefreshesFromPageOne() throws Exception {
        PagedActivity activity = Robolectric.buildActivity(PagedActivity.class).setup().get();
        assertEquals(Collections.singletonList(1), activity.asked);
        // Page 1 returns pageSize items, so 20 here is the screen's page size.
        assertEquals(20, activity.dataList.size());
        // A full first page leaves the footer in its loading state, since more pages may follow.
        assertEquals(FooterItemDecoration.FOOTER_STATUS_LOADING, footerStatus(activity.footerDecoration));
        // Scrolling far past the end reaches the last row, which triggers the request for page 2.
        activity.recyclerView.scrollBy(0, 100000);
        idle();
        assertEquals(Arrays.asList(1, 2), activity.asked);
        // 20 + 7 = 27 items; since 7 is fewer than a page, the footer switches to "no more".
        assertEquals(27, activity.dataList.size());
        assertEquals("第2页0", activity.dataList.get(20));
        assertEquals(FooterItemDecoration.FOOTER_STATUS_NOMORE, footerStatus(activity.footerDecoration));
        // A refresh asks again from page 1 and replaces the list, leaving 20 items.
        activity.onRefreshData();
        assertEquals(Arrays.asList(1, 2, 1), activity.asked);
        assertEquals(20, activity.dataList.size());
    }

    @Test
    public void pagedListAsksAgainForANextPageThatFailed() {
        PagedActivity activity = Robolectric.buildActivity(PagedActivity.class).setup().get();
        activity.failNextPageOnce = true;
        activity.recyclerView.scrollBy(0, 100000);
        idle();
        assertEquals(Arrays.asList(1, 2), activity.asked);
        // The failed page adds nothing, and the list stays at page 1's 20 items.
        assertEquals(20, activity.dataList.size());
        // Scrolling back up and down to the end again asks for page 2 again, so the failure did
        // not mark the list as ended.
        activity.recyclerView.scrollBy(0, -200);
        activity.recyclerView.scrollBy(0, 100000);
        idle();
        assertEquals(Arrays.asList(1, 2, 2), activity.asked);
        assertEquals(27, activity.dataList.size());
        // The seven items of page 2 fill indexes 20 to 26, and the last one ends in 6.
        assertEquals("第2页6", activity.dataList.get(26));
    }

    /**
     * With isByServer false, the list is filled by loadDataByLocal, and the spinner is expected to
     * be stopped after setup.
     */
    public static class LocalActivity extends NamesActivity {
        @Override
        public boolean isByServer() {
            return false;
        }

        @Override
        public void loadDataByLocal() {
            dataList.addAll(Arrays.asList("本地一", "本地二"));
        }
    }

    public static class AboutActivity extends BaseInfoActivity {
        @Override
        public String initInfoTextNoServer() {
            // The text is read as HTML, so the bold tags are removed from the shown text, as the
            // test's "智慧校园 说明" shows.
            return "<b>智慧校园</b> 说明";
        }

        @Override
        public String initInfoTextByServer(Object data) {
            return null;
        }

        @Override
        public boolean isByServer() {
            return false;
        }

        @Override
        public Observable onDataSubscribe() {
            return null;
        }

        @Override
        public com.ba.baselibrary.observer.BaseObserver onDataObserve() {
            return null;
        }

        @Override
        public void onObserverRootData(String message, Object root) {
        }

        @Override
        public void onObserverResults(String message, List results) {
        }

        @Override
        public void onObserverNoData(String message) {
        }
    }

    @Test
    public void localListAndInfoScreenNeedNoServer() {
        LocalActivity local = Robolectric.buildActivity(LocalActivity.class).setup().get();
        assertEquals(2, local.recyclerView.getAdapter().getItemCount());
        assertFalse(local.swipeRefreshLayout.isRefreshing());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("智慧校园 说明", about.infoText.getText().toString());
    }

    public static class TabsActivity extends BaseFragmentPagerActivity {
        @Override
        public void initFragmentList(List<String> tabTextList, List<Fragment> fragmentList) {
            // Tab titles and fragments are added in pairs, so tab i shows fragment i.
            for (String tab : new String[]{"通知", "成绩", "课表"}) {
                tabTextList.add(tab);
                fragmentList.add(new Fragment());
            }
        }
    }

    @Test
    public void tabsAndPagesFollowEachOther() {
        TabsActivity activity = Robolectric.buildActivity(TabsActivity.class).setup().get();
        assertEquals(3, activity.tabLayout.getTabCount());
        activity.tabLayout.getTabAt(2).select();
        assertEquals(2, activity.viewPager.getCurrentItem());
        activity.viewPager.setCurrentItem(1);
        assertEquals(1, activity.tabLayout.getSelectedTabPosition());
    }

    public static class NavActivity extends BaseNavigationActivity {
        final List<Integer> changed = new ArrayList<>();

        @Override
        public int getNavigationMenuId() {
            // Adds five items with ids 100 to 104 in positions 0 to 4 directly to the navigation
            // menu, so item position i matches page i.
            for (int i = 0; i < 5; i++) navigation.getMenu().add(0, 100 + i, i, "页" + i);
            return R.menu.base_activity_menu;
        }

        @Override
        public void initFragmentList(List<Fragment> fragmentList) {
            for (int i = 0; i < 5; i++) fragmentList.add(new Fragment());
        }

        @Override
        public void onPageChanged(int position) {
            changed.add(position);
        }
    }

    @Test
    public void bottomNavigationAndPagesFollowEachOther() {
        NavActivity activity = Robolectric.buildActivity(NavActivity.class).setup().get();
        BottomNavigationView navigation = activity.navigation;
        assertEquals(LabelVisibilityMode.LABEL_VISIBILITY_LABELED, navigation.getLabelVisibilityMode());
        // Selecting id 103, the item at position 3, moves the pager to page 3.
        navigation.setSelectedItemId(103);
        assertEquals(3, activity.viewPager.getCurrentItem());
        assertTrue(navigation.getMenu().getItem(3).isChecked());
        activity.viewPager.setCurrentItem(1);
        assertTrue(navigation.getMenu().getItem(1).isChecked());
        assertFalse(navigation.getMenu().getItem(3).isChecked());
        // onPageChanged records each switch once and in order: 3 from the menu, then 1 from the
        // pager.
        assertEquals(Arrays.asList(3, 1), activity.changed);
    }

    public static class MenuDrawerActivity extends BaseDrawerActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.item_common);
        }

        @Override
        protected void initView() {
        }

        @Override
        protected void loadData() {
        }
    }

    /** The drawer slides while it is drawn: frames are run and drawn until it rests. */
    private static void settle(Activity activity) {
        // Each of the 60 rounds advances 20 ms and draws the window into an off-screen bitmap,
        // about 1.2 s in all, enough for the drawer's slide to finish.
        Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(new Canvas(frame));
        }
    }

    @Test
    public void drawerOpensFromTheToggleAndClosesBeforeLeaving() {
        MenuDrawerActivity activity = Robolectric.buildActivity(MenuDrawerActivity.class).setup().get();
        navigationButton(activity.mToolBar).performClick();
        settle(activity);
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        // Back while the drawer is open only closes it; the screen stays.
        activity.onBackPressed();
        settle(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        activity.drawerLayout.openDrawer(GravityCompat.START);
        settle(activity);
        // Picking a drawer item also closes the drawer.
        activity.onNavigationItemSelected(activity.navigationView.getMenu().add("设置"));
        settle(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        // Once the drawer is closed, back finishes the screen.
        assertTrue(activity.isFinishing());
    }

    public static class SettingsActivity extends BasePreferenceActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.item_common);
        }

        @Override
        protected void initView() {
            // The framework's own setContentView runs first, before this screen's layout is in.
            TextView info = findViewById(R.id.info);
            if (info != null) info.setText("推送设置");
        }

        @Override
        protected void loadData() {
        }
    }

    @Test
    public void preferenceScreenShowsContentTitleAndBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("titleName", "设置");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertEquals("设置", activity.toolbar.getTitle().toString());
        // The subclass's layout is placed inside contentContainer, where initView filled its text.
        assertEquals("推送设置", ((TextView) activity.contentContainer.findViewById(R.id.info)).getText().toString());
        navigationButton(activity.toolbar).performClick();
        assertTrue(activity.isFinishing());
    }

    public static class NamesFragment extends BaseListFragment {
        /**
         * Counts each call to onRxBusCall, so a duplicate delivery would show as 2.
         */
        int events;

        @Override
        protected void onRxBusCall(RxEvent rxEvent) {
            events++;
        }

        @Override
        public BaseRecyclerAdapter initRecyclerAdapter(List dataList) {
            return new StringAdapter(getContext(), dataList);
        }

        @Override
        public Observable onDataSubscribe() {
            return Observable.just(results(Arrays.asList("一班", "二班")));
        }

        @Override
        public void onRecyclerViewItemClick(View itemView, Object itemModel, int position) {
        }
    }

    public static class TabsFragment extends BaseFragmentPagerFragment {
        @Override
        public void initFragmentList(List<String> tabTextList, List<Fragment> fragmentList) {
            tabTextList.addAll(Arrays.asList("班级", "年级"));
            fragmentList.add(new NamesFragment());
            fragmentList.add(new Fragment());
        }
    }

    @Test
    public void fragmentsWorkInsideAHost() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TabsFragment tabs = new TabsFragment();
        // commitNow attaches the pager fragment at once; idle then runs the queued work so its
        // pages and the first list's data load.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commitNow();
        idle();
        assertEquals(2, tabs.tabLayout.getTabCount());
        // fragmentList keeps the order initFragmentList added them in, so index 0 is the list.
        NamesFragment names = (NamesFragment) tabs.fragmentList.get(0);
        assertEquals(Arrays.asList("一班", "二班"), names.dataList);
        assertEquals(2, names.recyclerView.getAdapter().getItemCount());
        tabs.viewPager.setCurrentItem(1);
        assertEquals(1, tabs.tabLayout.getSelectedTabPosition());

        // Back from the back stack the list's view is made again; a bus event still arrives once.
        NamesFragment list = new NamesFragment();
        // Puts the list in place, covers it with a blank fragment on the back stack, then pops
        // back, so the list's view is destroyed and created again.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, list).commitNow();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        host.getSupportFragmentManager().popBackStackImmediate();
        RxBus.getDefault().post(new RxEvent(7));
        // A count of 1, not 2, after the view was made twice.
        assertEquals(1, list.events);
    }
}
