/*
 * Shows a full-screen pattern lock that either checks a drawn pattern (mode 0) or records a new
 * one and toggles the lock (mode 1). The static launchers put the mode, an auto-close flag and a
 * title into the intent, and onCreate and initView read them back. Each finished pattern goes to
 * an AppLockManager instance, which does the check or save. Its ok and finished states then decide
 * the error colouring and the message, and whether the screen closes, marks the app unlocked, or
 * ends the process.
 */
package com.ba.baselibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.ba.baselibrary.R;
import com.ba.baselibrary.conf.RxEventConstants;
import com.ba.baselibrary.utils.rxbus.RxBus;
import com.ba.baselibrary.utils.rxbus.RxEvent;
import com.ba.baselibrary.widget.patternlocker.AppLockManager;
import com.ba.baselibrary.widget.patternlocker.OnPatternChangeListener;
import com.ba.baselibrary.widget.patternlocker.PatternIndicatorView;
import com.ba.baselibrary.widget.patternlocker.PatternLockerView;

import java.util.List;

public class AppLockerDefaultActivity extends BaseActivity {
    public static final int LOCKER_OPERATION_CHECKING = 0;
    public static final int LOCKER_OPERATION_SETTING = 1;

    /**
     * Defaults to checking when the intent carries no "locker_operation" extra.
     */
    int operation = LOCKER_OPERATION_CHECKING;

    TextView messageText;
    Switch switchButton;
    PatternIndicatorView indicatorView;
    PatternLockerView lockerView;
    private AppLockManager settings;
    /**
     * Read from the "isToFinish" extra in initView and used by loadData to close the screen
     * shortly after it opens.
     */
    boolean toFinish = false;//是否要关闭此页

    /**
     * Opens the screen in setting mode.
     */
    public static void onStartActivity(Context context) {
        onStartActivity(context, LOCKER_OPERATION_SETTING);
    }
    /**
     * Opens the screen in checking mode with isToFinish set, so loadData closes it again soon
     * after it opens.
     */
    public static void onStartLockerToFinish(Context context) {
        onStartActivity(context, LOCKER_OPERATION_CHECKING, true);
    }
    /**
     * Opens setting mode only when the lock is disabled or no pattern has been saved yet. When
     * both are already true it does nothing.
     */
    public static void onStartSettingByUnSet(Context context) {
        if(AppLockManager.isLockEnabled() && AppLockManager.isPatternSet()){

        }else {
            onStartActivity(context, LOCKER_OPERATION_SETTING);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent().hasExtra("locker_operation")){
            operation = getIntent().getIntExtra("locker_operation",LOCKER_OPERATION_CHECKING);
        }
        // Checking mode hides the status bar and the toolbar. mToolBar is only assigned by
        // BaseActivity.setContentView, so it is hidden after setContentView.
        if (operation == LOCKER_OPERATION_CHECKING) {
            //设置全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_base_app_locker);
            mToolBar.setVisibility(View.GONE);
        }
        else if (operation == LOCKER_OPERATION_SETTING) {
            setContentView(R.layout.activity_base_app_locker);
        }
    }

    @Override
    protected void loadData() {
        //延迟关闭
        if(toFinish){
            // The posted task waits 100 ms and then finishes the activity.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            });
        }
    }

