import org.junit.jupiter.api.Test;

class NoServerTest {
    @Test
    void loginWithNoServerTimesOutAndOkReturnsToTheMenu() throws Exception {
        MainCanvas canvas = Emulator.start(Emulator.closedGateway()).gameCanvas;
        Emulator.signIn("loginCommand", "ann", "pw");
        Emulator.await(() -> GameConfig.playerSide == 5
                && "网络连接超时".equals(Emulator.get(canvas.screenController, "message")));
        Emulator.press(Emulator.FIRE);
        Emulator.await(() -> GameConfig.playerSide == 1);
    }
}
