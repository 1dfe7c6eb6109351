/*
 * Base for screens: onCreate inflates the subclass's layout, then runs its view setup and its
 * click wiring in that order. The activity is its own click and page listener, and each of those
 * callbacks is empty, so subclasses override only the ones they use.
 */
package com.galbelia.edu;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

/**
 * Sets the content view from initContentView, then calls initView and addOnClick. Subclasses
 * override the click and page callbacks that they need.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView so that findViewById in subclasses finds its views.
        setContentView(initContentView());
        initView();
        addOnClick();
    }

    protected abstract int initContentView();

    public abstract void initView();

    public abstract void addOnClick();

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
