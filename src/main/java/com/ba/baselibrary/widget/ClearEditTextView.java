/*
 * Text field that shows a clear icon at its right end while it has focus and holds text, and
 * empties itself when that icon is tapped. Focus changes and text changes both go through
 * setClearIcon, which swaps only the right compound drawable. It also offers a horizontal shake
 * animation.
 */
package com.ba.baselibrary.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.ba.baselibrary.R;

public class ClearEditTextView extends EditText implements View.OnFocusChangeListener, TextWatcher {


    /**
     * 删除按钮的引用
     */
    private Drawable clearDrawable;

    public ClearEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditTextView(Context context) {
        this(context, null);
    }

    public ClearEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化清空的按钮跟焦点的监听
     */
    private void init() {
        clearDrawable = getResources().getDrawable(R.drawable.ic_clear_base);
        // The bounds must be set by hand because setCompoundDrawables, unlike the intrinsic-bounds
        // variant, draws with the drawable's existing bounds.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        // 默认设置隐藏图标
        setClearIcon(false);
        // 设置焦点改变的监听
        setOnFocusChangeListener(this);
        // 调用addTextChangedListener 设置对EditText内容变化进行监听
        addTextChangedListener(this);
    }

    /**
     * 因为我们不能知道控件的右边是否被点击,这里提供一种解决方案：用触摸位置来判断是否发生点击事件
     * 右侧清空编辑框
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Index 2 is the right drawable. It is null while the icon is hidden, so taps there clear
        // nothing then.
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The hit box is the icon-wide strip just inside the right padding, centred
                // vertically; for example, with a height of 100 and a 40 px icon, y must lie
                // between 30 and 70.
                boolean touchableX = event.getX() > (getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                boolean touchableY = event.getY() > (getHeight() - clearDrawable.getIntrinsicHeight()) / 2
                        && (event.getY() < ((getHeight() + clearDrawable.getIntrinsicHeight()) / 2));
                if (touchableX && touchableY) {
                    this.setText("");
                }
            }
        }

        // The event is always passed on, so normal cursor and focus handling still runs, including
        // after a clear.
        return super.onTouchEvent(event);
    }


    //当EditText得到或者失去焦点的时候 调用 没有输入内容时隐藏图标 输入内容时显示删除图标
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Losing focus always hides the icon, and gaining focus shows it only when there is text.
        if (hasFocus) {
            // 如果拥有焦点 并且拥有内容则显示
            setClearIcon(getText().length() > 0);
        } else {
            // 没有焦点,直接隐藏
            setClearIcon(false);
        }
    }

    /**
     * 显示或隐藏删除按钮
     *
     * @param isVisible
     * @desc 自己的定义方法
     */
    private void setClearIcon(boolean isVisible) {
        Drawable drawable = null;
        if (isVisible) {
            drawable = clearDrawable;
        }

        // Re-reads the current left, top and bottom drawables so that only the right slot changes.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], drawable, getCompoundDrawables()[3]);

    }

    /**
     * 当EditText里的内容发生改变 显示或隐藏清空的按钮
     *
     * @param s      EditText里文字内容有改变后的总内容
     * @param start  内容开始变化的位置
     * @param before 被替换的原有字符数
     * @param count  新增的字符数
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This overrides TextView.onTextChanged and also implements TextWatcher's method with the
        // same signature. The icon shows only with focus and text.
        super.onTextChanged(s, start, before, count);
        setClearIcon(hasFocus() && s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 开始抖动
     *
     * @param times
     */
    public void startShake(int times) {
        // Offsets x by up to 10 px each way. CycleInterpolator(times) runs that many full sine
        // cycles within the 500 ms, so 3 gives three shakes.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(times));
        // 设置抖动时长
        translateAnimation.setDuration(500);
        startAnimation(translateAnimation);
    }

}
