/*
 * Tests doDownVideo on MyIntentModule and the two tabs of OffCourseActivity under Robolectric,
 * against videos set up with TestSupport's serveVideo. The module's callbacks record into answers,
 * and stored rows are checked through rows(). Each test waits with waitUntil for background
 * downloads, and tearDown clears downloads so nothing carries into the next test.
 */
package com.galbelia.edu;

import static com.galbelia.edu.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.galbelia.edu.entitys.PolyvDownloadInfo;
import com.galbelia.edu.polyv.MyActivity;
import com.galbelia.edu.polyv.MyIntentModule;
import com.galbelia.edu.polyv.MyReactPackage;
import com.galbelia.edu.polyv.activity.OffCourseActivity;
import com.galbelia.edu.polyv.activity.fragments.DownLoadSuccessFragment;
import com.galbelia.edu.polyv.activity.fragments.DownLoadingFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Downloads against a local Polyv server: JS's doDownVideo and the downloading tab. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Answers from both callbacks land here in call order, tagged so a test can tell which one
     * fired.
     */
    private final List<String> answers = new ArrayList<>();
    private final Callback success = args -> answers.add("success " + args[0]);
    private final Callback fail = args -> answers.add("fail " + args[0]);

    @After
    public void tearDown() {
        clearDownloads();
    }

    private MyIntentModule module() {
        // Each call makes a fresh context with a resumed MyActivity as its current activity.
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.onHostResume(Robolectric.buildActivity(MyActivity.class).setup().get());
        // Relies on MyIntentModule being the first module that MyReactPackage creates; otherwise
        // the cast fails.
        return (MyIntentModule) new MyReactPackage().createNativeModules(context).get(0);
    }

    @Test
    public void doDownVideo_storesRowsAtTheChosenBitrateAndDownloadsBoth() throws Exception {
        serveVideo("v1", 3, 2, 50000);
        serveVideo("v2", 1, 1, 30000);
        // Entries are separated by commas and fields by "#video#", with the vid first and the
        // section id second.
        module().doDownVideo("c1", "Course", "http://localhost/c1.png", "4",
                "v1#video#s1#video#Intro#video#1,v2#video#s2#video#Next#video#2", success, fail);
        // Checked with no wait, so success is answered during the call, before any download
        // finishes.
        assertEquals(List.of("success 已加入下载列表啊"), answers);

        waitUntil(() -> rows().size() == 2 && rows().stream().allMatch(row -> row.getPercent() == row.getTotal()));
        PolyvDownloadInfo first = rows().get(0), second = rows().get(1);
        // Each row's bitrate matches the third serveVideo argument for its vid, not the list's
        // last field, which is 1 for v1.
        assertEquals(2, first.getBitrate());
        assertEquals(1, second.getBitrate());
        assertEquals(50000, first.getTotal());
        assertEquals(30000, second.getTotal());
        assertEquals("c1", first.getCourseId());
        assertEquals("s2", second.getSectionId());
        assertEquals(4, second.getCourseSort());
        // The file length equals total, so the whole file was written at the stored bitrate.
        assertEquals(50000, PolyvSDKClient.getInstance().getVideoFile("v1", 2).length());
        assertEquals(30000, PolyvSDKClient.getInstance().getVideoFile("v2", 1).length());
    }

    @Test
    public void doDownVideo_failsForAnUnknownVidOrAMalformedList() throws Exception {
        startServer();
        MyIntentModule module = module();
        // An empty list fails at once.
        module.doDownVideo("c1", "Course", "", "1", "", success, fail);
        assertEquals(List.of("fail 加入下载列表失败"), answers);
        module.doDownVideo("c1", "Course", "", "1", "v3#video#s3#video#Gone#video#1", success, fail);
        // The unknown vid adds two answers, the second of them the failure.
        waitUntil(() -> answers.size() == 3);
        assertEquals("fail 获取下载信息失败,请重试！", answers.get(2));
        assertTrue(rows().isEmpty());

        // fail is answered once a call: the loads run in order, so v2's row comes after both failures.
        serveVideo("v2", 1, 1, 1000);
        module.doDownVideo("c1", "Course", "", "1", "v8#video#s8#video#Gone#video#1,v9#video#s9#video#Gone#video#2,"
                + "v2#video#s2#video#Here#video#3,bad", success, fail);
        // Only v2 is stored, while the two unknown vids and the malformed "bad" entry together
        // give one failure answer.
        waitUntil(() -> rows().size() == 1);
        assertEquals(List.of("fail 加入下载列表失败"), answers.subList(3, answers.size()));
    }

    /** Binds the row of the first course's child, as the list does, and gives its state label. */
    private static TextView state(ExpandableListView list, int child) {
        // With no convertView the adapter builds a fresh row, so the label shows the adapter's
        // current state.
        View view = ((ExpandableListAdapter) list.getExpandableListAdapter()).getChildView(0, child, false, null, list);
        return view.findViewById(R.id.state);
    }

    /**
     * Climbs three parents from the label to the row view that handles the click; changing the row
     * layout's nesting breaks this.
     */
    private static void tap(ExpandableListView list, int child) {
        ((View) state(list, child).getParent().getParent().getParent()).performClick();
    }

    @Test
    public void downloadingTab_queuesPausesResumesAndMovesFinishedDownloads() throws Exception {
        serveVideo("v1", 1, 1, 40000);
        serveVideo("v2", 1, 1, 20000);
        row("v1", "c1", 1, "10", false);
        row("v2", "c1", 2, "10", false);
        gate = new CountDownLatch(1);
        OffCourseActivity activity = Robolectric.buildActivity(OffCourseActivity.class).setup().get();
        ExpandableListView list = list(activity, DownLoadingFragment.class);
        assertEquals("暂停中", state(list, 0).getText().toString());

        tap(list, 0);
        // A second start while the first runs only queues it: one download runs at a time.
        tap(list, 1);
        assertEquals("下载中", state(list, 0).getText().toString());
        assertEquals("等待中", state(list, 1).getText().toString());
        // Pausing the running download starts the queued one.
        tap(list, 0);
        assertEquals("暂停中", state(list, 0).getText().toString());
        assertEquals("下载中", state(list, 1).getText().toString());
        tap(list, 0);
        assertEquals("等待中", state(list, 0).getText().toString());

        gate.countDown();
        // total > 1 keeps rows whose percent and total are both 0 from passing early.
        waitUntil(() -> rows().stream().allMatch(row -> row.getPercent() == row.getTotal() && row.getTotal() > 1));
        // Finished downloads leave this tab.
        waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 0);
        // v1 waited behind v2, so its toast is the latest.
        assertEquals("section v1下载成功", ShadowToast.getTextOfLatestToast());
        assertEquals(40000, rows().get(0).getTotal());
        ExpandableListView done = list(activity, DownLoadSuccessFragment.class);
        // Both sections now sit under the one course in the downloaded tab.
        assertEquals(2, done.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void downloadingTab_showsAFailureWithItsMessageAndCode() throws Exception {
        serveVideo("v3", 1, 1, 0);
        row("v3", "c1", 1, "10", false);
        OffCourseActivity activity = Robolectric.buildActivity(OffCourseActivity.class).setup().get();
        ExpandableListView list = list(activity, DownLoadingFragment.class);
        // The label is bound before the tap and checked at the end, so the failure must update
        // this already-bound view.
        TextView state = state(list, 0);
        tap(list, 0);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message carries the HTTP_ERROR text from PolyvErrorMessageUtils followed by the
        // error code in parentheses.
        assertEquals("section v3视频获取失败，请稍后重试(error code 2)", shadowOf(dialog).getMessage().toString());
        assertEquals("下载失败", state.getText().toString());
    }
}
