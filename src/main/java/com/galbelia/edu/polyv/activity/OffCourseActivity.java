/*
 * Hosts an offline-download screen where a ViewPager holds a downloaded tab and a downloading tab,
 * which share one header button and one bottom bar for edit mode. currentItem records the page
 * shown, and each header, delete and select-all click is passed to the fragment at that index. The
 * header label's text is the edit state: clicks compare it to decide whether to enter or leave
 * edit mode. The public setters let other code reset the header, the select-all label and the
 * selected count. Fields stay null until initView assigns them.
 */
package com.galbelia.edu.polyv.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galbelia.edu.BaseActivity;
import com.galbelia.edu.R;
import com.galbelia.edu.polyv.activity.adapters.DownLoadTabFragmentAdapter;
import com.galbelia.edu.polyv.activity.fragments.DownLoadSuccessFragment;
import com.galbelia.edu.polyv.activity.fragments.DownLoadingFragment;

import java.util.ArrayList;
import java.util.List;

public class OffCourseActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

    ImageView leftImage;
    LinearLayout leftLayout;
    TextView title;
    TabLayout tabLayout;
    ViewPager viewPager;
    LinearLayout rightLayout;
    TextView rightText;
    LinearLayout bottomLayout;
    TextView allSelect;
    TextView selectNumber;
    LinearLayout deleteLayout;
    private DownLoadSuccessFragment successFragment;
    private DownLoadingFragment loadingFragment;
    private List<Fragment> fragmentList;
    private DownLoadTabFragmentAdapter fragmentAdapter;
    /**
     * Tab titles, in the same order as fragmentList, so index 0 titles the downloaded fragment and
     * index 1 the downloading one.
     */
    private String[] names = new String[]{"已下载","下载中"};
    /**
     * Index of the visible page, where 0 is successFragment and 1 is loadingFragment; any other
     * value makes every tab-specific branch do nothing.
     */
    private int currentItem = 0;

    @Override
    protected int initContentView() {
        return R.layout.activity_off_course;
    }

    @Override
    public void initView() {
        // 状态栏使用深色图标
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        leftImage = findViewById(R.id.left_image);
        leftLayout = findViewById(R.id.left_layout);
        title = findViewById(R.id.title);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        rightLayout = findViewById(R.id.right_layout);
        rightText = findViewById(R.id.right_text);
        bottomLayout = findViewById(R.id.bottom_layout);
        allSelect = findViewById(R.id.all_select);
        selectNumber = findViewById(R.id.select_number);
        deleteLayout = findViewById(R.id.delete_layout);

        fragmentList = new ArrayList<>();

        leftImage.setBackgroundResource(R.drawable.main_back_w);
        title.setText("离线下载");
        rightLayout.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("编辑");

        // 加载viewPager
        tabLayout.setupWithViewPager(viewPager);
        successFragment = new DownLoadSuccessFragment();
        loadingFragment = new DownLoadingFragment();
        fragmentList.add(successFragment);
        fragmentList.add(loadingFragment);
        // The order of fragmentList decides which page index maps to which fragment, and
        // currentItem checks rely on that mapping.
        fragmentAdapter = new DownLoadTabFragmentAdapter(getSupportFragmentManager(),fragmentList,names);
        viewPager.setAdapter(fragmentAdapter);
    }

    @Override
    public void addOnClick() {
        // The activity is the single click listener, and onClick tells the views apart by id.
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
        allSelect.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
    }

    // 刷新fragment
    public void refreshDownloadSuccess() {
        // Only the downloaded tab is reloaded; calling this before initView would hit a null
        // successFragment.
        successFragment.querySuccessCourseList();
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Changing page always leaves edit mode: the label is reset, the bar hidden and the count
        // cleared, and only the newly shown fragment is told to stop editing.
        rightText.setText("编辑");
        bottomLayout.setVisibility(View.GONE);
        selectNumber.setText("");
        currentItem = viewPager.getCurrentItem();
        if(currentItem == 0) {
            successFragment.setEditMethod(false);
        }else if(currentItem == 1) {
            loadingFragment.setEditMethod(false);
        }
    }

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        //获取status_bar_height资源的ID
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is missing, so the method then returns 0.
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.right_layout:
                // The label text doubles as the mode flag, so these literals must match the ones
                // set everywhere else exactly.
                String rightStr = rightText.getText().toString();
                if(rightStr.equals("编辑")) {
                    boolean visibility = false;
                    if(currentItem == 0) {
                        // The fragment returns whether edit mode could start; on false, for
                        // example an empty downloading list, a toast appears and the label and bar
                        // stay unchanged.
                        visibility = successFragment.setEditMethod(true);
                        if(!visibility) {
                            showToast("暂无下载完成的课程");
                        }
                    }else if(currentItem == 1) {
                        visibility = loadingFragment.setEditMethod(true);
                        if(!visibility) {
                            showToast("暂无缓存中的课程");
                        }
                    }
                    if(visibility) {
                        rightText.setText("完成");
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                }else if(rightStr.equals("完成")) {
                    rightText.setText("编辑");
                    bottomLayout.setVisibility(View.GONE);
                    selectNumber.setText("");
                    // Leaving edit mode also resets the select-all label, so the next edit session
                    // starts from "select all".
                    setAllSelectText(false);
                    if(currentItem == 0) {
                        successFragment.setEditMethod(false);
                    }else if(currentItem == 1) {
                        loadingFragment.setEditMethod(false);
                    }
                }
                break;
            case R.id.delete_layout: // 删除
                if(currentItem == 0) {
                    // Deletion is left entirely to the current fragment; the label, bar and count
                    // are not touched here.
                    successFragment.deleteMethod();
                }else if(currentItem == 1) {
                    loadingFragment.deleteMethod();
                }
                break;
            case R.id.all_select: // 全选
                // The label is the toggle state: the "select all" text selects everything and
                // switches the label, and any other text deselects and restores it.
                String allSelectStr = allSelect.getText().toString();
                if(currentItem == 0) {
                    if("全部选择".equals(allSelectStr)){
                        successFragment.selectAllMethod(true);
                        allSelect.setText("取消全选");
                    }else{
                        successFragment.selectAllMethod(false);
                        allSelect.setText("全部选择");
                    }
                }else if(currentItem == 1) {
                    if("全部选择".equals(allSelectStr)){
                        loadingFragment.selectAllMethod(true);
                        allSelect.setText("取消全选");
                    }else{
                        loadingFragment.selectAllMethod(false);
                        allSelect.setText("全部选择");
                    }
                }
                break;
        }
    }

    // 当前页为指定页时重置编辑状态
    public void setSuccessState(int model) {
        // viewPager is assigned in initView, so a call before that returns without touching the
        // other still-null views.
        if(viewPager == null) {
            return;
        }
        // Only resets the screen when model matches the visible page; for example, model 1 while
        // currentItem is 0 changes nothing, and neither the fragment nor the select-all label is
        // reset.
        if(currentItem == model) {
            rightText.setText("编辑");
            bottomLayout.setVisibility(View.GONE);
            selectNumber.setText("");
        }
    }

    // 设置全选的文字
    public void setAllSelectText(boolean flag) {
        if(flag) {
            allSelect.setText("取消全选");
        }else{
            allSelect.setText("全部选择");
        }
    }

    // 设置底部已选的个数
    public void setSelectNumber(int selectNum) {
        // For example, 3 gives "(已选3) " with a trailing space, while 0 or a negative number clears
        // the text.
        if(selectNum > 0) {
            selectNumber.setText("(已选"+selectNum+") ");
        }else {
            selectNumber.setText("");
        }
    }

}
