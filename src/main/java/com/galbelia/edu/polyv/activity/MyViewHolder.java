/*
 * Plain container of public view references (image, text, layout and generic View fields) with no
 * methods, so each field stays null until the code using it assigns it.
 */
package com.galbelia.edu.polyv.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class MyViewHolder {
    public SimpleDraweeView draweeView;
    public ImageView imageView;
    public TextView name,content,textView,studyNumber,currentPrice,time;
    public ImageView image;
    public LinearLayout linearLayout;
    public ImageView spot;
    public TextView state;
    public View view,viewTwo;
}
