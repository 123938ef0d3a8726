/*
 * Builds and shows AlertDialogs from a single themed builder factory, so every prompt, choice
 * list, edit box and confirmation in the library shares one style. Object-based overloads turn
 * each element into display text through an OnGenerateTextsListener. They work out checked or
 * selected positions by comparing that text, then hand plain String arrays to the array overloads
 * that set up the builder. Lookup helpers translate between parallel id and text arrays. The phone
 * helpers chain two dialogs: after a call or message action, a second dialog offers to save a
 * number not yet in the contacts.
 */
package com.ba.baselibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.ba.baselibrary.R;

import java.util.Hashtable;
import java.util.List;

@SuppressWarnings("rawtypes")
public class DialogUtil {


    /**
     * Holds the builder from the most recent showAddContactsDialog call and is replaced on each
     * call.
     */
    static AlertDialog.Builder addContactsDialog;
    /**
     * Holds the builder from the most recent showCallPhoneDialog call and is replaced on each
     * call.
     */
    public static AlertDialog.Builder callPhoneDialog;

    /**
     * Supplies the display text for an element. The object-based overloads also compare these
     * texts to decide which items start checked or selected, so equal texts count as the same
     * item.
     */
    public interface OnGenerateTextsListener<Obj> {
        String getTextByObject(Obj obj);
    }

    /**
     * Receives the edit box content when the positive button of showEditDialog is pressed.
     */
    public interface OnEditListener {
        void onOk(String str);
    }

    public static void showHintDialog(Context context, CharSequence message,
                                      DialogInterface.OnClickListener onClickListener) {
        getBuilder(context).setTitle("提示").setMessage(message)
                .setPositiveButton("确定", onClickListener).show();
    }

    /**
     * Every dialog in this class starts here, so changing the theme restyles all of them.
     */
    public static AlertDialog.Builder getBuilder(Context context) {
        return new AlertDialog.Builder(context, R.style.CustomDialogTheme);
    }

    /**
     * Returns without showing anything when listener is null. A null checkList leaves every box
     * unchecked, because a new boolean array starts all false.
     */
    public static void showMultiChoiceDialog(Context context, String title, List<?> dataList, OnGenerateTextsListener listener, List<?> checkList,
                                             DialogInterface.OnMultiChoiceClickListener onMultiChoiceClickListener, DialogInterface.OnClickListener onClickListener) {


        if (listener == null) {
            return;
        }
        // Both arrays line up index for index with dataList, which is what the multi-choice
        // builder expects.
        boolean[] checkBox = new boolean[dataList.size()];
        String[] codeTypeNames = new String[dataList.size()];

        for (int i = 0; i < dataList.size(); i++) {
            Object object = dataList.get(i);
            if (listener != null) {
                if (checkList != null) {
                    checkBox[i] = false;

                    // Compares by text, not by reference. With item texts "a","b","c" and a
                    // checkList whose only text is "b", checkBox becomes false,true,false. Any
                    // data item whose text equals a checked item's text is also checked.
                    for (int m = 0; m < checkList.size(); m++) {
                        if (listener.getTextByObject(object).equals(listener.getTextByObject(checkList.get(m)))) {
                            checkBox[i] = true;
                            break;
                        }
                    }
                }

                codeTypeNames[i] = listener.getTextByObject(object);
            }
        }

        // The String array argument resolves this call to the array overload, not to this method.
        showMultiChoiceDialog(context, title, codeTypeNames, checkBox, onMultiChoiceClickListener, onClickListener);

    }

    public static void showSingleChoiceDialog(Context context, String title, List<?> dataList, OnGenerateTextsListener listener, Object select,
                                              DialogInterface.OnClickListener onClickListener) {

        if (listener == null) {
            return;
        }
        // Stays 0 when select is null or matches nothing, so the first item is then shown as
        // selected.
        int selectIndex = 0;
        String[] codeTypeNames = new String[dataList.size()];
        for (int i = 0; i < dataList.size(); i++) {
            Object object = dataList.get(i);
            if (select != null && listener != null) {
                // The loop has no break, so with duplicate texts the last match wins: for texts
                // "x","y","y" and a selected text of "y", selectIndex ends as 2.
                if (listener.getTextByObject(object).equals(listener.getTextByObject(select))) {
                    selectIndex = i;
                }
            }
            codeTypeNames[i] = listener.getTextByObject(object);
        }
        showSingleChoiceDialog(context, title, codeTypeNames, selectIndex, onClickListener);

    }

