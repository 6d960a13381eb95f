/*
 * Runs the game MIDlet inside MicroEmulator's headless host and gives tests ways to reach it.
 * start boots the game with a chosen gateway; press, hold and the login helpers send keys and
 * commands; onDisplay and await keep tests in step with the display thread. The MIDlet is kept in
 * a static field, so every helper acts on the one started last, and get reads the game's private
 * fields by reflection.
 */
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real GameMIDlet in MicroEmulator's headless host, as the README does with a window,
 * and feeds it keys through the display's event queue, the way the device does.
 */
final class Emulator {
    static GameMIDlet midlet;

    /**
     * Negative key codes fed to the canvas for the arrows, fire and the two soft keys; digit keys
     * are passed as their character codes, as OnlineTest does with '0'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** Starts the game with Game.jad, its gateway pointed at the given URL. */
    static GameMIDlet start(String gatewayUrl) throws IOException {
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        // The copy replaces only the Gateway-URL line, so the game reads every other property from
        // the real Game.jad.
        Files.writeString(jad.toPath(), Files.readString(new File("Game.jad").toPath())
                .replaceAll("Gateway-URL: .*", "Gateway-URL: " + gatewayUrl));
        // The MIDlet is loaded with the system class loader, which the tests use too, so they can
        // read the game's static fields, such as GameConfig.screenState, directly.
        Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet", "--propertiesjad", jad.getPath()});
        await(() -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet
                && MIDletBridge.getMIDletContext(MIDletBridge.getCurrentMIDlet()) != null);
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        // Returns only once the canvas is on screen, so the first key a test sends has somewhere
        // to go.
        await(() -> midlet.display.getCurrent() == midlet.gameCanvas);
        return midlet;
    }

    /** A loopback address where nothing listens. */
    static String closedGateway() throws IOException {
        // Binds a free port and closes it again, so nothing is listening on it when the game
        // connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    static void press(int key) {
        // one lookup: a key that quits leaves no context for the release
        DisplayAccess keys = keys();
        keys.keyPressed(key);
        keys.keyReleased(key);
        // Waits for an empty action queued after the keys, so the press has been handled before
        // the test goes on.
        onDisplay(() -> { });
    }

    /** Holds a key down, which the canvas repeats every frame, until the condition holds. */
    static void hold(int key, BooleanSupplier until) {
        keys().keyPressed(key);
        try {
            await(until);
        } finally {
            // Released in finally, so a timed-out wait does not leave the key held down for the
            // next test.
            keys().keyReleased(key);
            onDisplay(() -> { });
        }
    }

    private static DisplayAccess keys() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Runs the action on the display's event thread, between paints and keys, and waits for it. */
    static void onDisplay(Runnable action) {
        CountDownLatch done = new CountDownLatch(1);
        midlet.display.callSerially(() -> {
            try {
                action.run();
            } finally {
                done.countDown();
            }
        });
        // A destroyed MIDlet's queue runs nothing more
        await(() -> done.getCount() == 0 || MIDletBridge.getCurrentMIDlet() != midlet);
    }

    static void await(BooleanSupplier condition) {
        // Polls every 5 ms for up to 20 seconds and fails the test with an AssertionError when the
        // time runs out.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the message screen with the given text. */
    static void awaitMessage(String text) {
        await(() -> GameConfig.screenState == 5
                && text.equals(get(midlet.gameCanvas.screenController, "message")));
    }

    /** Fills rows 3 to 17 of the field but column 1, so that the next piece ends the game. */
    static void fillField(GameBoard board) {
        // Written on the display thread so the game loop never sees a half-filled field.
        onDisplay(() -> {
            for (int row = 3; row <= 17; row++) {
                for (int c = 2; c <= 10; c++) {
                    // Column 1 stays empty so no row is full and none clears; 17 is outside the
                    // piece colours 1 to 7 that lowestPieceRow counts.
                    board.setCell(row, c, 17);
                }
            }
        });
    }

    /** The lowest row that holds a landed piece's cell (colours 1 to 7), 0 when none does. */
    static int lowestPieceRow(GameBoard board) {
        for (int row = 17; row > 0; row--) {
            for (int c = 1; c <= 10; c++) {
                if (board.getCell(row, c) >= 1 && board.getCell(row, c) <= 7) {
                    return row;
                }
            }
        }
        return 0;
    }

    /** From the menu, the second item: the login form. */
    static LoginForm openLoginForm() {
        onDisplay(midlet.gameCanvas.screenController::showMenu);
        press(RIGHT);
        press(FIRE);
        await(() -> midlet.display.getCurrent() instanceof LoginForm);
        return (LoginForm) midlet.display.getCurrent();
    }

    /** Chooses one of the login form's commands: loginCommand, registerCommand or backCommand. */
    static void choose(LoginForm form, String command) {
        Command chosen = get(form, command);
        onDisplay(() -> form.commandAction(chosen, form));
    }

    /** Fills in the login form and logs in (loginCommand) or registers (registerCommand). */
    static void signIn(String command, String account, String password) {
        LoginForm form = openLoginForm();
        onDisplay(() -> {
            Emulator.<TextField>get(form, "accountField").setString(account);
            Emulator.<TextField>get(form, "passwordField").setString(password);
        });
        choose(form, command);
    }

    /** Reads a private field of the game's own classes. */
    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name) {
        try {
            // Looks only at the runtime class's own fields, not inherited ones; any reflective
            // failure becomes an AssertionError.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
