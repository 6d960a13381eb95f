/*
 * Walks from the menu to the two text screens and holds the arrow keys past each end of the text.
 * It checks that scrollY stops at 0 at the top and at -160 or -44 at the bottom, and that the soft
 * keys lead back to screen state 1.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HelpAndAboutTest {
    @Test
    void textScrollsWithinItsLimitsAndEitherSoftKeyReturns() throws Exception {
        MainCanvas canvas = Emulator.start(Emulator.closedGateway()).gameCanvas;
        ScreenController screens = canvas.screenController;
        Emulator.onDisplay(canvas.screenController::showMenu);

        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.LEFT_SOFT);
        assertEquals(2, GameConfig.screenState);
        // Holding up at the top for several frames must leave the text where it is.
        Emulator.hold(Emulator.UP, () -> canvas.frameCounter > 5);
        assertEquals(0, screens.scrollY);
        Emulator.hold(Emulator.DOWN, () -> screens.scrollY == -160);
        Emulator.hold(Emulator.DOWN, () -> canvas.frameCounter > 20);
        assertEquals(-160, screens.scrollY);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(1, GameConfig.screenState);

        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        assertEquals(3, GameConfig.screenState);
        // This screen's text is shorter, so scrolling stops at -44.
        Emulator.hold(Emulator.DOWN, () -> screens.scrollY == -44);
        Emulator.hold(Emulator.DOWN, () -> canvas.frameCounter > 20);
        assertEquals(-44, screens.scrollY);
        Emulator.hold(Emulator.UP, () -> screens.scrollY == 0);
        Emulator.press(Emulator.LEFT_SOFT);
        assertEquals(1, GameConfig.screenState);
    }
}