    public static void showSingleChoiceDialog(Context context, String title, List<String> list, int selectIndex, DialogInterface.OnClickListener listener) {
        showSingleChoiceDialog(context, title, list.toArray(new String[list.size()]), selectIndex, listener);
    }

    /**
     * A null or empty title leaves the dialog untitled. The negative button has no listener, so it
     * only closes the dialog, and the click listener receives the tapped item's index in which.
     */
    public static void showSingleChoiceDialog(Context context, String title, String[] items, int selectIndex, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = getBuilder(context);
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        builder.setSingleChoiceItems(items, selectIndex, listener)
                .setNegativeButton("取消", null).show();
    }

    public static void showMultiChoiceDialog(Context context, String title, List<String> list, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener onMultiChoiceClick, DialogInterface.OnClickListener listener) {
        showMultiChoiceDialog(context, title, list.toArray(new String[list.size()]), checkedItems, onMultiChoiceClick, listener);
    }

    /**
     * checkedItems must be as long as items. The multi-choice listener fires on each toggle, while
     * the positive-button listener fires once at confirmation, so callers that need the final
     * choice must track the toggles themselves.
     */
    public static void showMultiChoiceDialog(Context context, String title, String[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener onMultiChoiceClick, DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = getBuilder(context);
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);

        builder.setMultiChoiceItems(items, checkedItems, onMultiChoiceClick)
                .setPositiveButton("确定", listener)
                .setNegativeButton("取消", null).show();
    }


    public static void showListDialog(Context context, String title, List<?> dataList, OnGenerateTextsListener listener, DialogInterface.OnClickListener onClickListener) {
        // Returns silently when listener or dataList is null.
        if (listener == null || dataList == null) {
            return;
        }
        String[] codeTypeNames = new String[dataList.size()];
        for (int i = 0; i < dataList.size(); i++) {
            Object object = dataList.get(i);
            codeTypeNames[i] = listener.getTextByObject(object);
        }
        showListDialog(context, title, codeTypeNames, onClickListener);

    }


    /**
     * The supplied view becomes the dialog body, and the caller reads any input from it inside
     * onClickListener.
     */
    public static void showViewDialog(Context context, String title, View view,
                                      DialogInterface.OnClickListener onClickListener) {
        getBuilder(context).setTitle(title).setView(view).setPositiveButton("确定", onClickListener).setNegativeButton("取消", null).show();

    }


    /**
     * Builds the hint by putting a fixed prefix before the title.
     */
    public static void showEditDialog(Context context, String title, String text, final OnEditListener listener) {
        showEditDialog(context, title, "请输入" + title, text, listener);
    }

    public static void showEditDialog(Context context, String title, String hint, String text, final OnEditListener listener) {
        // Inflated with no parent, so the builder attaches the view when the dialog is created.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_base, null);

        // Kept final so the positive-button callback can read the text the user typed when it is
        // pressed.
        final EditText et = view.findViewById(R.id.edit_text);
        et.setText(text);
        et.setHint(hint);

        getBuilder(context).setTitle(title).setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null listener still lets the dialog open and close; the entered text is then
                // discarded.
                if (listener != null) {
                    listener.onOk(et.getText().toString());
                }
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * Returns the shown dialog so the caller can dismiss it later.
     */
    public static AlertDialog showConfirmDialog(Context context, CharSequence title, CharSequence message,
                                                DialogInterface.OnClickListener clickListener) {
        return getBuilder(context).setTitle(title).setMessage(message)
                .setPositiveButton("确定", clickListener)
                .setNegativeButton("取消", null).show();
    }


    /**
     * Maps an id to its text through parallel arrays: textList must be at least as long as idList.
     * With ids "1","2" and texts "A","B", id "2" gives "B", while an unknown "3" comes back
     * unchanged. A null or empty id is returned as is.
     */
    public static String getTextById(String id, String[] textList, String[] idList) {
        if (TextUtils.isEmpty(id)) {
            return id;
        }
        // Rebuilt on every call. Duplicate ids keep the later text, and a null id or text entry
        // makes Hashtable.put throw.
        Hashtable hashtable = new Hashtable();
        for (int i = 0; i < idList.length; i++) {
            hashtable.put(idList[i], textList[i]);
        }
        if (!hashtable.containsKey(id)) {
            return id;
        }
        return (String) hashtable.get(id);

    }


    /**
     * Does the reverse of getTextById: unknown, null or empty text is returned unchanged, and
     * duplicate texts keep the later id.
     */
    public static String getIdByText(String text, String[] textList, String[] idList) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        Hashtable hashtable = new Hashtable();
        for (int i = 0; i < textList.length; i++) {
            hashtable.put(textList[i], idList[i]);
        }
        if (!hashtable.containsKey(text)) {
            return text;
        }
        return (String) hashtable.get(text);


    }

