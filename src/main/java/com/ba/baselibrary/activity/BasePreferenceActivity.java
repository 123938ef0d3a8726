/*
 * Wraps a preference activity in a shared layout with a toolbar and a content container. Calling
 * setContentView goes through initBaseContentView, which sets the base layout and installs the
 * toolbar as the support toolbar only when isToolbarEnabled allows it. It then places the subclass
 * layout in the container and sets the title from the "titleName" extra or the activity title.
 * After that it subscribes to RxBus, applies the immersion bar and adds a back arrow, finishing
 * with initView and then loadData. Lifecycle events are passed to BaseActivityExtend, and the bus
 * subscription is disposed in onDestroy.
 */
package com.ba.baselibrary.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.ba.baselibrary.R;
import com.ba.baselibrary.conf.RxEventConstants;
import com.ba.baselibrary.extend.BaseActivityExtend;
import com.ba.baselibrary.utils.LogUtils;
import com.ba.baselibrary.utils.rxbus.RxBus;
import com.ba.baselibrary.utils.rxbus.RxEvent;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 带标题
 */
public abstract class BasePreferenceActivity  extends AppCompatPreferenceActivity {

    public Toolbar toolbar;
    public FrameLayout contentContainer;
    Disposable rxDisposable;
    /**
     * Holds the "titleName" intent extra when one was passed; otherwise it stays null.
     */
    String title;

    protected void addContentView2(View view){
        // Index 0 puts the view first in the container, below any children added later.
        contentContainer.addView(view,0);
    }
    private void initBaseContentView(int resId,boolean isShowBackToolBar){
        // Calls the parent setContentView so this override is not re-entered.
        super.setContentView(R.layout.activity_base_preference);
        FrameLayout bannerContainer=findViewById(R.id.banner_container_base);
        contentContainer=findViewById(R.id.content_container_base);
        FrameLayout footContainer=findViewById(R.id.foot_container_base);
        FrameLayout upperContainer=findViewById(R.id.upper_container_base);
        toolbar = findViewById(R.id.toolbar);
        if(isToolbarEnabled()){
            // isToolbarEnabled defaults to false, so by default the toolbar shows a title but is
            // not the action bar.
            setSupportToolbar(toolbar);
        }
        LogUtils.d("BasePreferenceActivity","initBaseContentView");
        // Inflated with no parent, so the root element's layout_ attributes in resId are not
        // applied; the container supplies default params.
        addContentView2(getLayoutInflater().inflate(resId,null, false));
        // An intent extra overrides the activity label for both the toolbar and the window title.
        if(getIntent().hasExtra("titleName")){
            title=getIntent().getStringExtra("titleName");
            toolbar.setTitle(title);
            setTitle(title);
        }else {
            toolbar.setTitle(getTitle().toString());
        }
        // Subscribes before initView and loadData so events posted during setup are already
        // received.
        subscribeRxBus();
        initImmersionBar(getImmersionMode());
        if(isShowBackToolBar){
            initBackToolbar();
        }
        initView();
        loadData();
    }
    private void subscribeRxBus() {
        rxDisposable = RxBus.getDefault().toObservable(RxEvent.class)
                .subscribe(new Consumer<RxEvent>() {
                    @Override
                    public void accept(RxEvent rxEvent) {
                        onRxBusCall(rxEvent);
                    }
                });
    }
    protected void onRxBusCall(RxEvent rxEvent) {
        // A bus event with what WHAT_FINISH_ALL_ACTIVITY closes this activity.
        if (rxEvent.what == RxEventConstants.WHAT_FINISH_ALL_ACTIVITY) {
            finish();
        }
    }
    protected void initBackToolbar() {
        LogUtils.d("BasePreferenceActivity","initBackToolBar");
        // The arrow calls onBackPressed, so a subclass override of back handling also covers the
        // toolbar button.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
    protected abstract void initView();
    protected abstract void loadData();

    /**
     * When a subclass returns true, the toolbar becomes the support action bar.
     */
    public  boolean isToolbarEnabled(){
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i("BasePreferenceActivity","onDestroy");
        BaseActivityExtend.dispatchDestroy(this);
        if(rxDisposable!=null&&!rxDisposable.isDisposed()){
            rxDisposable.dispose();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseActivityExtend.dispatchPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseActivityExtend.dispatchResume(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
        BaseActivityExtend.dispatchStop(this);
    }

    @Override
    public void setContentView(int resId) {
        LogUtils.d("BasePreferenceActivity","setContentView");
        initBaseContentView(resId, isShowBackButton());

    }


    public void initImmersionBar(int immersionMode){
        // Only mode 0, the default from getImmersionMode, styles the navigation bar; any other
        // value leaves the system bars unchanged.
        switch (immersionMode){
            case 0:
                ImmersionBar.with(this)
                        .navigationBarColor(R.color.navigationBarColor)
                        .init();
                break;
        }
    }
    public int getImmersionMode(){
        return 0;
    }
    /**
     * Return false to leave the toolbar without a back arrow.
     */
    public  boolean isShowBackButton(){
        return true;
    }


}
