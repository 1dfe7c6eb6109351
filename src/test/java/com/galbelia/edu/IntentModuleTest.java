/*
 * Robolectric tests that drive MyIntentModule the way React Native's JS side calls it. Each test
 * builds a fresh MyActivity and makes it the host's current activity through a
 * ReactApplicationContext. It then takes the module from MyReactPackage's list of native modules.
 * Results come back through two Callback lambdas that append to one shared answers list, so a test
 * reads the order and kind of each answer from that list. Started activities are read from the
 * shadow of the current activity, and store rows come from TestSupport.row.
 */
package com.galbelia.edu;

import static com.galbelia.edu.TestSupport.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.galbelia.edu.polyv.MyActivity;
import com.galbelia.edu.polyv.MyIntentModule;
import com.galbelia.edu.polyv.MyReactPackage;
import com.galbelia.edu.polyv.activity.OffCourseActivity;
import com.galbelia.edu.polyv.activity.PlayVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The module's jobs as JS calls them, with MyActivity as the current activity. */
@RunWith(RobolectricTestRunner.class)
public class IntentModuleTest {
    /**
     * Every callback answer in call order, tagged success or fail and followed by the first
     * argument, so one list shows which callback fired and with what.
     */
    private final List<String> answers = new ArrayList<>();
    private final Callback success = args -> answers.add("success " + args[0]);
    private final Callback fail = args -> answers.add("fail " + args[0]);
    private MyActivity activity;

    /**
     * Builds and sets up MyActivity with the given data extra, then returns the module. When
     * withActivity is false the context is never resumed with a host, so the module sees no
     * current activity; the dataToJS test uses this for its fail case. Each call replaces the
     * activity field, so later shadow checks look at the newest activity.
     */
    private MyIntentModule module(String data, boolean withActivity) {
        activity = Robolectric.buildActivity(MyActivity.class, new Intent().putExtra("data", data)).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        if (withActivity) {
            context.onHostResume(activity);
        }
        // The cast at index 0 throws a ClassCastException if MyReactPackage ever lists another
        // module first.
        return (MyIntentModule) new MyReactPackage().createNativeModules(context).get(0);
    }

    @Test
    public void startMyDownActivityFromJS_opensOfflineScreen() {
        // The module starts the screen from the current activity, so the started intent is read
        // from that activity's shadow.
        module(null, true).startMyDownActivityFromJS();
        assertEquals(OffCourseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playActivityFromJS_opensPlayerAndClosePlayVideoClosesIt() {
        MyIntentModule module = module(null, true);
        module.playActivityFromJS("v1");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("v1", intent.getStringExtra("videoUrl"));
        assertEquals(1, intent.getIntExtra("bitrate", 0));
        assertFalse(intent.getBooleanExtra("isMustFromLocal", true));
        // The call passes only the vid, so this name text comes from the module itself.
        assertEquals("解析", intent.getStringExtra("videoName"));

        ActivityController<PlayVideoActivity> player = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup();
        // The player is built from the same intent, so its title view shows the videoName extra.
        assertEquals("解析", ((TextView) player.get().findViewById(R.id.title)).getText().toString());
        module.closePlayVideo();
        assertTrue(player.get().isFinishing());
        // After destroy the static PlayVideoActivity.instance must be null, and the second
        // closePlayVideo checks that closing with no player open does not throw.
        player.destroy();
        assertNull(PlayVideoActivity.instance);
        module.closePlayVideo();
    }

    @Test
    public void dataToJS_answersDataOrPlaceholderOrFails() {
        // Three modules in turn: one with a data extra, one with an empty extra, and one with no
        // current activity. Each answers once, so answers 0 to 2 match these three lines.
        module("from JS", true).dataToJS(success, fail);
        module("", true).dataToJS(success, fail);
        module("from JS", false).dataToJS(success, fail);
        assertEquals("success from JS", answers.get(0));
        assertEquals("success 没有数据", answers.get(1));
        // Only the prefix is checked here, because the text after "fail " is the module's own
        // message.
        assertTrue(answers.get(2).startsWith("fail"));
        assertEquals(3, answers.size());
    }

    @Test
    public void queryAlreadyDownVideo_joinsTheCourseSectionIds() {
        MyIntentModule module = module(null, true);
        // v1 and v2 share course c1 with sections s1 and s2, and v2 is unfinished. The expected
        // answers show that unfinished rows still count. A course with no rows answers success
        // with null, which the lambda turns into the text "null". The quote in c'3 must not break
        // the query.
        row("v1", "c1", 1, "10", true);
        row("v2", "c1", 2, "10", false);
        row("v3", "c'3", 1, "10", true);
        module.queryAlreadyDownVideo("c1", success, fail);
        module.queryAlreadyDownVideo("c2", success, fail);
        module.queryAlreadyDownVideo("c'3", success, fail);
        assertEquals(List.of("success s1,s2", "success null", "success s3"), answers);
    }

    @Test
    public void myActivity_showsTextAndButton() {
        module(null, true);
        // The first child of the content view is the layout that MyActivity builds. Its children 0
        // and 1 are expected to be the text and the button.
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("hello world", ((TextView) root.getChildAt(0)).getText().toString());
        assertEquals("123123", ((Button) root.getChildAt(1)).getText().toString());
    }
}
