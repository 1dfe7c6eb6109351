/*
 * Shows a full-screen layout built in code, holding a hello-world text and a button whose clicks
 * go to this activity.
 */
package com.galbelia.edu.polyv;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MyActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createView());
    }

    private View createView() {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setGravity(Gravity.CENTER);
        // Fills the window so that CENTER gravity places the text and button in the middle of the
        // screen.
        linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView textView = new TextView(this);
        textView.setText("hello world");
        Button button = new Button(this);
        button.setText("123123");
        button.setOnClickListener(this);
        // Both children share one params object and are sized to their content; a LinearLayout is
        // horizontal by default, so they sit side by side.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(textView, layoutParams);
        linearLayout.addView(button, layoutParams);
        return linearLayout;
    }

    @Override
    public void onClick(View view) {

    }
}
