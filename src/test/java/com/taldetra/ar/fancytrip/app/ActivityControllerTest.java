/*
 * Tests the app's ActivityController: its activity stack, its linked history of classes, and its
 * guard against starting the same class twice in quick succession. Activities are built without
 * running any lifecycle and handed to the controller by hand. The tests then read back the top of
 * the stack, or the next intent recorded by the Robolectric application. The next helper joins a
 * recorded intent's class name and flags into one string, so a single assertEquals checks both.
 * setUp empties the controller's shared stack with finishAllActivity, so each test starts with
 * nothing on it.
 */
package com.taldetra.ar.fancytrip.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.taldetra.ar.fancytrip.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityControllerTest {
    public static class A extends Activity {}
    public static class B extends Activity {}
    public static class C extends Activity {}

    /**
     * Every start these tests expect carries this flag; next() appends the flags int to the class
     * name, so expectations are written as class name + REORDER.
     */
    private static final int REORDER = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
    private final ActivityController ctl = ActivityController.Instance();
    private Activity a, b, c;

    @Before
    public void setUp() {
        ActivityController.finishAllActivity();
        // get() only constructs the activity, with no lifecycle calls, so the controller learns of
        // a, b and c only through the explicit addActivity calls in each test.
        a = Robolectric.buildActivity(A.class).get();
        b = Robolectric.buildActivity(B.class).get();
        c = Robolectric.buildActivity(C.class).get();
    }

    @Test
    public void addSkipsSameClassOnTopAndStackTopKeepsOthersOrder() {
        ctl.addActivity(a);
        ctl.addActivity(b);
        // A second B instance added while b is on top; the pops below go b, c, a, which shows this
        // instance was not kept between b and c.
        ctl.addActivity(Robolectric.buildActivity(B.class).get());
        ctl.addActivity(c);
        // Brings b to the top while a and c keep their relative order, which is why removing b
        // exposes c and removing c exposes a.
        ctl.changeActivityToStackTop(B.class);
        assertSame(b, ctl.getPeekForStack());
        ctl.removeStackActivity(b);
        assertSame(c, ctl.getPeekForStack());
        ctl.removeStackActivity(c);
        assertSame(a, ctl.getPeekForStack());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void withNoActivityOnTheStackNothingStartsAndThereIsNoTop() {
        ctl.StartActivity((Class) A.class, null);
        // setUp left the stack empty, so no intent may be recorded and there is no top.
        assertNull(next());
        assertNull(ctl.getPeekForStack());
    }

    @Test
    public void dialogShowsOnTheActivityInFrontWithItsOwnTitle() {
        // setup() runs the full lifecycle, so this activity is in front when the first dialog is
        // requested.
        org.robolectric.android.controller.ActivityController<A> first = Robolectric.buildActivity(A.class).setup();
        AppController.GetAppController().showDialog("一");
        // The first activity is destroyed before B comes up, so the second dialog must attach to B
        // and show its own title rather than the first one.
        first.pause().stop().destroy();
        Robolectric.buildActivity(B.class).setup();
        AppController.GetAppController().showDialog("二");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("二", ((TextView) d.findViewById(R.id.tv_dialog_single_title)).getText().toString());
    }

    @Test
    public void backStartsPreviousHistoryClassAndDropsNewestEntry() {
        ctl.addActivity(a);
        ctl.addActivity(b);
        ctl.pushLinkedActivity(A.class);
        ctl.pushLinkedActivity(B.class);
        // Read before going back, so the assertion below can check that exactly one history entry
        // was dropped.
        int max = ctl.getMaxLinkedValue();
        ctl.BackThisActivity();
        assertEquals(A.class.getName() + REORDER, next());
        assertEquals(max - 1, (int) ctl.getMaxLinkedValue());
        assertSame(a, ctl.getPeekForStack());
    }

    private String next() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Null when nothing was started; otherwise the class name with the int flags appended in
        // decimal.
        return i == null ? null : i.getComponent().getClassName() + i.getFlags();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void repeatOfTopClassWithin150msIsBlocked() throws Exception {
        ctl.addActivity(a);
        ctl.addActivity(b);
        // Waits past the 150 ms window, so this first start of B is not treated as a repeat of the
        // b just added.
        Thread.sleep(200);
        ctl.StartActivity((Class) B.class, null);
        assertEquals(B.class.getName() + REORDER, next());
        // B again at once is inside the window and must record nothing.
        ctl.StartActivity((Class) B.class, null);
        assertNull(next());
        // A differs from the last class started, so it passes even inside the window; the
        // immediate repeat below is blocked.
        ctl.StartActivity((Class) A.class, null);
        assertEquals(A.class.getName() + REORDER, next());
        ctl.StartActivity((Class) A.class, null);
        assertNull(next());
        // Once the window has passed, A may be started again.
        Thread.sleep(200);
        ctl.StartActivity((Class) A.class, null);
        assertEquals(A.class.getName() + REORDER, next());
    }
}
