/*
 * Checks that a login and then a register, sent to a gateway where nothing listens, both end on
 * the timeout message, and that FIRE dismisses it back to the menu.
 */
import org.junit.jupiter.api.Test;

class NoServerTest {
    @Test
    void loginWithNoServerTimesOutAndOkReturnsToTheMenu() throws Exception {
        Emulator.start(Emulator.closedGateway());
        Emulator.signIn("loginCommand", "ann", "pw");
        Emulator.awaitMessage("网络连接超时");
        Emulator.press(Emulator.FIRE);
        Emulator.await(() -> GameConfig.screenState == 1);
        // a register, whose answer is not read as UTF-8, times out as well
        Emulator.signIn("registerCommand", "ann", "pw");
        Emulator.awaitMessage("网络连接超时");
    }
}
