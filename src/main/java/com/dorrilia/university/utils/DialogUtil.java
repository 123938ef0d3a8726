/*
 * Shows confirmation dialogs in two ways. One is a stock AlertDialog. The other inflates a shared
 * custom layout into a ProgressDialog, and that dialog is kept in a single static field.
 * showMyDialog offers cancel and confirm and can be closed by back or an outside touch.
 * showforceDialog hides cancel and blocks both, so only code calling dismiss can close it. Because
 * one field holds the custom dialog, opening a second one before closing the first replaces the
 * reference, and dismiss then reaches only the newer dialog.
 */
package com.dorrilia.university.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrilia.university.R;

public class DialogUtil {

    /**
     * The custom dialog shown most recently by either builder. It is null after dismiss has closed
     * it.
     */
    private static ProgressDialog mProgressDialog;

    /**
     * Confirm runs the listener and cancel has no listener, so cancel just closes the dialog. This
     * dialog is not stored, so dismiss has no effect on it.
     */
    public static void showDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("确认", listener)
                .setNegativeButton("取消", null).show();
    }

    /**
     * 弹出自定义的dialog,包含取消和确定按钮
     */
    public static void showMyDialog(Context context, String title, String message, View.OnClickListener listener) {
        //注册界面dialog
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_regist, null);
        TextView mTvMsg = view.findViewById(R.id.tv_msg);
        TextView mTvTitle = view.findViewById(R.id.tv_title);
        Button mCancelBtn = view.findViewById(R.id.cancle_btn);
        Button mSureBtn = view.findViewById(R.id.sure_btn);
        RelativeLayout mTvLayout = view.findViewById(R.id.tv_layout);
        LinearLayout mLayoutTv = view.findViewById(R.id.layout_tv);
        // Hides the two layout sections these dialogs do not use, leaving the title, message and
        // buttons.
        mTvLayout.setVisibility(View.GONE);
        mLayoutTv.setVisibility(View.GONE);
        mTvTitle.setText(title);
        mTvMsg.setText(message);
        // Reads the title back after setText, so it tests the title exactly as passed. Only the
        // update-prompt title gets a left-aligned message; every other title keeps the layout's
        // gravity.
        if(mTvTitle.getText().toString().equals("更新提示")) {
            mTvMsg.setGravity(Gravity.LEFT);
        }
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the shared field, so it closes this dialog only if no other custom
                // dialog was opened after it.
                dismiss();
            }
        });
        // The confirm button does not close the dialog itself, so the listener must call dismiss
        // to close it.
        mSureBtn.setOnClickListener(listener);
        // setContentView comes after show() because ProgressDialog sets up its own content the
        // first time it is shown, which would replace a view set earlier.
        mProgressDialog = new ProgressDialog(context, R.style.Custom_dialog);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(true);
        mProgressDialog.show();
        mProgressDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 弹出自定义的dialog,只包含一个确定按钮
     */
    public static void showforceDialog(Context context, String title, String message, View.OnClickListener listener) {
        //注册界面dialog
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_regist, null);
        TextView mTvMsg = view.findViewById(R.id.tv_msg);
        TextView mTvTitle = view.findViewById(R.id.tv_title);
        Button mCancelBtn = view.findViewById(R.id.cancle_btn);
        Button mSureBtn = view.findViewById(R.id.sure_btn);
        RelativeLayout mTvLayout = view.findViewById(R.id.tv_layout);
        LinearLayout mLayoutTv = view.findViewById(R.id.layout_tv);
        mTvLayout.setVisibility(View.GONE);
        mLayoutTv.setVisibility(View.GONE);
        mTvTitle.setText(title);
        mTvMsg.setText(message);
        // Cancel is hidden here, so the listener set on it below is unreachable while it stays
        // hidden.
        mCancelBtn.setVisibility(View.GONE);
        if(mTvTitle.getText().toString().equals("更新提示")) {
            mTvMsg.setGravity(Gravity.LEFT);
        }
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mSureBtn.setOnClickListener(listener);
        mProgressDialog = new ProgressDialog(context, R.style.Custom_dialog);
        // Back and outside touches are ignored, so the dialog closes only through dismiss, usually
        // from the confirm listener.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        mProgressDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    //关闭对话框
    public static void dismiss() {
        // Does nothing when the field is null or its dialog is no longer showing; only a showing
        // dialog is closed and the field cleared.
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
