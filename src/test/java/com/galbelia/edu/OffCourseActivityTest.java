/*
 * Robolectric tests of OffCourseActivity: its tab bar and title, the edit mode of its downloaded
 * tab, and the grouping and times that the downloaded tab's adapter shows. They also cover the
 * hand-off to PlayVideoActivity. Each test first writes rows to the store with TestSupport.row.
 * Where a file must exist, it creates an empty one at the path the SDK client gives for bitrate 1.
 * Only then does it build the activity, so that its fragments load those rows. Adapters are read
 * directly through getGroupView and getChildView instead of through a laid-out list.
 */
package com.galbelia.edu;

import static com.galbelia.edu.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.galbelia.edu.entitys.PolyvDownloadInfo;
import com.galbelia.edu.polyv.MyActivity;
import com.galbelia.edu.polyv.activity.OffCourseActivity;
import com.galbelia.edu.polyv.activity.PlayVideoActivity;
import com.galbelia.edu.polyv.activity.adapters.DownloadSuccessAdapter;
import com.galbelia.edu.polyv.activity.adapters.DownloadingAdapter;
import com.galbelia.edu.polyv.activity.fragments.DownLoadSuccessFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.List;

/** The offline-download screen and its downloaded tab. */
@RunWith(RobolectricTestRunner.class)
public class OffCourseActivityTest {

    /**
     * Reads the text of the TextView with this id under root. It throws a NullPointerException if
     * the id is missing and a ClassCastException if the view is of another type.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Makes an empty file where the finished download of vid at bitrate 1 lies, which is the
     * bitrate TestSupport.row stores. createNewFile returns false when a file is already there,
     * and the assert turns that into a failure instead of a silent reuse.
     */
    private static File downloadedFile(String vid) throws Exception {
        File file = PolyvSDKClient.getInstance().getVideoFile(vid, 1);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void opensWithTabsAndRefusesEditOnAnEmptyTab() {
        OffCourseActivity activity = Robolectric.buildActivity(OffCourseActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals("已下载", tabs.getTabAt(0).getText());
        assertEquals("下载中", tabs.getTabAt(1).getText());
        assertEquals("离线下载", text(activity.getWindow().getDecorView(), R.id.title));

        // With no finished rows, the edit button only shows a toast: the header keeps its edit
        // text and the bottom bar stays hidden.
        activity.findViewById(R.id.right_layout).performClick();
        assertEquals("暂无下载完成的课程", ShadowToast.getTextOfLatestToast());
        assertEquals("编辑", text(activity.getWindow().getDecorView(), R.id.right_text));
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_layout).getVisibility());

        // The left header button closes the screen.
        activity.findViewById(R.id.left_layout).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadedTabGroupsCoursesInSectionOrderAndPlaysFromTheLocalFile() throws Exception {
        // Two finished rows of c1 with sort 2 and 1, and an unfinished row of c2 that must not
        // appear in this tab. Durations are seconds held as text. 3725 is 1 h 2 min 5 s, shown as
        // 01:02:05. 75.5 is shown as 01:15, so the fraction is dropped and the hour is left out
        // under an hour.
        row("v1", "c1", 2, "3725", true);
        row("v2", "c1", 1, "75.5", true);
        row("v3", "c2", 1, "10", false);
        File file = downloadedFile("v2");
        OffCourseActivity activity = Robolectric.buildActivity(OffCourseActivity.class).setup().get();
        ExpandableListView list = list(activity, DownLoadSuccessFragment.class);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        // One group only, because c2 has nothing but an unfinished row.
        assertEquals(1, adapter.getGroupCount());
        assertEquals("共2节课程", text(adapter.getGroupView(0, true, null, list), R.id.content));
        // Child 0 is v2 because it has sectionSort 1, though the rows were inserted in the other
        // order.
        View first = adapter.getChildView(0, 0, false, null, list);
        View second = adapter.getChildView(0, 1, false, null, list);
        assertEquals("section v2", text(first, R.id.name));
        assertEquals("01:15", text(first, R.id.content));
        assertEquals("section v1", text(second, R.id.name));
        assertEquals("01:02:05", text(second, R.id.content));

        // Flat position 1 is taken as the first child of group 0, which needs that group expanded
        // in the list.
        list.performItemClick(first, 1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("v2", intent.getStringExtra("videoUrl"));
        // A downloaded video opens with isMustFromLocal true, while the JS call in
        // IntentModuleTest sends false.
        assertTrue(intent.getBooleanExtra("isMustFromLocal", false));

        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((android.widget.VideoView) player.findViewById(R.id.videoView));
        // The player's video view gets the local file made above, not a server address.
        assertEquals(file.getPath(), video.getVideoPath());
        assertEquals("section v2", text(player.getWindow().getDecorView(), R.id.title));
    }

    @Test
    public void editSelectAllAndDeleteEmptyTheTabAndTheStore() throws Exception {
        // Two finished rows in different courses, so select-all has to reach across groups, and
        // the count shows 2.
        row("v1", "c1", 1, "10", true);
        row("v2", "c2", 1, "10", true);
        File file = downloadedFile("v1");
        OffCourseActivity activity = Robolectric.buildActivity(OffCourseActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();

        activity.findViewById(R.id.right_layout).performClick();
        assertEquals("完成", text(screen, R.id.right_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_layout).getVisibility());
        activity.findViewById(R.id.all_select).performClick();
        assertEquals("取消全选", text(screen, R.id.all_select));
        assertEquals("(已选2) ", text(screen, R.id.select_number));

        // Delete removes both rows from the store, deletes v1's file and empties the list. It also
        // leaves edit mode and resets the select-all text.
        activity.findViewById(R.id.delete_layout).performClick();
        assertTrue(rows().isEmpty());
        // Only v1 has a file, and v2's missing file must not stop its row from being deleted.
        assertFalse(file.exists());
        assertEquals(0, list(activity, DownLoadSuccessFragment.class).getExpandableListAdapter().getGroupCount());
        assertEquals("编辑", text(screen, R.id.right_text));
        assertEquals("全部选择", text(screen, R.id.all_select));
    }

    @Test
    public void courseRowsOfBothTabsCountNoSectionsForACourseWithoutAList() {
        // Only the image url is set, so the course has no sections. Both group rows must still
        // draw and show a count of 0.
        PolyvDownloadInfo course = new PolyvDownloadInfo();
        course.setImageUrl("http://localhost/c1.png");
        // The adapters need only a Context and a parent view, so a plain MyActivity and a
        // FrameLayout serve here.
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        assertEquals("正在缓存0节课", text(new DownloadingAdapter(activity, List.of(course)).getGroupView(0, false, null, parent), R.id.content));
        assertEquals("共0节课程", text(new DownloadSuccessAdapter(activity, List.of(course)).getGroupView(0, false, null, parent), R.id.content));
    }
}
