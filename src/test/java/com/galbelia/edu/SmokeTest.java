package com.galbelia.edu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.galbelia.edu.polyv.activity.OffCourseActivity;
import com.google.android.material.tabs.TabLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void opens() {
        OffCourseActivity a = Robolectric.buildActivity(OffCourseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout t = a.findViewById(R.id.tabLayout);
        assertEquals("已下载", t.getTabAt(0).getText());
    }
}
