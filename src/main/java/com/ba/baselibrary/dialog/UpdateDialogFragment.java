/*
 * Shows an app-update prompt built from an IAppVersionInfo passed in the arguments bundle and
 * reports taps to an OnUpdateDialogListener. Views are bound in onViewCreated. Then
 * onActivityCreated reads the version info and theme, fills in the text, and only after that
 * attaches click listeners, so taps do nothing when no version info was given. setProgress swaps
 * the OK button for the progress bar once a download starts. The static isShow flag is true from
 * onCreate until onDestroyView and is shared by every instance.
 */
package com.ba.baselibrary.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ba.baselibrary.R;
import com.ba.baselibrary.bean.IAppVersionInfo;
import com.ba.baselibrary.widget.NumberProgressBar;

public class UpdateDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Used when the arguments carry no THEME_KEY.
	 */
	private int defaultThemeColor = Color.parseColor("#ffe94339");
	private int defaultTopImage= R.drawable.dialog_update_app_top_bg_base;

	private OnUpdateDialogListener listener;


	/**
	 * Static, so it holds whatever the most recently created or destroyed instance set.
	 */
	public static boolean isShow;
	IAppVersionInfo appVersionInfo;

	/**
	 * 顶部提示
	 */
	TextView titleText;
	/**
	 * 安装升级软件信息
	 */
	TextView infoText;
	/**
	 * 确定
	 */
	Button okButton;
	/**
	 * 下载进度条
	 */
	NumberProgressBar progressBar;
	/**
	 * 关闭按钮
	 */
	ImageView closeImage;
	/**
	 * 关闭按钮
	 */
	private LinearLayout closeLayout;
	/**
	 * 顶部图片
	 */
	private ImageView topImage;
	/**
	 * 忽略提醒文本
	 */
	private TextView ignoreText;

	/**
	 * 绑定控件
	 */
	private void bindViews(View rootView) {
		infoText = rootView.findViewById(R.id.tv_update_info);
		titleText = rootView.findViewById(R.id.tv_title);
		okButton = rootView.findViewById(R.id.btn_ok);
		progressBar = rootView.findViewById(R.id.npb);
		closeImage = rootView.findViewById(R.id.iv_close);
		closeLayout = rootView.findViewById(R.id.ll_close);
		topImage = rootView.findViewById(R.id.iv_top);
		ignoreText = rootView.findViewById(R.id.tv_ignore);
	}

	private void bindListeners() {
		okButton.setOnClickListener(this);
		closeImage.setOnClickListener(this);
		ignoreText.setOnClickListener(this);
	}

    /**
     * 根据从参数获取主题颜色
     */
    private void applyThemeFromArguments() {
        // Both keys use -1 to mean not set, so a passed color equal to -1 (opaque white) is
        // treated as missing and replaced by the default.
        int themeColor = getArguments().getInt("THEME_KEY", -1);
        int topImgRes = getArguments().getInt("TOP_IMAGE_KEY", -1);
        if (-1 == topImgRes) {
            if (-1 == themeColor) {
                applyTheme(defaultThemeColor,defaultTopImage);
            } else {
                applyTheme(themeColor,defaultTopImage);
            }
        }else {
        	if (-1 == themeColor) {
				applyTheme(defaultThemeColor,topImgRes);
			} else {
				applyTheme(themeColor,topImgRes);
			}
		}

    }


    /**
     * Arguments are attached only when non-null; loadVersionInfo later reads AppVersionInfo,
     * THEME_KEY and TOP_IMAGE_KEY from them.
     */
    public static UpdateDialogFragment newInstance(Bundle args) {

        UpdateDialogFragment fragment = new UpdateDialogFragment();

        if(args!=null)
            fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated has bound the views, which loadVersionInfo and applyTheme need.
        loadVersionInfo();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
		// With no listener set, every tap is ignored and the dialog stays open, including close
		// and ignore.
		if(null==listener){
			return;
		}
		// OK does not dismiss, so the dialog stays up while setProgress shows the download.
		if (id == R.id.btn_ok) {
			listener.onOk();

		} else if (id == R.id.iv_close) {
			listener.onCancel(appVersionInfo);
			listener.onClose();
			dismiss();

		} else if (id == R.id.tv_ignore) {
			listener.onIgnore();
            dismiss();

		}


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShow = true;
	    setStyle(DialogFragment.STYLE_NO_TITLE,R.style.UpdateAppDialog);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_update_app_base, container, false);
    }

    @Override
    public void onDestroyView() {
        isShow = false;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Outside touches cannot dismiss. On a forced update, back opens the home screen and
        // consumes the key so the dialog stays; otherwise returning false lets back cancel
        // normally.
        getDialog().setCanceledOnTouchOutside(false);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					if(null!=appVersionInfo&&appVersionInfo.getAppVersionForce_()) {//点击了强制更新后就不能再取消了
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);//返回手机主界面
						startActivity(intent);
						return true;
					}
				}
				return false;
			}
		});
		Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        // Height is 80% of the screen height, so 1920 px gives 1536.
        params.height= (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.8f);
        window.setAttributes(params);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

    }

    public UpdateDialogFragment setOnUpdateDialogListener(OnUpdateDialogListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * @param progress
     * [0f,1f]
     */
    public void setProgress(float progress) {
        // Progress is expected in [0,1], so 0.456 becomes 46 of 100; views are touched only while
        // the fragment is not being removed.
        if (!isRemoving()) {
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.GONE);
            }
            progressBar.setProgress(Math.round(100.0f * progress));
            progressBar.setMax(100);
        }

    }

    private void loadVersionInfo() {
        // The bundle entry under AppVersionInfo is cast to IAppVersionInfo.
        appVersionInfo = getArguments().getParcelable("AppVersionInfo");
        // The theme is applied even without version info.
        applyThemeFromArguments();

        if (null != appVersionInfo) {
            String title = appVersionInfo.getAppVersionTitle_();
            String version = appVersionInfo.getAppVersionName_();
            String targetSize = appVersionInfo.getAppVersionTargetSize_();
            String updateLog = appVersionInfo.getAppVersionMsg_();

            String msg = "";

            // The size line, followed by a blank line, comes before the update log; when both are
            // empty the info text is blank.
            if (!TextUtils.isEmpty(targetSize)) {
                msg += "新版本大小：" + targetSize + "\n\n";
            }

            if (!TextUtils.isEmpty(updateLog)) {
                msg += updateLog;
            }

            infoText.setText(msg);

            // A missing title falls back to a question naming the version, and a null version name
            // prints as "null".
            if (TextUtils.isEmpty(title)) {
                title = String.format("是否升级到%s版本？", version);
            }

            titleText.setText(title);

			//是否需要强制
			if (appVersionInfo.getAppVersionForce_())
				closeLayout.setVisibility(View.GONE);
			else{
				//是否要显示不在提醒
				if(appVersionInfo.isShowIgnoreVersion_()){
					// Reached only when the update is not forced, since a forced update hides the
					// close row and never shows ignore.
					ignoreText.setVisibility(View.VISIBLE);
				}
			}
            // Listeners are attached only here, so without version info the buttons stay inert.
            bindListeners();
        }

    }
    private void applyTheme(int themeColor,int resource) {
        topImage.setImageResource(resource);
        // The theme color tints both the progress text and the reached part of the bar.
        progressBar.setProgressTextColor(themeColor);
        progressBar.setReachedBarColor(themeColor);
    }

    public interface OnUpdateDialogListener {
        void onOk();
        void onIgnore();
        void onCancel(IAppVersionInfo appVersionInfo);
        void onClose();
    }
}
