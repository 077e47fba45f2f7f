package com.galvotec;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: drives the program's forms under Xvfb the way a user does (clicks and keys on their
 * components), answers the dialogs they open and keeps what those dialogs said.
 */
public final class Ui {

    public static final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    private static final Deque<Integer> answers = new ConcurrentLinkedDeque<>();
    private static final Map<JOptionPane, Boolean> answered = Collections.synchronizedMap(new IdentityHashMap<>());

    static {
        Thread answerer = new Thread(Ui::answerDialogs, "dialog answerer");
        answerer.setDaemon(true);
        answerer.start();
    }

    private Ui() {
    }

    /** Writes the settings the program reads into the working directory. */
    public static void settings(String bccsUrl, boolean showStartupCheckBox) throws Exception {
        new File("configs").mkdirs();
        Properties system = new Properties();
        system.setProperty("isConfigToolStartupOs", "true");
        system.setProperty("isShowConfigToolStartupCheckBox", String.valueOf(showStartupCheckBox));
        try (FileOutputStream out = new FileOutputStream("configs/system.properties")) {
            system.store(out, null);
        }
        Files.write(Paths.get("configs/bccs.properties"), ("url=" + bccsUrl + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Disposes every window and forgets the dialogs, so the next test starts afresh. */
    public static void reset() throws Exception {
        edt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        messages.clear();
        answers.clear();
    }

    /** Starts the program as a user does and presses Start on the guide screen. */
    public static LoginForm startToLogin(boolean showStartupCheckBox) throws Exception {
        settings(serviceUrl(), showStartupCheckBox);
        com.tool.ToolCapCtsBCCS.main(new String[0]);
        click(showing(GuideForm.class).startButtonLabel);
        return showing(LoginForm.class);
    }

    /** Starts the program, waits for the only token to be chosen and logs in with the PIN. */
    public static LoginForm startAndLogin(String pin) throws Exception {
        LoginForm form = startToLogin(false);
        javax.swing.JComboBox usb = field(form, "usbComboBox");
        waitFor(() -> usb.getSelectedIndex() == 1, 5000);
        login(form, pin);
        return form;
    }

    /** Types the PIN into the login screen and presses Enter. */
    public static void login(LoginForm form, String pin) throws Exception {
        edt(() -> form.pinField.setText(pin));
        key(form.pinField, KeyEvent.VK_A);
        key(form.pinField, KeyEvent.VK_ENTER);
    }

    /** Sets a switch of the certificate service stand-in (its settings are read on each request). */
    public static void serviceSwitch(String name, boolean on) throws Exception {
        File file = new File(System.getenv("STUB_STATE"), "bccs/settings.properties");
        Properties p = new Properties();
        if (file.exists()) {
            p.load(Files.newBufferedReader(file.toPath()));
        }
        p.setProperty(name, String.valueOf(on));
        try (FileOutputStream out = new FileOutputStream(file)) {
            p.store(out, null);
        }
    }

    /** The address of the certificate service stand-in, as the repository's settings name it. */
    public static String serviceUrl() throws Exception {
        Properties p = new Properties();
        p.load(Files.newBufferedReader(Paths.get("../../configs/bccs.properties")));
        return p.getProperty("url");
    }

    /** The option (by index) to choose in the next option dialogs, in order; others get the first. */
    public static void answer(Integer... options) {
        Collections.addAll(answers, options);
    }

    private static void answerDialogs() {
        while (true) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    JOptionPane pane = find(((JDialog) w).getContentPane(), JOptionPane.class);
                    if (pane != null && answered.put(pane, Boolean.TRUE) == null) {
                        messages.add(String.valueOf(pane.getMessage()));
                        Object[] options = pane.getOptions();
                        Integer choice = answers.poll();
                        Object value = options == null ? (Object) JOptionPane.OK_OPTION : options[choice == null ? 0 : choice];
                        SwingUtilities.invokeLater(() -> pane.setValue(value));
                    }
                }
            }
            sleep(100);
        }
    }

    static <T> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    public static boolean waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(100);
        }
        return condition.getAsBoolean();
    }

    /** The first showing window of that type, waiting for it up to 20 s; null if none shows. */
    public static <T extends Window> T showing(Class<T> type) {
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    found[0] = w;
                    return true;
                }
            }
            return false;
        }, 20000);
        return type.cast(found[0]);
    }

    /** Waits until a dialog said text, up to 30 s, and tells whether it did. */
    public static boolean said(String text) {
        return waitFor(() -> {
            synchronized (messages) {
                return messages.stream().anyMatch(m -> m.contains(text));
            }
        }, 30000);
    }

    /** Presses and releases the mouse on the component, as a click, without waiting for it. */
    public static void click(Component c) {
        click(c, 5, 5);
    }

    /** Clicks the component at that point of it. */
    public static void click(Component c, int x, int y) {
        SwingUtilities.invokeLater(() -> {
            long now = System.currentTimeMillis();
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED, now, 0, x, y, 0, false));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
        });
    }

    /** Releases a key on the component, as typing does after the text is in. */
    public static void key(Component c, int keyCode) {
        SwingUtilities.invokeLater(() -> c.dispatchEvent(
                new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED)));
    }

    public static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** What a stand-in recorded (its file is named by the environment variable), "" if nothing. */
    public static String record(String variable) throws Exception {
        File f = new File(System.getenv(variable));
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }
}
