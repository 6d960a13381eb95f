import org.junit.jupiter.api.Test;

class NoServerTest {
    @Test
    void loginWithNoServerTimesOutAndOkReturnsToTheMenu() throws Exception {
        Emulator.start(Emulator.closedGateway());
        Emulator.signIn("loginCommand", "ann", "pw");
        Emulator.awaitMessage("网络连接超时");
        Emulator.press(Emulator.FIRE);
        Emulator.await(() -> GameConfig.playerSide == 1);
    }
}
