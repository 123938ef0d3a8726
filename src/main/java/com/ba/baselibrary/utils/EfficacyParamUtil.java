/*
 * Deprecated form validation helpers. Each method reads or takes a value; on failure it shows a
 * short toast and throws SubmitException, which @SneakyThrows lets escape without a throws clause.
 * A caller can therefore run several checks in a row and stop at the first bad field. On success
 * the checked value is returned: trimmed text, the string itself or a File.
 */
package com.ba.baselibrary.utils;

import android.text.TextUtils;
import android.widget.TextView;

import com.ba.baselibrary.exception.SubmitException;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import lombok.SneakyThrows;

/**
 * @description: 验证表单参数有效性工具
 */
@Deprecated
public class EfficacyParamUtil {
    /**
     * Returns trimmed text with no check, so an empty field gives an empty string.
     */
    public static String unVerifyParam(TextView et) {
        return et.getText().toString().trim();
    }

    @SneakyThrows
    public static String verifyParam(TextView et, String paramName) {
        String param = et.getText().toString().trim();
        if (TextUtils.isEmpty(param)) {
            ToastUtils.showShortToast(paramName + "不能为空！");
            throw new SubmitException(paramName);
        }
        return param;
    }

    /**
     * Trims first, then delegates, so the trimmed text is both what gets validated and what is
     * returned.
     */
    public static String verifyIDCardParam(TextView et, String paramName) {
        String param = et.getText().toString().trim();
        verifyIDCardParam(param,paramName);
        return param;
    }

    @SneakyThrows
    public static String verifyIDCardParam(String param, String paramName) {
        if (TextUtils.isEmpty(param)) {
            ToastUtils.showShortToast(paramName + "不能为空！");
            throw new SubmitException(paramName);
        }else{
            String validResult = null;
            try {
                // IDCardValidate returns an error message, and an empty result means the number
                // passed. A ParseException from its date check is turned into a birth-date message
                // instead.
                validResult = IDCardValidate.IDCardValidate(param, paramName);
            } catch (ParseException e) {
                e.printStackTrace();
                validResult = paramName + "出生日期无效";
            }
            if(!TextUtils.isEmpty(validResult)){
                ToastUtils.showShortToast(validResult);
                throw new SubmitException(paramName);
            }
        }
        return param;
    }

    @SneakyThrows
    public static String verifyParam(String param, String paramName) {
        if (TextUtils.isEmpty(param)) {
            ToastUtils.showShortToast(paramName + "不能为空！");
            throw new SubmitException(paramName);
        }
        return param;
    }

    @SneakyThrows
    public static String verifyDateParam(String param, String errStr) {
        if (TextUtils.isEmpty(param)) {
            ToastUtils.showShortToast(errStr);
            throw new SubmitException(errStr);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:ss");

        try {
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // into the next year.
            format.setLenient(false);
            format.parse(param);
        } catch (ParseException e) {
            ToastUtils.showShortToast(errStr);
            throw new SubmitException(errStr);
        }
        return param;
    }

    @SneakyThrows
    public static String verifyDateParam(String param, String errStr, String pattern) {
        if (TextUtils.isEmpty(param)) {
            ToastUtils.showShortToast(errStr);
            throw new SubmitException(errStr);
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);

        try {
            format.setLenient(false);
            format.parse(param);
        } catch (ParseException e) {
            // Unlike the two-argument form, the toast here is a fixed format message, while errStr
            // only goes into the exception.
            ToastUtils.showShortToast("时间格式不正确");
            throw new SubmitException(errStr);
        }

        return param;
    }

    @SneakyThrows
    public static File verifyFileParam(String imagePath, String paramName) {
        if (TextUtils.isEmpty(imagePath)) {
            ToastUtils.showShortToast(paramName + "不能为空！");
            throw new SubmitException(paramName);
        } else {
            File file = new File(imagePath);
            // A path that names no existing file gets the same empty-field toast as an empty path.
            if (!file.exists()) {
                ToastUtils.showShortToast(paramName + "不能为空！");
                throw new SubmitException(paramName);
            }
            return file;
        }
    }
}
