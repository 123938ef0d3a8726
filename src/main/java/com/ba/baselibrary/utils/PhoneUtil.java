/*
 * Wraps system intents for calling, dialing, texting and adding a contact, plus a contacts lookup
 * for one number and a MIUI check through a system property. Each starter builds a tel:, smsto: or
 * extras intent from its arguments and hands it to the system screen. The lookup and the MIUI
 * check answer false on any failure.
 */
package com.ba.baselibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * Calls, dialer, SMS and contacts. addressId is the caller's own id of the address entry; the
 * system screens do not take it.
 */
public class PhoneUtil {

    public static void startCellPhoneActivity(Activity activity, int addressId, String number) {
        // ACTION_CALL places the call at once; ACTION_DIAL below only opens the dialer with the
        // number filled in.
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    }

    public static void startCellPhoneDialActivity(Activity activity, int addressId, String number) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static void startSentSMSActivity(Activity activity, int addressId, String number) {
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
    }

    /**
     * Whether the number stands in the phone's contacts.
     */
    public static boolean isExistNumInPhone(Context context, String number) {
        // An empty or null number answers false without querying the content resolver.
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        // Encoding keeps characters such as # or spaces from breaking the lookup path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // Try-with-resources closes the cursor, and a single matching row is enough.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup._ID}, null, null, null)) {
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            LogUtils.w("PhoneUtil", e);
            return false;
        }
    }

    /**
     * The system's insert-contact screen with name and number, and email and company when given.
     */
    public static void startAddContactActivity(Activity activity, int addressId, String number, String name,
                                               String email, String company) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        // An empty email or company is left out, so those form fields stay blank.
        if (!TextUtils.isEmpty(email)) intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        if (!TextUtils.isEmpty(company)) intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
        activity.startActivity(intent);
    }

    /**
     * MIUI sets the system property ro.miui.ui.version.name.
     */
    public static boolean isMIUI() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            // Calls SystemProperties.get(key, default) by reflection with "" as the default, so an
            // unset property and a reflection failure both give false.
            String name = (String) properties.getMethod("get", String.class, String.class)
                    .invoke(null, "ro.miui.ui.version.name", "");
            return !TextUtils.isEmpty(name);
        } catch (Exception e) {
            return false;
        }
    }
}
