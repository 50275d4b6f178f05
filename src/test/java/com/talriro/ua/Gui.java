/*
 * Runs blocking library calls on a worker pool and reads or drives Swing components on the event
 * dispatch thread, polling up to 20 seconds for windows and message boxes to appear or close. A
 * test usually starts a login with start, finds its window with window, fills fields and clicks
 * buttons, handles any message box with answer, then takes the outcome with result.
 */
package com.talriro.ua;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Drives the library's dialogs in tests: blocking calls on a worker, input on the event thread. */
final class Gui {

    /**
     * A cached pool gives each started call its own thread, so a login blocked in a modal dialog
     * does not hold up the next start.
     */
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();

    static <T> Future<T> start(Callable<T> call) {
        return WORKER.submit(call);
    }

    static <T> T result(Future<T> future) throws Exception {
        // A login whose dialog is never closed fails the test with TimeoutException after 20
        // seconds instead of hanging.
        return future.get(20, TimeUnit.SECONDS);
    }

    static <T> T onEdt(Supplier<T> supplier) {
        // The list carries the value out of the lambda run on the event thread; invokeAndWait
        // returns only after it ran, so get(0) sees it, and an exception from the supplier arrives
        // wrapped in IllegalStateException.
        List<T> result = new ArrayList<>();
        try {
            SwingUtilities.invokeAndWait(() -> result.add(supplier.get()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return result.get(0);
    }

    /** Polls until the probe answers something other than null. */
    static <T> T waitFor(Supplier<T> probe) {
        // The probe runs on the event thread every 50 ms until it gives a non-null value or the 20
        // seconds pass, which ends in AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            T value = onEdt(probe);
            if (value != null) {
                return value;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    static <W extends Window> W window(Class<W> type) {
        // Windows holding a JOptionPane are skipped, so a message box is never returned as the
        // window being looked for; the first showing match wins.
        return waitFor(() -> Arrays.stream(Window.getWindows())
            .filter(w -> type.isInstance(w) && w.isShowing() && all(w, JOptionPane.class).isEmpty())
            .map(type::cast).findFirst().orElse(null));
    }

    static void waitClosed(Window window) {
        waitFor(() -> window.isShowing() ? null : Boolean.TRUE);
    }

    /**
     * Depth-first, each component before its children and siblings in getComponents order; fill
     * and texts rely on this order as the field order.
     */
    static <C extends Component> List<C> all(Container root, Class<C> type) {
        List<C> found = new ArrayList<>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    /** Sets the texts of the window's text fields, in their order on screen. */
    static void fill(Window window, String... texts) {
        onEdt(() -> {
            List<JTextComponent> fields = all(window, JTextComponent.class);
            // Text i goes to field i; fields beyond the given texts keep their contents, and more
            // texts than fields throws IndexOutOfBoundsException.
            for (int i = 0; i < texts.length; i++) {
                fields.get(i).setText(texts[i]);
            }
            return null;
        });
    }

    static List<String> texts(Window window) {
        return onEdt(() -> all(window, JTextComponent.class).stream().map(JTextComponent::getText).toList());
    }

    static void click(Window window, String buttonText) {
        JButton button = onEdt(() -> all(window, JButton.class).stream()
            .filter(b -> buttonText.equals(b.getText())).findFirst().orElseThrow());
        // invokeLater rather than invokeAndWait, so the test thread returns even when the click
        // opens a modal box that keeps the click handler from returning.
        SwingUtilities.invokeLater(button::doClick);
    }

    static void pressEscape(Window window) {
        SwingUtilities.invokeLater(() -> {
            JComponent pane = (JComponent) ((javax.swing.RootPaneContainer) window).getContentPane();
            KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
            // Runs the action bound to the Escape key on the content pane directly, instead of
            // posting a key event.
            pane.getActionForKeyStroke(escape).actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "escape"));
        });
    }

    static void closeWindow(Window window) {
        // Posts the same event the window's close button would send.
        SwingUtilities.invokeLater(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
    }

    /** Waits for a message box, answers it with the option and returns its message. */
    static String answer(int option) {
        // Finds the first showing JDialog that contains a JOptionPane; the message is read before
        // answering, because setting the value closes the box.
        JOptionPane pane = waitFor(() -> Arrays.stream(Window.getWindows())
            .filter(w -> w instanceof JDialog && w.isShowing())
            .flatMap(w -> all(w, JOptionPane.class).stream()).findFirst().orElse(null));
        Window dialog = SwingUtilities.getWindowAncestor(pane);
        String message = String.valueOf(pane.getMessage());
        SwingUtilities.invokeLater(() -> pane.setValue(option));
        // Waiting for the box to close keeps the next step from finding this same box again.
        waitClosed(dialog);
        return message;
    }

    static String closeMessage() {
        return answer(JOptionPane.OK_OPTION);
    }

    static String text(String key) {
        // Keys are looked up in the library's localization, so expected texts follow whatever
        // locale it uses.
        return CapsUserPermissionManager.getLocalization().getMessage(key);
    }
}
