/*
 * Plays one account through the online flow against GameServer on a loopback port, with an
 * Opponent that sends raw wire messages as the second player. The tests run in order and share the
 * started game and server. Registration comes first and later tests log in with it. The battles
 * reuse seats the opponent took in earlier tests. Screens are tracked through
 * GameConfig.screenState, and lists through GameConfig's arrays, which the game's decoder fills as
 * answers arrive.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.sun.net.httpserver.HttpServer;

/**
 * The online jobs: the game's own ServerClient, NetworkThread and ProtocolDecoder against the
 * stand-in server on a loopback port, with a second player that speaks the wire format itself.
 * The tests follow one player through the hall and two battles, in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OnlineTest {
    static HttpServer server;
    static String gateway;
    static MainCanvas canvas;
    static Opponent bob;

    @BeforeAll
    static void startServerAndGame() throws Exception {
        server = GameServer.start(0);
        gateway = "http://127.0.0.1:" + server.getAddress().getPort();
        canvas = Emulator.start(gateway).gameCanvas;
        bob = new Opponent(gateway, "bob");
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    static void awaitScreen(int screenState) {
        Emulator.await(() -> GameConfig.screenState == screenState);
    }

    /** Logs in as ann and waits for the server list. */
    static void logIn() {
        // the list of an earlier login is still there
        GameConfig.serverCount = 0;
        Emulator.signIn("loginCommand", "ann", "pw");
        // the decoder sets each list's count before its arrays
        Emulator.await(() -> GameConfig.serverCount == 2 && GameConfig.serverPlayerCounts.length == 2);
    }

    /** Logs in and walks to the seat list of the first server's second room (rate 1). */
    static void toSeatList() {
        logIn();
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.await(() -> GameConfig.roomCount == 3 && GameConfig.roomPlayerCounts.length == 3);
        // RIGHT steps the room cursor one room at a time until the second room, index 1, is
        // selected.
        while (GameConfig.selectedRoom != 1) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.await(() -> GameConfig.deskCount == 6 && GameConfig.rightHeadIcons.length == 6);
    }

    /** Moves the seat cursor to a desk and side and chooses it. */
    static void choose(int desk, int side) {
        // Each RIGHT moves the cursor one seat along, so this loops until both desk and side
        // match.
        while (GameConfig.selectedDesk != desk || GameConfig.selectedSide != side) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.press(Emulator.LEFT_SOFT);
    }

    static void sit(int desk, int side) {
        choose(desk, side);
        awaitScreen(9);
    }

    static GameScreen game() {
        return canvas.gameScreen;
    }

    /** Signs in, waits for the answer's message and confirms it, which leads to the given screen. */
    static void signInAndConfirm(String command, String account, String password, String message, int next) {
        Emulator.signIn(command, account, password);
        Emulator.awaitMessage(message);
        Emulator.press(Emulator.FIRE);
        awaitScreen(next);
    }

    /** Raises both hands and waits until the game is in play. */
    static void startBattle() {
        Emulator.press(Emulator.LEFT_SOFT);
        // The opponent's poll with its hand raised completes the pair; the wait then needs the
        // game screen shown with its state at 1.
        bob.poll(1);
        Emulator.await(() -> canvas.currentScreen == game() && (byte) Emulator.get(game(), "state") == 1);
    }

    @Test
    @Order(1)
    void registersANameOnce() {
        signInAndConfirm("registerCommand", "ann", "pw", "用户注册成功", 6);
        // the server list needs the base URL that only a login brings, so asking for it fails
        Emulator.awaitMessage("网络连接超时");
        Emulator.press(Emulator.FIRE);
        awaitScreen(1);
        signInAndConfirm("registerCommand", "ann", "other", "用户名已被注册", 1);
    }

    @Test
    @Order(2)
    void wrongPasswordIsRefusedAndTheRightOneListsTheServers() {
        signInAndConfirm("loginCommand", "ann", "bad", "用户账号或密码错误", 1);
        signInAndConfirm("loginCommand", "nobody", "pw", "数据库中没有该用户的信息", 1);

        logIn();
        assertArrayEquals(new String[] {"一区", "二区"}, GameConfig.serverNames);
        // With two servers, UP from the first wraps to the second and DOWN wraps back.
        Emulator.press(Emulator.UP);
        assertEquals(1, GameConfig.selectedServer);
        Emulator.press(Emulator.DOWN);
        assertEquals(0, GameConfig.selectedServer);
    }

    @Test
    @Order(3)
    void listsRefreshThemselvesAndTheRightSoftKeyStepsBack() {
        toSeatList();
        assertEquals(0, GameConfig.roomPlayerCounts[1]);
        // An empty seat is listed with the name "-1".
        assertEquals("-1", GameConfig.rightPlayerNames[0]);
        sit(1, 1);
        Emulator.await(() -> "ann".equals(GameConfig.selfInfo[0]));
        Emulator.press(Emulator.RIGHT_SOFT);
        // The right soft key leaves the seat screen, state 9, for the seat list, state 8.
        awaitScreen(8);

        // The opponent takes desk 0, side 2 of room 2 on the wire, which is index 1 in the game's
        // list, the room this account is in.
        bob.sit(2, 0, 2);
        Emulator.await(() -> "bob".equals(GameConfig.rightPlayerNames[0]));
        // a taken seat is refused; the wait screen's poll, sent meanwhile, finds ann still at desk
        // 1, so no other error takes the refusal's place
        choose(0, 2);
        Emulator.awaitMessage("无法分配座位");
        Emulator.press(Emulator.FIRE);
        awaitScreen(8);
        Emulator.press(Emulator.RIGHT_SOFT);
        awaitScreen(7);
        Emulator.await(() -> GameConfig.roomCount == 3 && GameConfig.roomPlayerCounts[1] == 2);
        // a refresh that brings one room more lays the list out anew
        StringBuilder fourRooms = new StringBuilder("1" + GameServer.f(4));
        for (int room = 1; room <= 4; room++) {
            fourRooms.append(GameServer.f(room)).append(GameServer.f(1)).append(GameServer.f(0));
        }
        // posX is first laid out for three rooms, so the later check sees the change to four.
        Emulator.await(() -> Emulator.get(canvas.hallScreen, "posX") != null);
        // The game's own refreshes keep bringing three rooms, so the four-room answer is fed to
        // the decoder as command 4 again until the count stays at 4 and posX has four entries.
        Emulator.await(() -> {
            if (GameConfig.roomCount != 4) {
                Emulator.onDisplay(() -> NetworkThread.protocolDecoder.handleCommand((byte) 4, fourRooms.toString()));
            }
            int[] posX = Emulator.get(canvas.hallScreen, "posX");
            return posX != null && posX.length == 4;
        });
        // Back from the room list to the server list, state 6, and then to the menu.
        Emulator.press(Emulator.RIGHT_SOFT);
        awaitScreen(6);
        Emulator.press(Emulator.RIGHT_SOFT);
        awaitScreen(1);
    }

    @Test
    @Order(4)
    void bothRaisedHandsStartABattleWhoseFilledFieldLoses() {
        toSeatList();
        // Desk 0, side 1 faces the opponent, who holds side 2 of that desk.
        sit(0, 1);
        Emulator.await(() -> "bob".equals(GameConfig.opponentInfo[0]));
        startBattle();

        // bob's field, one effect and two extra lines reach ann
        String row = "00".repeat(16) + "OO";
        // Code 32 carries the opponent's field; once it is applied, the rival board's cell at row
        // 17, column 10 reads 1.
        bob.send("/Game1//game.game", "32", bob.userId, 0, 2, 0, "10002" + row);
        GameBoard rival = Emulator.get(game(), "rivalBoard");
        Emulator.await(() -> rival.getCell(17, 10) == 1);
        GameBoard board = Emulator.get(game(), "board");
        Emulator.press('0');
        // the piece lands on the floor and the three lines lift it
        Emulator.await(() -> Emulator.lowestPieceRow(board) == 14);
        // and ann's field reaches bob, with the effect that 1 sends
        Emulator.await(() -> bob.heartbeat().startsWith("9939"));
        // Queues effect "3" on the display thread; key '1' sends it, and it shows in the
        // opponent's next heartbeat.
        Emulator.onDisplay(() -> board.pendingEffects.addElement("3"));
        Emulator.press('1');
        Emulator.await(() -> bob.heartbeat().startsWith("99390003"));

        Emulator.fillField(board);
        // With the field filled except column 1, holding '0' keeps landing pieces until a spawn no
        // longer fits and the game returns to the seat screen, state 9.
        Emulator.hold('0', () -> GameConfig.screenState == 9);
        assertEquals("88" + "010" + "011", bob.heartbeat());
        Emulator.await(() -> "98".equals(GameConfig.selfInfo[4]) && GameConfig.matchResult == 0);
    }

    @Test
    @Order(5)
    void pauseContinuesAndLeavingIsToldToTheOpponent() {
        startBattle();
        Emulator.press(Emulator.RIGHT_SOFT);
        // The right soft key opens the confirm dialog; the left soft key then resumes play.
        Emulator.await(() -> Emulator.get(game(), "confirmBg") != null);
        Emulator.press(Emulator.LEFT_SOFT);
        assertFalse((boolean) Emulator.get(game(), "paused"));

        // Code 42 from the opponent shows a message on this side, and confirming it returns to the
        // seat screen, state 9.
        bob.send("/Game1//game.game", "42", bob.userId, 0, 2);
        Emulator.awaitMessage("对手已掉线");
        Emulator.press(Emulator.FIRE);
        awaitScreen(9);

        bob.sit(2, 0, 2);
        startBattle();
        Emulator.press(Emulator.RIGHT_SOFT);
        // right, held, toggles the dialog's two items
        do {
            // A held right key flips the selection every frame, so one hold can pass item 1; the
            // loop holds again until the selection rests there.
            Emulator.hold(Emulator.RIGHT, () -> (int) Emulator.get(game(), "menuSelection") == 1);
        } while ((int) Emulator.get(game(), "menuSelection") != 1);
        Emulator.press(Emulator.LEFT_SOFT);
        awaitScreen(1);
        // Leaving reaches the opponent, whose heartbeat then answers "77".
        Emulator.await(() -> bob.heartbeat().equals("77"));
    }
}