    @Override
    protected void initView() {
        toFinish = getIntent().getBooleanExtra("isToFinish",false);
        indicatorView = findViewById(R.id.pattern_indicator_view);
        lockerView = findViewById(R.id.pattern_locker_view);
        messageText = findViewById(R.id.text_msg);
        //开关
        switchButton = findViewById(R.id.switchBtn);
        if (operation == LOCKER_OPERATION_CHECKING) {
            messageText.setText("绘制您的图案");
            switchButton.setVisibility(View.GONE);
        }
        else if (operation == LOCKER_OPERATION_SETTING) {
            messageText.setText("设置解锁图案");
            switchButton.setVisibility(View.VISIBLE);
        }
        else {
            finish();
        }
        // The switch is set to the stored state before the listener is attached, so this first
        // setChecked does not write the state back.
        switchButton.setChecked(AppLockManager.isLockEnabled());
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //存储应用锁状态
                AppLockManager.setLockEnabled(isChecked);
            }
        });
        // The listener is registered before settings is created. That works because its callbacks
        // only read settings after the user draws a pattern.
        lockerView.setOnPatternChangedListener(new OnPatternChangeListener() {
            @Override
            public void onStart(PatternLockerView view) {
            }
            @Override
            public void onChange(PatternLockerView view, List<Integer> hitIndexList) {
            }
            @Override
            public void onComplete(PatternLockerView view, List<Integer> hitIndexList) {
                // A wrong pattern passes true to updateStatus and updateState, so the locker and
                // indicator show their error state.
                boolean correct = storePatternAndVerify(hitIndexList);
                view.updateStatus(!correct);
                indicatorView.updateState(hitIndexList, !correct);
                updateMessage();
            }
            // Nothing happens until settings reports finished. Then checking mode either marks the
            // app unlocked and closes, or ends the app, and setting mode closes, clearing the
            // unlocked flag when the save succeeded.
            @Override
            public void onClear(PatternLockerView view) {
                if (settings.isFinish()) {
                    if (operation == LOCKER_OPERATION_CHECKING) {
                        //验证成功
                        if ( settings.isOk() ) {
                            //自动通过应用锁
                            AppLockManager.setUnlocked(true);
                            finish();
                        }
                        else {
                            //发送全局
                            RxBus.getDefault().post(new RxEvent(RxEventConstants.WHAT_FINISH_ALL_ACTIVITY));
                            // A wrong final pattern in checking mode posts the finish event and then ends
                            // the whole process, not only this screen.
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }
                    }
                    else if (operation == LOCKER_OPERATION_SETTING) {
                        //设置成功
                        if (settings.isOk()) {
                            AppLockManager.setUnlocked(false);
                        }
                        finish();
                    }
                }
            }
        });
        //获取缓存
        settings = new AppLockManager();
    }

    /**
     * Shows the manager's current message, using the primary colour when the last step was ok and
     * the accent colour otherwise.
     */
    private void updateMessage() {
        messageText.setText(settings.getMessage());
        int color = settings.isOk() ?
                getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorAccent);
        messageText.setTextColor(color);
    }

    /**
     * Checking mode compares the pattern and setting mode saves it. Both report the outcome
     * through settings.isOk().
     */
    private boolean storePatternAndVerify(List<Integer> hitIndexList) {
        if (operation == LOCKER_OPERATION_CHECKING) {
            settings.checkPattern(hitIndexList);
        }
        else if (operation == LOCKER_OPERATION_SETTING) {
            //默认值为保存图案，和验证图案
            settings.savePattern(hitIndexList);
        }
        return settings.isOk();
    }

    public static void onStartActivity(Context context,int lockerOperation){
        onStartActivity(context,lockerOperation,false);
    }
    /**
     * Also passes "titleName", which BaseActivity.initTitleBar uses as the toolbar title instead
     * of the activity label.
     */
    public static void onStartActivity(Context context,int lockerOperation,boolean isToFinish){
        Intent intent = new Intent(context, AppLockerDefaultActivity.class);
        intent.putExtra("locker_operation",lockerOperation);
        intent.putExtra("isToFinish",isToFinish);
        intent.putExtra("titleName","应用锁");
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In checking mode Back does not just close the lock. It posts the finish event and kills the
        // process, so the app cannot be reached without the pattern.
        if (operation == LOCKER_OPERATION_CHECKING) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                //发送全局
                RxBus.getDefault().post(new RxEvent(RxEventConstants.WHAT_FINISH_ALL_ACTIVITY));
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                return true;
            }
        }
        // In setting mode, and for keys other than Back, the event goes to the inherited handling.
        return super.onKeyDown(keyCode, event);
    }
}
