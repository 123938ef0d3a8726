/*
 * Checks form building and reading: TableUtils rows added to a TableLayout, FormParamsUtil
 * getters, EfficacyParamUtil validators, the messages from IDCardValidate, and
 * DateUtils.parseDateLenient. assertRefused runs a getter or validator that must throw
 * SubmitException and then checks the latest toast. A refusal is therefore seen both as the
 * exception and as the text shown to the user. Getters come in plain, default-value and validating
 * forms, and the tests pin how each one handles empty, unparsable and out-of-range input.
 */
package com.ba.baselibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ba.baselibrary.exception.SubmitException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    /**
     * Lets lambdas call getters that throw checked exceptions.
     */
    private interface Submit {
        void run() throws Exception;
    }

    private static void assertRefused(String toast, Submit submit) {
        try {
            submit.run();
            // fail throws AssertionError, which is not an Exception, so the catch below does not
            // swallow it.
            fail("no SubmitException");
        } catch (Exception e) {
            assertTrue(e instanceof SubmitException);
        }
        // Checked after the catch, so a refusal must also have shown this exact toast.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formIsBuiltFilledAndReadBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TableLayout table = new TableLayout(activity);
        activity.setContentView(table);
        EditText name = TableUtils.addRowEdit(activity, table, "姓名", "", 0, 0);
        EditText idCard = TableUtils.addRowEdit(activity, table, "身份证号", "", false);
        Spinner grade = TableUtils.addRowSpinner(activity, table, "年级", 0, new String[]{"一年级", "二年级"}, new String[]{"g1", "g2"});
        TextView next = TableUtils.addRowToNext(activity, table, "班级", "三班", 0, 0, v -> { });
        EditText address = TableUtils.addRowEditAndSelect(activity, table, "住址", "武汉", 0, 0, true, v -> { });
        EditText school = TableUtils.addRowEditAndSelect(activity, table, "学校", "一中", 0, 0, false, v -> { });
        ImageView photo = TableUtils.addRowImg(activity, table, "照片", 0, v -> { });
        TextView info = TableUtils.addRow(activity, table, "备注", "无", 0, 0);
        // Eight rows, one for each TableUtils call above.
        assertEquals(8, table.getChildCount());
        assertEquals("三班", next.getText().toString());
        assertNotNull(photo);
        assertEquals("无", info.getText().toString());
        // The final boolean false makes the field unfocusable, while "住址" passed true.
        assertFalse(school.isFocusable());

        grade.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The spinner's tag follows the selection: position 1 gives the second id, "g2". A field
        // with no tag gives "".
        assertEquals("g2", TableUtils.getViewTagToStr(grade));
        assertEquals("", TableUtils.getViewTagToStr(name));

        assertEquals("武汉", FormParamsUtil.getStringParamV(address, "住址"));
        // An empty value is refused and the label alone is the toast, while verifyParam adds a
        // fixed suffix.
        assertRefused("姓名", () -> FormParamsUtil.getStringParamV(name, "姓名"));
        assertRefused("姓名不能为空！", () -> EfficacyParamUtil.verifyParam(name, "姓名"));
        // All digits, but the last one fails the check digit; with X at the end the same number
        // passes and is returned unchanged.
        idCard.setText("110105194912310021");
        assertRefused("身份证号校验码错误，不是合法的身份证号码", () -> EfficacyParamUtil.verifyIDCardParam(idCard, "身份证号"));
        idCard.setText("11010519491231002X");
        assertEquals("11010519491231002X", EfficacyParamUtil.verifyIDCardParam(idCard, "身份证号"));
        assertEquals("11010519491231002X", FormParamsUtil.getIDCardNumParamV(idCard));
    }

    /**
     * Gives putModelIntoMap a static field, a null field and a field that the test excludes.
     */
    static class Student {
        static int count = 3;
        private String name = "李雷";
        private Integer age = 12;
        private String nickname;
        private String password = "secret";
    }

    @Test
    public void gettersReturnValuesNullsOrDefaults() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView field = new TextView(activity);
        field.setText(" 42 ");
        // Surrounding spaces are trimmed before parsing, so " 42 " gives 42 in the int, long and
        // double getters.
        assertEquals(Integer.valueOf(42), FormParamsUtil.getIntParam(field));
        assertEquals(Long.valueOf(42), FormParamsUtil.getLongParam(field));
        assertEquals(42.0, FormParamsUtil.getDoubleParam(field), 0);
        field.setText("abc");
        // For unparsable text, the plain getter returns null, the 0-suffixed one returns 0 and the
        // overload with a default returns 7.
        assertNull(FormParamsUtil.getIntParam(field));
        assertEquals(Integer.valueOf(0), FormParamsUtil.getIntParam0(field));
        assertEquals(Integer.valueOf(7), FormParamsUtil.getIntParam(field, 7));
        assertEquals(0.0, FormParamsUtil.getDoubleParam0(field), 0);
        assertRefused("年龄", () -> FormParamsUtil.getIntParamV(field, "年龄"));
        field.setText("");
        field.setHint("请输入姓名");
        // With no label, the field's hint becomes the toast.
        assertRefused("请输入姓名", () -> FormParamsUtil.getStringParamV(field));

        // Dates are strict: February 30 gives null, while February 29 parses because 2024 is a
        // leap year.
        assertNull(FormParamsUtil.getDateParam("2024-02-30", "yyyy-MM-dd"));
        assertNotNull(FormParamsUtil.getDateParam("2024-02-29", "yyyy-MM-dd"));
        assertRefused("入学日期", () -> FormParamsUtil.getDateParamV("2024-13-01", "入学日期", "yyyy-MM-dd"));
        field.setText("2024/3/5 08:30");
        Calendar lenient = Calendar.getInstance();
        // The lenient getter accepts slashes, single-digit months and a time. Calendar.MONTH
        // counts from zero, so March reads as 2.
        lenient.setTime(FormParamsUtil.getDateParamLenient(field));
        assertEquals(2, lenient.get(Calendar.MONTH));
        assertEquals(30, lenient.get(Calendar.MINUTE));
        // The toast is a fixed message, not the label.
        assertRefused("时间格式不正确", () -> EfficacyParamUtil.verifyDateParam("5/3/2024", "入学时间", "yyyy-MM-dd"));

        Map<String, Object> map = new HashMap<>();
        map.put("student.age", 99);
        // Keys take the "student." prefix. The 99 already in the map is overwritten with 12, while
        // null fields, static fields and the excluded "password" are left out.
        FormParamsUtil.putModelIntoMap(map, new Student(), "student", "password");
        assertEquals("李雷", map.get("student.name"));
        assertEquals(12, map.get("student.age"));
        assertFalse(map.containsKey("student.nickname"));
        assertFalse(map.containsKey("student.password"));
        assertFalse(map.containsKey("student.count"));
    }

    @Test
    public void idCardNumbers() throws Exception {
        // An empty string means the number is valid. A lowercase x and the 15-digit form are
        // accepted too.
        assertEquals("", IDCardValidate.IDCardValidate("11010519491231002X", "身份证号"));
        assertEquals("", IDCardValidate.IDCardValidate("11010519491231002x", "身份证号"));
        assertEquals("", IDCardValidate.IDCardValidate("110105491231002", "身份证号"));
        // Every error message begins with the label passed as the second argument.
        assertEquals("身份证号长度应该为15位或18位", IDCardValidate.IDCardValidate("1101051949123", "身份证号"));
        assertEquals("身份证号除最后一位外，都应为数字", IDCardValidate.IDCardValidate("1101051949123100AX", "身份证号"));
        // February 30 is reported as an invalid birth date, while a year such as 2999 is reported
        // as out of range.
        assertEquals("身份证号出生日期无效", IDCardValidate.IDCardValidate("110105194902301234", "身份证号"));
        assertEquals("身份证号出生日期不在有效范围", IDCardValidate.IDCardValidate("110105299912310021", "身份证号"));
        assertEquals("身份证号地区编码错误", IDCardValidate.IDCardValidate("990105194912310021", "身份证号"));
        assertEquals("身份证号校验码错误，不是合法的身份证号码", IDCardValidate.IDCardValidate("110105194912310021", "身份证号"));
    }

    @Test
    public void strictDates() {
        // Impossible dates, trailing characters and plain words give null instead of a rolled-over
        // date.
        assertNull(DateUtils.parseDateLenient("2024-02-30"));
        assertNull(DateUtils.parseDateLenient("2024-02-28x"));
        assertNull(DateUtils.parseDateLenient("明天"));
        // The time is kept down to the second.
        Date date = DateUtils.parseDateLenient("2024-02-29 23:59:58");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        assertEquals(58, calendar.get(Calendar.SECOND));
        assertNotNull(DateUtils.parseDateLenient("2024年2月29日"));
        assertNotNull(DateUtils.parseDateLenient("20240229"));
    }
}