    /**
     * Returns the first index whose id equals the given id, otherwise defaultPosition. A null id
     * or idList throws inside the try, and that path also falls back to defaultPosition after
     * printing the stack trace.
     */
    public static int getPositionById(String id, String[] idList, int defaultPosition) {
        try {
            for (int i = 0; i < idList.length; i++) {
                if (id.equals(idList[i])) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultPosition;
    }

    /**
     * Works like the String version; only a null idList can reach the catch block.
     */
    public static int getPositionById(int id, int[] idList, int defaultPosition) {
        try {
            for (int i = 0; i < idList.length; i++) {
                if (id == idList[i]) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultPosition;
    }


    public static void showListDialog(Context context, String title, String[] items, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = getBuilder(context);
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);

        // The negative button only closes the dialog. The listener gets the tapped index, which
        // matches the order of items.
        builder.setItems(items, listener).setNegativeButton("取消", null).show();

    }


    public static void showListDialog(Context context, String title, List<String> list, DialogInterface.OnClickListener listener) {
        showListDialog(context, title, list.toArray(new String[list.size()]), listener);
    }


    /**
     * Works like the List-based overload for arrays, and likewise returns silently on a null
     * listener or array.
     */
    public static void showListDialog(Context context, String title, Object[] objs, OnGenerateTextsListener listener, DialogInterface.OnClickListener onClickListener) {
        if (listener == null || objs == null) {
            return;
        }
        String[] items = new String[objs.length];
        for (int i = 0; i < objs.length; i++) {
            items[i] = listener.getTextByObject(objs[i]);
        }
        showListDialog(context, title, items, onClickListener);


    }


    public static AlertDialog showConfirmDialog(Context context, CharSequence message,
                                                DialogInterface.OnClickListener clickListener) {
        return getBuilder(context).setTitle("提示").setMessage(message)
                .setPositiveButton("确定", clickListener)
                .setNegativeButton("取消", null).show();
    }

    /**
     * Shows no title and no negative button, so the positive button is the only button.
     */
    public static void showMsgDialog(Context context, CharSequence message,
                                     DialogInterface.OnClickListener clickListener) {
        getBuilder(context).setMessage(message)
                .setPositiveButton("确定", clickListener).show();

    }

    /**
     * Lets the caller set both button labels and actions.
     */
    public static AlertDialog showConfirmDialog(Context context, CharSequence message, String btn1, String btn2,
                                                DialogInterface.OnClickListener clickListener1, DialogInterface.OnClickListener clickListener2) {
        return getBuilder(context).setTitle("提示").setMessage(message)
                .setPositiveButton(btn1, clickListener1)
                .setNegativeButton(btn2, clickListener2).show();
    }


    /**
     * context must be an Activity because the item handler casts it, and a plain Context fails
     * only when an item is tapped. The item index selects the action: 0 places a call, 1 opens the
     * dialer, 2 opens an SMS screen.
     */
    public static void showCallPhoneDialog(final Context context, final int addressId, final String number, final String name) {
        String[] items = new String[3];
        items[0] = "直接拨打电话";
        items[1] = "打开拨号界面";
        items[2] = "发短信";
        callPhoneDialog = getBuilder(context).setTitle("选择操作").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        PhoneUtil.startCellPhoneActivity((Activity) context, addressId, number);
                        break;
                    case 1:
                        PhoneUtil.startCellPhoneDialActivity((Activity) context, addressId, number);
                        break;
                    case 2:

                        PhoneUtil.startSentSMSActivity((Activity) context, addressId, number);
                        break;

                }
                // Runs after whichever action was chosen, so the add-contact prompt appears only
                // when number is not already stored on the phone.
                boolean isExist = PhoneUtil.isExistNumInPhone(context, number);
                if (!isExist) {
                    showAddContactsDialog(context, addressId, number, name);

                }
            }

        });
        callPhoneDialog.show();
    }


    public static void showAddContactsDialog(final Context context, final int addressId, final String number, final String name) {

        addContactsDialog = getBuilder(context).setTitle("提示").setMessage("添加到手机通讯录").setPositiveButton("添加到手机通讯录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes empty strings for the last two fields, so only the id, number and name
                // are filled in.
                PhoneUtil.startAddContactActivity((Activity) context, addressId, number, name, "", "");
            }
        }).setNegativeButton("取消", null);


        addContactsDialog.show();

    }

}
