/*
 * Helpers shared by the UI tests, all of which must run on the SWT UI thread because they call
 * Display.getCurrent(). The write and create methods build workspace files, projects and folders,
 * and deleteProjects removes them again between tests. The waitFor method pumps the event loop so
 * that asynchronous jobs and UI updates can finish. The find method walks the widget tree to
 * locate controls. Answers and press reply to modal dialogs from a timer while the test is blocked
 * inside the dialog's own event loop.
 */
package com.zenriza.ui.conf.custom;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/** Workspace files, UI waits and dialog answers for the tests, which run on the UI thread. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the event loop until the condition holds, then the events already queued (such as the combo's updates). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The 20 second deadline ends the wait through fail, which throws, so a condition that
        // never holds stops the test instead of hanging it.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // When the queue is empty, a 20 ms timer is posted so that sleep wakes up and the
            // condition is polled again even if no other event arrives.
            if (!Display.getCurrent().readAndDispatch()) {
                Display.getCurrent().timerExec(20, () -> { });
                Display.getCurrent().sleep();
            }
        }
        // After the condition holds, any events that are still queued, such as asyncExec updates,
        // are run so that the test sees their effect.
        while (Display.getCurrent().readAndDispatch()) {
            // drained
        }
    }

    /** Writes a workspace file, making its project and folders. */
    public static IFile write(String path, String text) throws CoreException {
        // The first segment of the path is the project, so "global/conf.cfc" is file conf.cfc in
        // project global.
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(path));
        create(file.getParent());
        ByteArrayInputStream contents = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        // An existing file is overwritten with force true and no local history, which lets a test
        // rewrite the same file to trigger change handling.
        if (file.exists()) {
            file.setContents(contents, true, false, null);
        } else {
            file.create(contents, true, null);
        }
        return file;
    }

    /**
     * Recurses up to the project first, so folders are created from the top down; the project is
     * created and opened, and an existing container is left alone.
     */
    private static void create(IContainer container) throws CoreException {
        if (container instanceof IProject project && !project.exists()) {
            project.create(null);
            project.open(null);
        } else if (container instanceof IFolder folder && !folder.exists()) {
            create(folder.getParent());
            folder.create(true, true, null);
        }
    }

    public static void deleteProjects() throws CoreException {
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            project.delete(true, null);
        }
    }

    /**
     * Wraps the given configuration elements in the cfc root element and its namespace, giving a
     * complete .cfc document.
     */
    public static String cfc(String configurations) {
        return "<cfc:Cfc xmlns:cfc=\"http://www.stambia.com/cfc\">" + configurations + "</cfc:Cfc>";
    }

    /** The first control of that type in the workbench window that passes the test. */
    public static <T extends Control> T find(Class<T> type, Predicate<T> test) {
        return find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), type, test);
    }

    /**
     * Depth-first pre-order search that tests the control before its children and returns null
     * when nothing matches.
     */
    public static <T extends Control> T find(Control control, Class<T> type, Predicate<T> test) {
        if (type.isInstance(control) && test.test(type.cast(control))) {
            return type.cast(control);
        }
        for (Control child : control instanceof Composite c ? c.getChildren() : new Control[0]) {
            T found = find(child, type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Sends the event straight to the button's listeners with an empty Event, without a real mouse
     * click.
     */
    public static void click(Button button, int eventType) {
        button.notifyListeners(eventType, new Event());
    }

    /** Answers the dialogs that open, in order; a dialog beyond the answers is closed and counted. */
    public static class Answers implements AutoCloseable, Runnable {
        /**
         * Replies still to use, in order; answered counts every dialog handled, and unexpected
         * counts those closed because the queue was empty.
         */
        private final Deque<Consumer<Shell>> answers = new ArrayDeque<>();
        public int answered;
        public int unexpected;
        private boolean closed;

        @SafeVarargs
        public Answers(Consumer<Shell>... answers) {
            this.answers.addAll(List.of(answers));
            // The timer keeps firing while the test is blocked in a modal dialog's nested event
            // loop, which is how the dialog gets its reply.
            Display.getCurrent().timerExec(100, this);
        }

        @Override
        public void run() {
            for (Shell shell : Display.getCurrent().getShells()) {
                // JFace dialogs keep themselves as their shell's data, which is how a dialog's
                // shell is told apart from other shells; at most one dialog is answered per tick
                // because of the break.
                if (!closed && !shell.isDisposed() && shell.isVisible() && shell.getData() instanceof Dialog) {
                    Consumer<Shell> answer = answers.poll();
                    answered++;
                    if (answer == null) {
                        unexpected++;
                        answer = Shell::close;
                    }
                    answer.accept(shell);
                    break;
                }
            }
            // After close, no new timer is scheduled, and a tick that is already pending finds
            // closed set and does nothing.
            if (!closed) {
                Display.getCurrent().timerExec(100, this);
            }
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    /** Types the texts in the dialog's text fields, in order, and presses the button with that label. */
    public static Consumer<Shell> press(String label, String... texts) {
        return shell -> {
            List<Text> fields = new ArrayList<>();
            // The predicate adds each Text and returns false, so the search never stops early and
            // collects every text field in tree order.
            find(shell, Text.class, t -> !fields.add(t));
            for (int i = 0; i < texts.length; i++) {
                fields.get(i).setText(texts[i]);
            }
            // Mnemonic markers are stripped, so "&OK" matches the label "OK".
            click(find(shell, Button.class, b -> b.getText().replace("&", "").equals(label)), SWT.Selection);
        };
    }
}
