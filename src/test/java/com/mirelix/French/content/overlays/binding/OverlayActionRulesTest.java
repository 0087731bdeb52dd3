/*
 * Tests how OverlayActionTasks turns overlay actions and action groups into runnable tasks. Target
 * is both the sender and the action target: it records each executed action's name and thread into
 * the shared _names and _thread, and ends each action through its delegate. The helpers action and
 * group build the action model, and task wraps it with a fresh Target for a tap event. The first
 * test runs the tasks on the test thread and compares the recorded names. The second sets the
 * graph's current folio first, then checks that a relative in-app link starts BrowserActivity with
 * a file URI under that folio's root.
 */
package com.mirelix.French.content.overlays.binding;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.mirelix.French.MainApplication;
import com.mirelix.French.content.overlays.IOverlayView;
import com.mirelix.French.foliomodel.BaseOverlayAction;
import com.mirelix.French.foliomodel.OnEventOverlayBinding;
import com.mirelix.French.foliomodel.OpenLinkAction;
import com.mirelix.French.foliomodel.OverlayAction;
import com.mirelix.French.foliomodel.OverlayActionGroup;
import com.mirelix.French.folioview.BrowserActivity;
import com.mirelix.French.folioview.model.FolioViewModel;
import com.mirelix.French.model.Article;
import com.mirelix.French.model.Folio;
import com.mirelix.French.model.vo.FolioDescriptor;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverlayActionRulesTest {
    /**
     * Written by Target.executeAction and read by the assertions; a copy-on-write list and a
     * volatile field keep those writes visible even if a group task executes an action on another
     * thread.
     */
    final List<String> _names = new CopyOnWriteArrayList<String>();
    /**
     * Holds the thread that executed the latest action; the one-action parallel case compares it
     * with the test thread.
     */
    volatile Thread _thread;

    /** A sender that is its own target: it records each action, cancels "stop", finishes the others. */
    class Target implements IOverlayView, IOverlayActionTarget {
        public Article getArticle() {
            return null;
        }

        /**
         * Ending through the delegate is what lets a group continue or stop: cancel for "stop",
         * which the third case expects to end a looping sequence, and done for every other name.
         */
        public void executeAction(OverlayAction action, ExecutionDelegate delegate, OnEventOverlayBinding.Type eventType) {
            _names.add(action.name);
            _thread = Thread.currentThread();
            if (action.name.equals("stop")) {
                delegate.cancel();
            } else {
                delegate.done();
            }
        }
    }

    static OverlayAction action(String name) {
        OverlayAction action = new OverlayAction();
        action.name = name;
        return action;
    }

    /**
     * A loopCount of -1 is used below for a group that repeats until cancelled.
     */
    static OverlayActionGroup group(OverlayActionGroup.Type type, int loopCount, BaseOverlayAction... actions) {
        OverlayActionGroup group = new OverlayActionGroup();
        group.type = type;
        group.loopCount = loopCount;
        group.actions = Arrays.asList(actions);
        return group;
    }

    /**
     * The event type is always TAP and the sender id "o"; the result is null for an action kind
     * the factory does not support, as the first assertion shows.
     */
    Runnable task(BaseOverlayAction action) {
        return OverlayActionTasks.createTaskForAction(action, new Target(), "o", OnEventOverlayBinding.Type.TAP, null);
    }

    @Test
    public void groupsDropUnsupportedActionsRunAOneActionParallelGroupInlineAndStopAtACancel() {
        BaseOverlayAction unsupported = new BaseOverlayAction() {};
        assertNull(task(unsupported));
        // The unsupported member is dropped from the group rather than failing it, so a loopCount
        // of 2 records exactly "a", "a".
        task(group(OverlayActionGroup.Type.SEQUENCE, 2, unsupported, action("a"))).run();
        assertEquals(Arrays.asList("a", "a"), _names);

        _names.clear();
        // Although loopCount is 3, a parallel group with one action is expected to record it once,
        // on the calling thread.
        task(group(OverlayActionGroup.Type.PARALLEL, 3, action("one"))).run();
        assertEquals(Arrays.asList("one"), _names);
        assertSame(Thread.currentThread(), _thread);

        // Without the cancel it would loop for ever.
        _names.clear();
        task(group(OverlayActionGroup.Type.SEQUENCE, -1, action("a"), action("stop"), action("b"))).run();
        // "b" never runs, because the cancel from "stop" ends both the sequence and its endless
        // loop.
        assertEquals(Arrays.asList("a", "stop"), _names);
    }

    @Test
    public void relativeLinkIsResolvedIntoTheCurrentFoliosHtmlResources() {
        FolioDescriptor descriptor = new FolioDescriptor();
        descriptor.id = "f";
        File root = new File(MainApplication.getApplication().getFilesDir(), "f");
        // The current folio must be set before the task runs, since the relative link is resolved
        // against its root.
        MainApplication.getApplication().getApplicationGraph().get(FolioViewModel.class).setCurrentFolio(new Folio(descriptor, root));

        OpenLinkAction link = new OpenLinkAction();
        link.uri = Uri.parse("HTMLResources/page.html");
        link.openInApp = true;
        task(link).run();
        // Idles the main looper before reading the started activity, so that any start posted to
        // it has run.
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadowOf(MainApplication.getApplication()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        // "HTMLResources/page.html" is expected to become the folio root "f" under the app's files
        // folder, followed by that relative path.
        assertEquals("file://" + root.getAbsolutePath() + "/HTMLResources/page.html", intent.getDataString());
    }
}
