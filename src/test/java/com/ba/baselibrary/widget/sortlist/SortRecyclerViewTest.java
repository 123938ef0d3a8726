/*
 * Exercises the sorted, letter-grouped list widget under Robolectric. Person feeds ISortModel its
 * spelling, group letter and filter texts, and PersonAdapter binds the title and exposes the base
 * adapter's filter. The first test drives a real activity through ordering, catalog headers,
 * clicks, side-bar jumps, the first-words dialog and the search box. It idles the main looper
 * after each action, because layout, scrolling and filtered-list swaps only show once queued
 * main-thread work has run. The other two tests call the adapter, PinyinHelper and
 * SortModelComparator directly, with no layout.
 */
package com.ba.baselibrary.widget.sortlist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ba.baselibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SortRecyclerViewTest {

    /** A contact as a caller would model it: grouped by the first letter of its name's pinyin. */
    static class Person implements ISortModel {
        final String name;
        final String phone;
        /**
         * Computed once in the constructor from the name. Both the sort spelling and the group
         * letter are derived from it, so they always agree.
         */
        final String spell;
        String matched = "";
        int matchedIndex = -1;

        Person(String name, String phone) {
            this.name = name;
            this.phone = phone;
            this.spell = PinyinHelper.getInstance().toPinyin(name);
        }

        @Override
        public String getSortItemFirstWordSpell_() {
            return spell;
        }

        @Override
        public String getSortItemFirstWordLetter_() {
            // Only the first character of the spelling is used, so the spelling must not be empty.
            // Anything outside A–Z, such as a leading digit, falls into the "#" group, which
            // orderAndPinyin expects to sort after Z.
            String letter = spell.substring(0, 1).toUpperCase();
            return letter.matches("[A-Z]") ? letter : "#";
        }

        @Override
        public String getFilterText_() {
            return name;
        }

        @Override
        public String[] getExtendFilterTexts_() {
            // The position in this array is the index that setExtendFilterResult receives. The
            // phone sits at 1, which is why the phone-number filter test expects matchedIndex 1.
            return new String[]{"", phone};
        }

        @Override
        public void setExtendFilterResult(String checkedText, int index) {
            matched = checkedText;
            matchedIndex = index;
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    static class PersonAdapter extends SortRecyclerAdapter {
        PersonAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public SortViewHolder onCreateViewHolder(View itemView) {
            return new SortViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(SortViewHolder holder, int position) {
            // The base class binds the row first; this line only fills the title with the row's
            // filter text.
            super.onBindViewHolder(holder, position);
            ((TextView) holder.itemView.findViewById(R.id.title)).setText(getItemByPosition(position).getFilterText_());
        }

        // Lets tests filter directly through the base adapter's filterData, without the search
        // box; the filter test reads the result straight after the call.
        void filter(String text) {
            filterData(text);
        }
    }

    private static List<Person> people() {
        List<Person> list = new ArrayList<>();
        for (String name : new String[]{"张三", "李四", "Alice", "王五", "阿明", "1号", "吴六", "Bob", "陈七", "Carl"}) {
            // The phone is "1380000" plus 1000 plus the count added so far. The fourth name (index
            // 3) gets 13800001003, the number the filter test searches for.
            list.add(new Person(name, "1380000" + (1000 + list.size())));
        }
        return list;
    }

    private static List<String> names(List<?> list) {
        List<String> names = new ArrayList<>();
        for (Object o : list) names.add(((Person) o).name);
        return names;
    }

    private static void idle() {
        // Runs everything queued on the main looper: posted list swaps, layout passes and scroll
        // work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times with 10 ms sleeps, about two seconds of real time, idling the
        // looper between checks. A timeout returns silently, so the assertion that follows reports
        // the failure.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @Test
    public void groupsFiltersAndJumpsByLetter() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SortRecyclerView view = new SortRecyclerView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        PersonAdapter adapter = new PersonAdapter(activity, people());
        view.setAdapter(adapter);
        AtomicReference<ISortModel> clicked = new AtomicReference<>();
        view.setOnItemClickListener(new SortRecyclerView.OnItemClickListener<ISortModel>() {
            @Override
            public void onItemClick(View v, ISortModel model, int position) {
                clicked.set(model);
            }

            @Override
            public void onItemLongClick(View v, ISortModel model, int position) {
            }
        });
        idle();
        // Setting the adapter sorts by spelling. Latin and pinyin names interleave within each
        // letter, and the name in the "#" group ends the list.
        assertEquals(Arrays.asList("Alice", "阿明", "Bob", "Carl", "陈七", "李四", "王五", "吴六", "张三", "1号"), names(adapter.getList()));

        RecyclerView recycler = view.findViewById(R.id.recycler_view);
        View first = recycler.getChildAt(0), second = recycler.getChildAt(1);
        // Only the first row of a group shows its catalog label. The second row is also in group
        // A, so its label is gone.
        assertEquals(View.VISIBLE, first.findViewById(R.id.catalog).getVisibility());
        assertEquals("A", ((TextView) first.findViewById(R.id.catalog)).getText().toString());
        assertEquals(View.GONE, second.findViewById(R.id.catalog).getVisibility());
        // The click listener receives the model bound to that row, which is the adapter's item at
        // position 1.
        second.performClick();
        assertSame(adapter.getList().get(1), clicked.get());

        // Touching W on the side bar brings its group to the top.
        SideBar sideBar = view.sideBar;
        int line = Arrays.asList(SideBar.LETTERS).indexOf("W");
        // Aims at the middle of the W row, assuming the bar divides its height evenly over
        // LETTERS. Row i spans i·h/n to (i+1)·h/n, so adding 0.5 keeps rounding from reaching a
        // neighbouring row.
        float y = sideBar.getHeight() / (float) SideBar.LETTERS.length * (line + 0.5f);
        long t = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        idle();
        LinearLayoutManager layout = (LinearLayoutManager) recycler.getLayoutManager();
        // In the sorted list the first W spelling is at index 6, so the jump puts that row at the
        // top.
        assertEquals(6, layout.findFirstVisibleItemPosition());

        // With first words on, releasing on C shows C's first words; picking one scrolls to it.
        view.setShowFirstWordsByLetter(true);
        float yC = sideBar.getHeight() / (float) SideBar.LETTERS.length * (Arrays.asList(SideBar.LETTERS).indexOf("C") + 0.5f);
        // An ACTION_UP alone, with no preceding DOWN, is enough to open the first-words dialog for
        // the letter under the finger.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, yC, 0));
        idle();
        assertTrue(view.firstWordsDialog.isShowing());
        // Group C holds two rows, and each contributes one first word to the grid.
        assertEquals(2, view.firstWordsDialog.gridView.getCount());
        int chen = view.firstWordsDialog.words.indexOf("陈");
        view.firstWordsDialog.gridView.performItemClick(null, chen, chen);
        idle();
        // The C group starts at index 3, but the chosen word's row is at 4. Picking a word scrolls
        // to its own row, not to the group start.
        assertEquals(4, layout.findFirstVisibleItemPosition());

        // Typing filters by text or pinyin; the catalog label follows the first row.
        view.searchEditView.setText("li");
        // The list the RecyclerView reads changes on the main thread only.
        Thread.sleep(200);
        // The 200 ms sleep lets the background filtering finish, but nothing has idled the main
        // looper yet, so the adapter still holds all ten rows.
        assertEquals(10, adapter.getList().size());
        // "li" matches one row through its text and the other through its pinyin spelling.
        waitFor(() -> names(adapter.getList()).equals(Arrays.asList("Alice", "李四")));
        assertEquals(Arrays.asList("Alice", "李四"), names(adapter.getList()));
        // This finds the first catalog view in the tree, which shows the letter of the first
        // filtered row.
        assertEquals("A", ((TextView) view.findViewById(R.id.catalog)).getText().toString());
        view.searchEditView.setText("");
        // An empty search restores the full list once the swap runs on the main thread.
        waitFor(() -> adapter.getList().size() == 10);
    }

    @Test
    public void filterMatchesTextPinyinThenExtendedTexts() {
        List<Person> all = people();
        // The activity is built but not set up; the adapter only needs a context.
        PersonAdapter adapter = new PersonAdapter(Robolectric.buildActivity(Activity.class).get(), new ArrayList<>(all));
        // Matches only through the pinyin spelling, since no name contains Latin letters that
        // match.
        adapter.filter("zhang");
        assertEquals(Collections.singletonList("张三"), names(adapter.getList()));
        adapter.filter("王");
        assertEquals(Collections.singletonList("王五"), names(adapter.getList()));
        // No name or spelling contains the number, so the match comes from the phone in the
        // extended texts and is recorded on that Person.
        adapter.filter("13800001003");
        assertEquals(Collections.singletonList("王五"), names(adapter.getList()));
        Person wang = (Person) adapter.getList().get(0);
        assertEquals("13800001003", wang.matched);
        assertEquals(1, wang.matchedIndex);
        // A later match on the main text clears the earlier extended result.
        adapter.filter("王");
        assertEquals(-1, wang.matchedIndex);
        // A null filter brings back all ten rows.
        adapter.filter(null);
        assertEquals(10, adapter.getList().size());
    }

    @Test
    public void orderAndPinyin() {
        // Non-Chinese characters pass through unchanged and syllables join with no separator. The
        // second case expects "lv", with v written for ü.
        assertEquals("zhangsan-abc", PinyinHelper.getInstance().toPinyin("张三-abc"));
        assertEquals("lvse", PinyinHelper.getInstance().toPinyin("绿色"));
        // Overrides the letter with "@" to cover a group that sorts before A.
        Person at = new Person("@home", "") {
            @Override
            public String getSortItemFirstWordLetter_() {
                return "@";
            }
        };
        List<ISortModel> list = new ArrayList<>(Arrays.asList(new Person("1号", ""), new Person("Zed", ""), at, new Person("Amy", "")));
        Collections.sort(list, new SortModelComparator());
        // The "@" group comes first, then A to Z, then "#" last.
        assertArrayEquals(new String[]{"@home", "Amy", "Zed", "1号"}, names(list).toArray());
        // Two items under the same always-first or always-last letter order by their spelling.
        Person atWork = new Person("@work", "") {
            @Override
            public String getSortItemFirstWordLetter_() {
                return "@";
            }
        };
        // Within one of the fixed first or last groups, ties are broken by comparing spellings.
        assertTrue(new SortModelComparator().compare(atWork, at) > 0);
        assertTrue(new SortModelComparator().compare(new Person("2号", ""), new Person("1号", "")) > 0);
    }
}
