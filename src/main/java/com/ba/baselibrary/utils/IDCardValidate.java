/*
 * Checks an ID number rule by rule and returns the first failure as a message prefixed with the
 * caller's field name. The rules run in this order: length, digits, birth date, region code, and,
 * for 18 characters only, the check character.
 */
package com.ba.baselibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Checks a Chinese resident ID number of 15 or 18 characters.
 */
public class IDCardValidate {
    private static final List<String> PROVINCE_CODES = Arrays.asList("11", "12", "13", "14", "15",
            "21", "22", "23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45",
            "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91");
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * "" for a valid number, otherwise a message naming paramName and what is wrong.
     */
    public static String IDCardValidate(String id, String paramName) throws ParseException {
        if (id == null || (id.length() != 15 && id.length() != 18)) {
            return paramName + "长度应该为15位或18位";
        }
        String body = id.length() == 18 ? id.substring(0, 17) : id;
        // Checking digits first means the later substring, parseInt and digit arithmetic only ever
        // see digit characters; the 18th place may also be X or x.
        if (!body.matches("\\d+") || (id.length() == 18 && !id.substring(17).matches("[0-9Xx]"))) {
            return paramName + "除最后一位外，都应为数字";
        }
        // A 15-character number holds a two-digit year, read as 19xx: 800101 becomes 19800101.
        String birth = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects a date such as 20230230 instead of rolling it into March.
        format.setLenient(false);
        Date birthDate;
        try {
            birthDate = format.parse(birth);
        } catch (ParseException e) {
            return paramName + "出生日期无效";
        }
        if (birthDate.after(new Date()) || Integer.parseInt(birth.substring(0, 4)) < 1900) {
            return paramName + "出生日期不在有效范围";
        }
        if (!PROVINCE_CODES.contains(id.substring(0, 2))) {
            return paramName + "地区编码错误";
        }
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            // The weighted sum mod 11 picks the expected last character: a sum of 167 leaves 2, so
            // it must be X. A lowercase x passes through toUpperCase.
            if (Character.toUpperCase(id.charAt(17)) != CHECK_CODES.charAt(sum % 11)) {
                return paramName + "校验码错误，不是合法的身份证号码";
            }
        }
        return "";
    }
}
