/*
 * Reads typed values out of form TextViews or strings, in three flavours marked by suffix. Plain
 * getters return null when the text doesn't parse, the 0 variants turn that null into zero or a
 * given default, and the V variants show a toast and throw SubmitException so a submit flow can
 * abort. Most TextView overloads trim the text and delegate to the String overload.
 * putModelIntoMap separately flattens an object's fields into a map by reflection.
 */
package com.ba.baselibrary.utils;

import android.text.TextUtils;
import android.widget.TextView;

import com.ba.baselibrary.exception.SubmitException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import lombok.SneakyThrows;

public class FormParamsUtil {

	/**
	 * Empty text gives null without parsing. Strict parsing then rejects an out-of-range field
	 * such as day 32, which also yields null.
	 */
	public static Date getDateParam(String obj,String pattern){
		if (TextUtils.isEmpty(obj)){
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		try {
			format.setLenient(false);
			return format.parse(obj);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Date getDateParam(TextView tv,String pattern){
		String obj = tv.getText().toString().trim();
		return getDateParam(obj,pattern);
	}

	public static Date getDateParamLenient(TextView tv){
		String obj = tv.getText().toString().trim();
		return DateUtils.parseDateLenient(obj);
	}

	/**
	 * Empty text throws SubmitException with no toast; only a parse failure shows paramName, so
	 * paramName is the message text itself rather than a field name.
	 */
	@SneakyThrows
	public static Date getDateParamV(String obj,String paramName,String pattern){
		if (TextUtils.isEmpty(obj)){
			throw new SubmitException();
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		try {
			format.setLenient(false);
			return format.parse(obj);
		} catch (ParseException e) {
			e.printStackTrace();
			ToastUtils.showShortToast(paramName);
			throw new SubmitException();
		}
	}


	/**
	 * Any failure, including empty text, returns null; Double.valueOf also accepts forms such as
	 * 1e3 or NaN.
	 */
	public static Double getDoubleParam(TextView tv){
		String obj = tv.getText().toString().trim();
		try{
			return Double.valueOf(obj);
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * For example, text 12.5 returns 12.5, while empty text or 12,5 returns 0.0.
	 */
	public static Double getDoubleParam0(TextView tv){
		Double obj = getDoubleParam(tv);
		if (obj==null){
			return 0D;
		}
		return obj;
	}
	@SneakyThrows
	public static Double getDoubleParamV(TextView tv,String paramName){
		String obj = tv.getText().toString().trim();
		try{
			return Double.valueOf(obj);
		}catch (Exception e){
			e.printStackTrace();
			ToastUtils.showShortToast(paramName);
			throw new SubmitException(paramName);
		}
	}
	public static Double getDoubleParamV(TextView tv){
		return getDoubleParamV(tv, "参数异常");
	}

	public static String getStringParam(TextView tvById){
		return tvById.getText().toString().trim();
	}

	public static String getStringParamV(TextView tv,String paramName){
		String obj = tv.getText().toString().trim();
		return getStringParamV(obj,paramName);
	}

	/**
	 * 通过控件的hint自动生成错误信息
	 */
	public static String getStringParamV(TextView tv){
		String obj = tv.getText().toString().trim();
		// The hint doubles as the toast and exception message, so the field needs a hint set.
		String hint = tv.getHint().toString();
		return getStringParamV(obj,hint);
	}

	/**
	 * Shows paramName as it is, with no suffix appended, unlike the ID-card check below.
	 */
	@SneakyThrows
	public static String getStringParamV(String obj,String paramName){
		if (TextUtils.isEmpty(obj)){
			ToastUtils.showShortToast(paramName);
			throw new SubmitException(paramName);
		}
		return obj;
	}

	@SneakyThrows
	public static String getIDCardNumParamV(String obj,String paramName){
		if (TextUtils.isEmpty(obj)){
			ToastUtils.showShortToast(paramName+"不能为空！");
			throw new SubmitException(paramName);
		}else{
			String validResult = null;
			try {
				// An empty result means the number passed; otherwise the returned message is
				// shown. A ParseException from the birth-date check is replaced by a fixed
				// message.
				validResult = IDCardValidate.IDCardValidate(obj, paramName);
			} catch (ParseException e) {
				e.printStackTrace();
				validResult = paramName + "出生日期无效";
			}
			if(!TextUtils.isEmpty(validResult)){
				ToastUtils.showShortToast(validResult);
				throw new SubmitException(paramName);
			}
		}
		return obj;
	}
	public static String getIDCardNumParamV(String obj){
		return getIDCardNumParamV(obj, "身份证号");
	}
	public static String getIDCardNumParamV(TextView tv){
		String idCardNum = tv.getText().toString().trim();
		// The validator's return value is dropped and the trimmed text is returned, which is the
		// same string.
		getIDCardNumParamV(idCardNum, "身份证号");
		return idCardNum;
	}

	/**
	 * Long.valueOf throws on null, empty or out-of-range text such as 9223372036854775808, and the
	 * catch turns each of these into null.
	 */
	public static Long getLongParam(String obj){
		try{
			return Long.valueOf(obj);
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
	public static Long getLongParam(TextView tv){
		String obj = tv.getText().toString().trim();
		return getLongParam(obj);
	}
	public static Long getLongParam0(TextView tv){
		Long obj = getLongParam(tv);
		if (obj==null){
			return 0L;
		}
		return obj;
	}
	public static Long getLongParam0(String obj){
		Long longParam = getLongParam(obj);
		if (longParam==null){
			return 0L;
		}
		return longParam;
	}
	public static Long getLongParamV(TextView tv,String paramName){
		String obj = tv.getText().toString().trim();
		return getLongParamV(obj,paramName);
	}
	@SneakyThrows
	public static Long getLongParamV(String obj,String paramName){
		try{
			return Long.valueOf(obj);
		}catch (Exception e){
			e.printStackTrace();
			ToastUtils.showShortToast(paramName);
			throw new SubmitException(paramName);
		}
	}
	public static Long getLongParamV(TextView tv){
		return getLongParamV(tv,"参数异常");
	}

	public static Integer getIntParam(TextView tv){
		String obj = tv.getText().toString().trim();
		return getIntParam(obj);
	}

	public static Integer getIntParam(String obj){
		try{
			return Integer.valueOf(obj);
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
	public static Integer getIntParam0(String obj){
		Integer param = getIntParam(obj);
		if (param==null){
			return 0;
		}
		return param;
	}
	/**
	 * For example, getIntParam("abc", -1) returns -1. getIntParam(" 5", -1) also returns -1,
	 * because this String path doesn't trim.
	 */
	public static Integer getIntParam(String obj,int defaultValue){
		Integer param = getIntParam(obj);
		if (param==null){
			return defaultValue;
		}
		return param;
	}
	public static Integer getIntParam0(TextView tv){
		Integer param = getIntParam(tv);
		if (param==null){
			return 0;
		}
		return param;
	}
	public static Integer getIntParam(TextView tv,int defaultValue){
		Integer param = getIntParam(tv);
		if (param==null){
			return defaultValue;
		}
		return param;
	}

	@SneakyThrows
	public static Integer getIntParamV(TextView tv,String paramName){
		String obj = tv.getText().toString().trim();
		try{
			return Integer.valueOf(obj);
		}catch (Exception e){
			e.printStackTrace();
			ToastUtils.showShortToast(paramName);
			throw new SubmitException(paramName);
		}
	}
	public static Integer getIntParamV(TextView tv){
		return getIntParamV(tv,"参数异常");
	}

	/**
	 * Only fields declared on the model's own class are read, not inherited ones. Static fields
	 * and names listed in filters are skipped, and null values are left out of the map. With
	 * prefix user, a field called name becomes key user.name; with an empty or null prefix it
	 * stays name.
	 */
	public static void putModelIntoMap(Map<String, Object> map,Object model,String prefix,String... filters) {
		if (model==null){
			return;
		}
		for (Field field : model.getClass().getDeclaredFields()){
			if (Modifier.isStatic(field.getModifiers())){
				continue;
			}
			boolean continueKey = false;
			for (int i = 0 ; i < filters.length ; i ++){
				if (field.getName().equals(filters[i])){
					continueKey = true;
				}
			}
			if (continueKey){
				continue;
			}
			String key = field.getName();
			key = TextUtils.isEmpty(prefix)?key:prefix+"."+key;
			try {
				// setAccessible lets private fields be read; a field that still can't be read is
				// logged and skipped.
				field.setAccessible(true);
				Object value = field.get(model);
				if (value!=null){
					map.put(key,value);
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
}
