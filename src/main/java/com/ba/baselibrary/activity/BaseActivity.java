/*
 * Base screen layout that wraps each subclass layout in a shell holding a toolbar and four frame
 * containers (upper, banner, content, foot). setContentView first builds the shell, then inflates
 * the subclass layout into the content container. The shell step finds the containers, styles the
 * bars with ImmersionBar, and sets the title and back button. Subclasses change this through
 * boolean hooks for a centred title, a back arrow, a coordinator layout and support action bar
 * use. They can also add toolbar menu items.
 */
package com.ba.baselibrary.activity;

import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ba.baselibrary.R;
import com.gyf.immersionbar.ImmersionBar;

public abstract class BaseActivity extends BaseNoUiActivity {

    //首页 顶部
    public FrameLayout mUpperContainer;
    //装载首页的广告
    public FrameLayout mBannerContainer;
    //装载全局个性视图
    public FrameLayout mContentContainer;
    //右下角
    public FrameLayout mFootContainer;
    //Toolbar标题栏
    public Toolbar mToolBar;

    /**
     * 是否开启中间标题
     */
    public boolean isMiddleTitlebar() {
        return false;
    }


    /**
     * 设置标题栏标题名字
     */
    private void setCenterTitle(String title) {
        // The toolbar's own title is cleared so the text is not shown twice next to the centred
        // view.
        mToolBar.setTitle("");
        TextView titleToolbar = findViewById(R.id.toolbar_center_title);
        titleToolbar.setText(title);
        titleToolbar.setVisibility(View.VISIBLE);
    }

    /**
     * 设置菜单选项
     *
     * @param title    标题
     * @param showType 显示样式 （ 类型：int ） android.view.MenuItem.SHOW_AS_ACTION_ALWAYS
     * @param listener 监听
     */
    public MenuItem addMenuItem(String title, int showType, MenuItem.OnMenuItemClickListener listener) {
        //先获取标题栏
        if (mToolBar.getMenu() == null) mToolBar.inflateMenu(R.menu.base_activity_menu);
        MenuItem menuItem = mToolBar.getMenu().add(title).setOnMenuItemClickListener(listener);
        menuItem.setShowAsAction(showType);
        return menuItem;
    }

    /**
     * Shorthand that shows the item in the toolbar only when there is room.
     */
    public MenuItem addMenuItem(String title, MenuItem.OnMenuItemClickListener listener) {
        return addMenuItem(title, MenuItem.SHOW_AS_ACTION_IF_ROOM, listener);
    }

    /**
     * 设置是否要更改标题框和状态栏
     */
    protected void initStatusAndNavBarType() {
        // Gives the toolbar to ImmersionBar as the title bar so it is placed beside the status
        // bar, and sets the navigation bar colour.
        ImmersionBar.with(this).titleBar(mToolBar).navigationBarColor(R.color.navigationBarColor).init();
    }

    /**
     * 初始化标题栏部分
     */
    protected void initTitleBar() {
        // Uses the activity's own title unless the intent has "titleName". In that case that
        // string also becomes the activity title, for example "应用锁" from AppLockerDefaultActivity.
        String messageTitle = getTitle().toString();
        if (getIntent().hasExtra("titleName")) {
            messageTitle = getIntent().getStringExtra("titleName");
            setTitle(messageTitle);
        }
        //设置标题名字
        setTitleBarTitle(messageTitle);
        //设置返回按钮
        setTitleBarBack();
    }

    /**
     * 设置标题栏的标题名字
     */
    protected void setTitleBarTitle(String messageTitle) {
        if (isMiddleTitlebar()) {
            setCenterTitle(messageTitle);
        } else {
            mToolBar.setTitle(messageTitle);
        }
    }

    /**
     * Hook that is true by default. BaseDrawerActivity returns false so its drawer toggle takes
     * the navigation icon.
     */
    public boolean isBackTitlebar() {
        return true;
    }

    /**
     * 设置标题栏的返回按钮
     */
    protected void setTitleBarBack() {
        if (isBackTitlebar()) {
            mToolBar.setNavigationIcon(R.drawable.ic_arrow_white_24dp);
            mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Hook that picks activity_base_coordinator instead of activity_base as the shell layout.
     */
    public boolean isCoordinatorToolbar() {
        return false;
    }

    /**
     * When true, the toolbar is also registered as the support action bar.
     */
    public boolean isSetSupportActionBar() {
        return false;
    }

    /**
     * Inflates into mCurentContainerView, so that field must already point at a container, as
     * setContentViewContainer makes it do.
     */
    public void onInflateBase(int layoutResId) {
        getLayoutInflater().inflate(layoutResId, mCurentContainerView, true);
    }

    /**
     * Order matters: the shell must exist and mCurentContainerView must be set before the subclass
     * layout is inflated into it.
     */
    @Override
    public void setContentView(int layoutResID) {
        //第一步，先设置填充布局
        setContentViewContainer();
        onInflateBase(layoutResID);
        super.setContentView(layoutResID);
    }


    /**
     * Subclasses such as BaseDrawerActivity override this to build a different shell. Any override
     * must still assign the containers, mToolBar and mCurentContainerView.
     */
    protected void setContentViewContainer() {
        //第二步，获取所有布局容器
        //获取标题栏和个性容器部分
        //获取标题栏的LayoutInflater，并获取布局中的占位Layout文件
        int idRes = isCoordinatorToolbar() ? R.layout.activity_base_coordinator : R.layout.activity_base;
        super.setContentViewSuper(idRes);
        //顶部广告
        mBannerContainer = findViewById(R.id.banner_container_base);
        //内容
        mContentContainer = findViewById(R.id.content_container_base);
        //底部
        mFootContainer = findViewById(R.id.foot_container_base);
        //顶部
        mUpperContainer = findViewById(R.id.upper_container_base);
        //toolbar
        mToolBar = findViewById(R.id.toolbar);
        //是否开启sdk标题栏
        if (isSetSupportActionBar()) setSupportActionBar(mToolBar);
        // Bar styling and title setup read mToolBar, so they run only after it has been found.
        initStatusAndNavBarType();
        initTitleBar();
        //当前显示个性Layout
        mCurentContainerView = mContentContainer;
    }

    /**
     * index is the position in the toolbar menu, which also counts any items inflated from
     * base_activity_menu by addMenuItem.
     */
    public void setMenuItemVisible(boolean visible,int index) {
        if(mToolBar.getMenu() == null){
            return;
        }
        mToolBar.getMenu().getItem(index).setVisible(visible);
    }
}
