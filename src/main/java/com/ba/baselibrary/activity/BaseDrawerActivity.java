/*
 * Places the standard BaseActivity shell inside a DrawerLayout with a NavigationView on the start
 * side. It builds the drawer layout first, inflates the usual toolbar layout into its frame, and
 * then repeats the container and toolbar setup from BaseActivity. It also links a drawer toggle to
 * the toolbar. Back and menu selections close the drawer, and subclasses supply the drawer's
 * header and menu through setNavigationView.
 */
package com.ba.baselibrary.activity;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ba.baselibrary.R;
import com.google.android.material.navigation.NavigationView;

public abstract class BaseDrawerActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener{

    DrawerLayout drawerLayout;

    public NavigationView navigationView;

    /**
     * Turns off the back arrow so the drawer toggle's icon stays in the toolbar.
     */
    @Override
    public boolean isBackTitlebar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the screen when the drawer is already
        // closed.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        drawerLayout.closeDrawer(GravityCompat.START);
        // Returning false means NavigationView does not show the tapped item as selected.
        return false;
    }

    @Override
    protected void setContentViewContainer() {
        // The drawer layout is the root, and the usual toolbar layout goes into its content frame,
        // so the same container ids are found beneath it.
        super.setContentViewSuper(R.layout.activity_base_drawer);
        FrameLayout frameLayout =  findViewById(R.id.content_container_drawer);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        if (isCoordinatorToolbar()) {
            LayoutInflater.from(this).inflate(R.layout.activity_base_coordinator, frameLayout, true);
        }else {
            LayoutInflater.from(this).inflate(R.layout.activity_base, frameLayout, true);
        }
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
        // The toggle connects the toolbar button with the drawer, and syncState sets its icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, mToolBar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        //是否开启sdk标题栏
        if (isSetSupportActionBar()) setSupportActionBar(mToolBar);
        initStatusAndNavBarType();
        initTitleBar();
        mCurentContainerView = mContentContainer;
    }

    /**
     * 设置抽屉视图
     */
    public void setNavigationView(int layoutNavId, int menuNavId){
        if (layoutNavId>0) navigationView.inflateHeaderView(layoutNavId);
        if (menuNavId>0) navigationView.inflateMenu(menuNavId);
    }
}
