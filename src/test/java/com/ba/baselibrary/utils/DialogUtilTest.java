/*
 * Drives DialogUtil's dialogs on a Robolectric activity and checks what they show and report.
 * latest() idles the main looper and then takes the newest dialog, and clickItem clicks a list row
 * and idles again, so each step sees finished UI work. The tests cover preselection in the choice
 * dialogs, item and button callbacks, the edit dialog's hint and result, and the call menu's
 * intents. A fake contacts provider decides whether a number counts as known. The id/text lookup
 * helpers are checked on small arrays.
 */
package com.ba.baselibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;

import com.ba.baselibrary.R;
import com.dorrilia.university.QueryProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Only name is shown through NAMES, so preselection can match a Grade whose id differs, such
     * as the "x" items below.
     */
    static class Grade {
        final String id;
        final String name;

        Grade(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * Maps each Grade to the text shown in the list and used for matching.
     */
    private static final DialogUtil.OnGenerateTextsListener<Grade> NAMES = grade -> grade.name;

    private static AlertDialog latest() {
        // Dialog showing may post work to the main looper, so it is drained before the dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void clickItem(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        // Uses the laid-out child at the position as the clicked view and passes the position
        // again as the row id.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void choiceDialogsPreselectAndReportClicks() {
        List<Grade> grades = Arrays.asList(new Grade("1", "一年级"), new Grade("2", "二年级"), new Grade("3", "一年级"));
        AtomicReference<Integer> picked = new AtomicReference<>();
        // Items 0 and 2 both read "一年级" and position 2 ends up checked, so the last matching text
        // wins.
        DialogUtil.showSingleChoiceDialog(activity, "年级", grades, NAMES, new Grade("x", "一年级"), (d, which) -> picked.set(which));
        AlertDialog single = latest();
        assertEquals(2, single.getListView().getCheckedItemPosition());
        clickItem(single, 1);
        assertEquals(Integer.valueOf(1), picked.get());
        // With a null listener and no matching text, position 0 is checked.
        DialogUtil.showSingleChoiceDialog(activity, "年级", grades, NAMES, new Grade("x", "三年级"), null);
        assertEquals(0, latest().getListView().getCheckedItemPosition());

        List<Integer> toggled = new ArrayList<>();
        // The preselected list matches by text: only "二年级" at index 1 starts checked.
        DialogUtil.showMultiChoiceDialog(activity, "年级", grades, NAMES, Arrays.asList(new Grade("y", "二年级")),
                (d, which, checked) -> toggled.add(which), null);
        AlertDialog multi = latest();
        assertFalse(multi.getListView().isItemChecked(0));
        assertTrue(multi.getListView().isItemChecked(1));
        clickItem(multi, 2);
        // The toggle callback receives only the clicked index, here 2.
        assertEquals(Arrays.asList(2), toggled);

        DialogUtil.showListDialog(activity, "年级", grades, NAMES, (d, which) -> picked.set(which));
        AlertDialog list = latest();
        assertEquals("二年级", list.getListView().getAdapter().getItem(1));
        clickItem(list, 0);
        assertEquals(Integer.valueOf(0), picked.get());

        AtomicReference<String> typed = new AtomicReference<>();
        DialogUtil.showEditDialog(activity, "名称", "旧", typed::set);
        AlertDialog edit = latest();
        EditText field = edit.findViewById(R.id.edit_text);
        // The hint is the fixed prompt followed by the dialog's title.
        assertEquals("请输入名称", field.getHint().toString());
        field.setText("新名称");
        // The buttons' words are readable on the white dialog.
        assertTrue(ColorUtils.calculateContrast(edit.getButton(DialogInterface.BUTTON_POSITIVE).getCurrentTextColor(), Color.WHITE) >= 3);
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The callback gets the text typed into the field, not the initial value.
        assertEquals("新名称", typed.get());
    }

    /**
     * Returns one row only when `known` is set and the last path segment is the test number;
     * otherwise it returns an empty cursor, which makes the number unknown.
     */
    public static class ContactsProvider extends QueryProvider {
        static boolean known;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup._ID});
            if (known && uri.getLastPathSegment().equals("13800000000")) cursor.addRow(new Object[]{1});
            return cursor;
        }
    }

    @Test
    public void callMenuStartsTheChosenIntentAndOffersToAddUnknownNumbers() {
        // The provider is registered under the contacts authority before any dialog queries it.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ContactsProvider.known = false;
        DialogUtil.showCallPhoneDialog(activity, 7, "13800000000", "张老师");
        AlertDialog menu = latest();
        // Item 0 starts ACTION_CALL with a tel: URI, and because the number is unknown a second
        // dialog then offers to add it.
        clickItem(menu, 0);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000000", call.getDataString());
        AlertDialog add = latest();
        assertTrue(add != menu);
        // Confirming starts the contacts insert intent, with the name and number as extras.
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals("张老师", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("13800000000", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        ContactsProvider.known = true;
        DialogUtil.showCallPhoneDialog(activity, 7, "13800000000", "张老师");
        AlertDialog again = latest();
        // Item 1 dials. For a known number no extra dialog opens, so the menu is still the latest
        // dialog.
        clickItem(again, 1);
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        assertSame(again, latest());

        ContactsProvider.known = false;
        DialogUtil.showCallPhoneDialog(activity, 7, "13800000000", "张老师");
        AlertDialog sms = latest();
        int before = ShadowDialog.getShownDialogs().size();
        // Item 2 opens an smsto: intent, and the unknown number adds exactly one more shown
        // dialog.
        clickItem(sms, 2);
        assertEquals("smsto:13800000000", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void idAndTextLookups() {
        String[] ids = {"1", "2", "2"};
        String[] texts = {"男", "女", "未知"};
        // "2" appears at indexes 1 and 2 in ids, and the text at index 2 comes back, so the last
        // match wins. An unknown id comes back unchanged, and "" stays "".
        assertEquals("未知", DialogUtil.getTextById("2", texts, ids));
        assertEquals("3", DialogUtil.getTextById("3", texts, ids));
        assertEquals("", DialogUtil.getTextById("", texts, ids));
        // "女" sits at index 1 in texts, so ids[1], "2", is returned. Unknown text comes back as
        // given.
        assertEquals("2", DialogUtil.getIdByText("女", texts, ids));
        assertEquals("保密", DialogUtil.getIdByText("保密", texts, ids));
        // Unlike getTextById, the first match wins: "2" gives 1. A null id gives the supplied
        // default.
        assertEquals(1, DialogUtil.getPositionById("2", ids, -1));
        assertEquals(-1, DialogUtil.getPositionById(null, ids, -1));
        assertEquals(2, DialogUtil.getPositionById(9, new int[]{1, 5, 9}, 0));
    }
}
