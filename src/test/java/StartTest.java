/*
 * Starts the MIDlet and waits for the splash to reach logoStage 2 and the menu to show as screen
 * state 1. Left wraps the hand from the first item to index 4, and three presses of right wrap it
 * on through 0 and 1 to 2. Fire there must set screen state 2.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void splashOpensOnTheMenuWhoseHandWrapsAndFireChooses() throws Exception {
        MainCanvas canvas = Emulator.start(Emulator.closedGateway()).gameCanvas;
        ScreenController screens = canvas.screenController;
        Emulator.await(() -> Emulator.<Byte>get(screens, "logoStage") == 2);
        Emulator.await(() -> GameConfig.screenState == 1);

        Emulator.press(Emulator.LEFT);
        assertEquals(4, (byte) Emulator.get(screens, "selectedIndex"));
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        assertEquals(2, (byte) Emulator.get(screens, "selectedIndex"));
        Emulator.press(Emulator.FIRE);
        assertEquals(2, GameConfig.screenState);
    }
}
