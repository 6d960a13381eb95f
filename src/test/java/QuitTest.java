/*
 * Pressing left on the menu moves the hand to the fifth item and fire chooses it; the test ends
 * once the bridge's current MIDlet is no longer this one.
 */
import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

class QuitTest {
    @Test
    void fifthItemDestroysTheMidlet() throws Exception {
        GameMIDlet midlet = Emulator.start(Emulator.closedGateway());
        Emulator.onDisplay(midlet.gameCanvas.screenController::showMenu);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.await(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
