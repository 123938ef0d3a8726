/*
 * Exercises the library's custom widgets under Robolectric by placing each one in a fresh activity
 * and driving it with real key, click and touch events. The catalog and checklist tests check the
 * list state after every edit. They do this through helpers that read the numbering or the child
 * rows back from the view, and they idle the main looper after each key so that posted updates
 * have run. The hierarchy chart tests draw onto a bitmap before reading cell positions, then check
 * layout, tap dispatch and scroll limits. The last test covers the smaller widgets one after
 * another.
 */
package com.ba.baselibrary.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ba.baselibrary.R;
import com.ba.baselibrary.widget.catalog.CatalogView;
import com.ba.baselibrary.widget.catalog.ICatalogNode;
import com.ba.baselibrary.widget.richeditview.RichEditView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * Fresh activity for every test, created in setUp, hosting whichever widget the test sets as
     * content.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends only a key-down event, then idles so that work posted in response has run before the
     * caller checks the result.
     */
    private static void key(View view, int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle();
    }

    /**
     * Mutable test node: the catalog view writes level, numbering string, parent id and child
     * count back through the setters, and outline reads the numbering string the view computed. In
     * the test data an empty farId marks a top-level node.
     */
    static class Node implements ICatalogNode {
        String farId = "", id, serNumStr, title;
        int level, serNum, children;

        Node(String id, String farId, int serNum, String title) {
            this.id = id;
            this.farId = farId;
            this.serNum = serNum;
            this.title = title;
        }

        public String getNodeFarId_() { return farId; }
        public String getNodeId_() { return id; }
        public String getNodeSerNumStr_() { return serNumStr; }
        public String getNodeTitleColor_() { return "#212121"; }
        public String getNodeTitle_() { return title; }
        public int getNodeLevel_() { return level; }
        public int getNodeSerNum_() { return serNum; }
        public void setNodeChildsCount_(int childsCount) { children = childsCount; }
        public void setNodeFarId_(String nodeFarId_) { farId = nodeFarId_; }
        public void setNodeId_(String nodeId_) { id = nodeId_; }
        public void setNodeLevel_(int nodeLevel_) { level = nodeLevel_; }
        public void setNodeSerNumStr_(String nodeSerNumStr_) { serNumStr = nodeSerNumStr_; }
        public void setNodeSerNum_(int nodeSerNum_) { serNum = nodeSerNum_; }
        public void setNodeTitle_(String nodeTitle_) { title = nodeTitle_; }
    }

    /**
     * One entry per node in display order, formatted as "number title"; the numbering string is
     * trimmed so that only its digits are compared.
     */
    private static List<String> outline(CatalogView view) {
        List<String> rows = new ArrayList<>();
        for (ICatalogNode node : view.getNodeList()) rows.add(node.getNodeSerNumStr_().trim() + " " + node.getNodeTitle_());
        return rows;
    }

    /**
     * Returns the title editor of the row bound at the given adapter position.
     * findViewHolderForAdapterPosition yields null for rows that are not laid out, so callers idle
     * first.
     */
    private static EditText row(CatalogView view, int position) {
        RecyclerView list = view.findViewById(R.id.recycler_view);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title);
    }

    @Test
    public void catalogKeepsItsNumberingThroughEdits() {
        CatalogView view = new CatalogView(activity);
        activity.setContentView(view);
        List<String> made = new ArrayList<>();
        // newInstance records every node the view creates, so the test can check that Enter asks
        // for exactly one. setCatalogNode is left empty because the outline is read from the nodes
        // themselves.
        view.setCatalogViewListener(new CatalogView.CatalogViewListener() {
            @Override
            public ICatalogNode newInstance() {
                made.add("new");
                return new Node(null, null, 0, null);
            }

            @Override
            public void setCatalogNode(ICatalogNode parentNode, ICatalogNode node, int serNum) {
            }
        });
        // The nodes form a tree through farId: b1 names b as its parent, so it is numbered under
        // it as 2.1.
        view.setText(Arrays.asList(new Node("a", "", 1, "概述和目标"), new Node("b", "", 2, "方法"), new Node("b1", "b", 1, "实验")));
        idle();
        assertEquals(Arrays.asList("1 概述和目标", "2 方法", "2.1 实验"), outline(view));

        // Enter splits the row at the caret into a new sibling below.
        EditText first = row(view, 0);
        first.requestFocus();
        first.setSelection(2);
        // With the caret after two characters, the row keeps the first two and a new node takes
        // the rest and is numbered 2. Every later number shifts by one, including the child, which
        // becomes 3.1.
        key(first, KeyEvent.KEYCODE_ENTER);
        assertEquals(Arrays.asList("1 概述", "2 和目标", "3 方法", "3.1 实验"), outline(view));
        assertEquals(1, made.size());

        // The buttons act on the row just created by Enter. Next makes it a child of the row above
        // (1.1) and Upper lifts it back. Down moves it below the next sibling together with that
        // sibling's child, and Up moves it back; each reverse step restores the numbering.
        view.findViewById(R.id.btnNext).performClick();
        assertEquals(Arrays.asList("1 概述", "1.1 和目标", "2 方法", "2.1 实验"), outline(view));
        view.findViewById(R.id.btnUpper).performClick();
        assertEquals(Arrays.asList("1 概述", "2 和目标", "3 方法", "3.1 实验"), outline(view));
        view.findViewById(R.id.btnDown).performClick();
        assertEquals(Arrays.asList("1 概述", "2 方法", "2.1 实验", "3 和目标"), outline(view));
        view.findViewById(R.id.btnUp).performClick();
        assertEquals(Arrays.asList("1 概述", "2 和目标", "3 方法", "3.1 实验"), outline(view));
        // Idle so the rows are rebound before row(view, 1) looks up its holder.
        idle();

        // Delete at the start of a row merges it into the row above.
        EditText second = row(view, 1);
        second.requestFocus();
        second.setSelection(0);
        // With the caret at 0 on the second row, its text is appended to the row above and the row
        // is removed, undoing the earlier split. getText then serializes the merged title as JSON.
        key(second, KeyEvent.KEYCODE_DEL);
        assertEquals(Arrays.asList("1 概述和目标", "2 方法", "2.1 实验"), outline(view));
        assertTrue(view.getText().contains("\"title\":\"概述和目标\""));
    }

    /**
     * Returns the checklist rows, which are the direct children of R.id.layout in order.
     */
    private static List<View> rows(RichEditView view) {
        LinearLayout container = view.findViewById(R.id.layout);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) rows.add(container.getChildAt(i));
        return rows;
    }

    @Test
    public void checklistEditsAndRoundTrips() {
        RichEditView view = new RichEditView(activity);
        activity.setContentView(view);
        // A new checklist starts with one row before any text is loaded.
        assertEquals(1, rows(view).size());
        String json = "[{\"text\":\"买书\",\"checked\":true},{\"text\":\"abcd\",\"checked\":false}]";
        view.setText(json);
        // Loading and then saving gives back the same JSON string, field order included.
        assertEquals(json, view.getText());
        TextView done = rows(view).get(0).findViewById(R.id.editText);
        // A checked item is drawn with strike-through; unchecking clears the flag on the same
        // TextView and saves checked as false.
        assertTrue((done.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        CheckBox undo = rows(view).get(0).findViewById(R.id.checkBox);
        undo.setChecked(false);
        assertEquals(0, done.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

        EditText second = rows(view).get(1).findViewById(R.id.editText);
        second.requestFocus();
        second.setSelection(2);
        // The same split as in the catalog: "abcd" at caret 2 becomes "ab" plus a new row "cd"
        // inserted after it, and focus moves to the new row.
        key(second, KeyEvent.KEYCODE_ENTER);
        assertEquals("[{\"text\":\"买书\",\"checked\":false},{\"text\":\"ab\",\"checked\":false},{\"text\":\"cd\",\"checked\":false}]", view.getText());
        EditText third = rows(view).get(2).findViewById(R.id.editText);
        assertTrue(third.hasFocus());
        third.setSelection(0);
        // Delete at the start of the new row merges "cd" back into "ab", leaving two rows again.
        key(third, KeyEvent.KEYCODE_DEL);
        assertEquals("[{\"text\":\"买书\",\"checked\":false},{\"text\":\"abcd\",\"checked\":false}]", view.getText());

        // An empty saved text gives an empty list.
        view.setText("");
        assertEquals("[]", view.getText());
    }

    /**
     * Fixed test note: farId names the parent, and in the data below an empty farId marks the
     * root.
     */
    static class Note implements HierarchyChartView.IHierarchyNote {
        final String id, farId, name;
        final int serNum;

        Note(String id, String farId, String name, int serNum) {
            this.id = id;
            this.farId = farId;
            this.name = name;
            this.serNum = serNum;
        }

        public String getHierarchyNoteName_() { return name; }
        public String getHierarchyNoteId_() { return id; }
        public String getHierarchyNoteFarId_() { return farId; }
        public int getHierarchyNoteTextColor_() { return 0; }
        public int getHierarchyNoteSerNum_() { return serNum; }
    }

    @Test
    public void hierarchyChartLaysOutLevelsAndReportsTaps() {
        HierarchyChartView chart = new HierarchyChartView(activity);
        activity.setContentView(chart, new ViewGroup.LayoutParams(800, 600));
        // c2 is listed before c1 so that ordering by serial number shows in the cells.
        chart.setHierarchyNoteList(Arrays.asList(new Note("r", "", "学校", 1),
                new Note("c2", "r", "二年级", 2), new Note("c1", "r", "一年级", 1)));
        // Drawing onto a bitmap fills chart.cells with the laid-out cells that the assertions
        // read.
        chart.draw(new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)));
        // Children come first (post-order) and in serial order; a leaf at level 1 is 15 + 46 + 15 tall.
        assertEquals("一年级", chart.cells.get(0).getText());
        assertEquals("二年级", chart.cells.get(1).getText());
        HierarchyChartView.TextCell root = chart.cells.get(2);
        assertEquals(0, root.getLeft(), 0);
        // With two leaves under it, the root's bottom is 15 + 2 × 76 + 15 = 182, and the root
        // starts at the left edge.
        assertEquals(15 + 76 * 2 + 15, root.getBottom(), 0);
        HierarchyChartView.TextCell child = chart.cells.get(0);
        // Each level sits 40 px to the right of its parent's right edge.
        assertEquals(root.getRight() + 40, child.getLeft(), 0);

        List<String> taps = new ArrayList<>();
        chart.setOnItemClickListener(new HierarchyChartView.OnItemClickListener() {
            @Override
            public void onItemClick(HierarchyChartView.TextCell cell, int index) {
                taps.add("tap " + cell.getText());
            }

            @Override
            public void onItemLongClick(HierarchyChartView.TextCell cell, int index) {
                taps.add("long " + cell.getText());
            }
        });
        // A down and an up 50 ms apart at the centre of 一年级 count as a tap. The following down at
        // (10, 80) lies inside the root's left edge and height and is never released, so idling
        // one second lets it become a long press on 学校.
        float x = (child.getLeft() + child.getRight()) / 2, y = (child.getTop() + child.getBottom()) / 2;
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 10, 80, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("tap 一年级", "long 学校"), taps);
    }

    /**
     * Drags in five equal steps over 100 ms, then idles two seconds so that any fling or scroll
     * animation settles before the caller reads the scroll position.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void hierarchyChartScrollsOnlyWithinItsContent() {
        HierarchyChartView small = new HierarchyChartView(activity);
        activity.setContentView(small, new ViewGroup.LayoutParams(800, 600));
        small.setHierarchyNoteList(Arrays.asList(new Note("r", "", "学校", 1),
                new Note("c2", "r", "二年级", 2), new Note("c1", "r", "一年级", 1)));
        idle();
        small.draw(new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // The three-note chart fits inside 800 × 600, so a 300 px drag must leave both scroll
        // offsets at zero.
        small.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0));
        small.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 300, 0));
        assertEquals(0, small.getScrollX());
        assertEquals(0, small.getScrollY());

        HierarchyChartView large = new HierarchyChartView(activity);
        activity.setContentView(large, new ViewGroup.LayoutParams(800, 600));
        List<HierarchyChartView.IHierarchyNote> notes = new ArrayList<>();
        notes.add(new Note("r", "", "学校", 1));
        for (int i = 1; i <= 30; i++) notes.add(new Note("c" + i, "r", i + "班", i));
        large.setHierarchyNoteList(notes);
        idle();
        large.draw(new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)));
        for (int i = 0; i < 5; i++) drag(large, 400, 550, 400, 50);
        // Content height is 15 + 76 × 30 + 15 = 2310, so the chart may scroll at most 2310 − 600 =
        // 1710. Five upward drags of 500 px total 2500 and must stop exactly at that limit.
        assertEquals(15 + 76 * 30 + 15 - 600, large.getScrollY());
    }

    @Test
    public void smallWidgets() {
        BadgeActionProvider badge = new BadgeActionProvider(activity);
        View action = badge.onCreateActionView();
        TextView unread = action.findViewById(R.id.unread_num);
        badge.setUnreadNum(5);
        assertEquals("5", unread.getText().toString());
        // Counts above 99 are shown as "99+".
        badge.setUnreadNum(120);
        assertEquals("99+", unread.getText().toString());
        assertEquals(View.VISIBLE, unread.getVisibility());
        // Zero hides the badge rather than showing 0.
        badge.setUnreadNum(0);
        assertEquals(View.GONE, unread.getVisibility());
        List<Integer> clicks = new ArrayList<>();
        // The id given here is the value the listener receives when the action view is clicked.
        badge.setOnClickListener(9, clicks::add);
        action.performClick();
        assertEquals(Collections.singletonList(9), clicks);

        LinearLayout layout = new LinearLayout(activity);
        ClearEditTextView field = new ClearEditTextView(activity);
        EditText other = new EditText(activity);
        layout.addView(field, new LinearLayout.LayoutParams(400, 100));
        layout.addView(other, new LinearLayout.LayoutParams(400, 100));
        activity.setContentView(layout);
        idle();
        field.requestFocus();
        field.setText("张三");
        // The clear icon is the right compound drawable (index 2) and is present only while the
        // field has focus and text.
        assertNotNull(field.getCompoundDrawables()[2]);
        other.requestFocus();
        assertNull(field.getCompoundDrawables()[2]);
        field.requestFocus();
        long t = SystemClock.uptimeMillis();
        // x = 390 is inside the right end of the 400 px wide field, where the icon sits. A tap
        // there empties the field and removes the icon again.
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 390, 50, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 390, 50, 0));
        assertEquals("", field.getText().toString());
        assertNull(field.getCompoundDrawables()[2]);

        ClickableImageView image = new ClickableImageView(activity);
        image.setPressed(true);
        // Pressing tints the image through a colour filter.
        assertNotNull(image.getColorFilter());
        image.setPressed(false);

        MyListView list = new MyListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(30, "行")));
        // Although the height spec allows at most 100, the list measures taller, so it sizes
        // itself to its rows rather than staying within the limit.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        assertTrue(list.getMeasuredHeight() > 100);
        MyGridView grid = new MyGridView(activity);
        grid.setNumColumns(2);
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(30, "格")));
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        // The grid behaves the same way: 30 items in 2 columns give 15 rows, more than fit in 100.
        assertTrue(grid.getMeasuredHeight() > 100);
    }
}
