/*
 * Plays single-player games through the emulator's keys with a closed gateway, reading
 * GameScreen's fields by name through Emulator.get to check moving, turning, scoring, pausing,
 * game over and effects. One MIDlet serves every test because @BeforeAll starts it once. Before
 * each test, playEasy goes back to the menu and starts a new game on the first difficulty, so each
 * test begins in state 1 with a new piece. Every change to the board is made through
 * Emulator.onDisplay.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SingleGameTest {
    static MainCanvas canvas;
    GameScreen game;

    @BeforeAll
    static void startGame() throws Exception {
        canvas = Emulator.start(Emulator.closedGateway()).gameCanvas;
    }

    /** Menu, first item, difficulty menu, left soft key: a game in play. */
    @BeforeEach
    void playEasy() {
        Emulator.onDisplay(canvas.screenController::showMenu);
        Emulator.press(Emulator.FIRE);
        game = canvas.gameScreen;
        // the next paint builds a new board and piece
        Emulator.await(() -> Emulator.<Boolean>get(game, "started"));
        // Down then up must bring the difficulty hand back to item 0.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.UP);
        assertEquals(0, (int) Emulator.get(game, "menuIndex"));
        Emulator.press(Emulator.LEFT_SOFT);
        assertEquals(1, state());
    }

    byte state() {
        return Emulator.get(game, "state");
    }

    FallingPiece piece() {
        return Emulator.get(game, "piece");
    }

    GameBoard board() {
        return Emulator.get(game, "board");
    }

    @Test
    void pieceMovesTurnsDropsAndAFullRowScores() {
        FallingPiece piece = piece();
        int col = Emulator.get(piece, "col");
        // Holding left until the column drops below its start, then right until it is back at or
        // past it, proves both moves and leaves the piece near where it began.
        Emulator.hold(Emulator.LEFT, () -> (int) Emulator.get(piece, "col") < col);
        Emulator.hold(Emulator.RIGHT, () -> (int) Emulator.get(piece, "col") >= col);
        int[][] before = Emulator.get(piece, "cells");
        Emulator.press(Emulator.UP);
        // The test treats colour 2 as the one piece that a single turn leaves with the same cells.
        boolean square = (int) Emulator.get(piece, "colour") == 2;
        assertEquals(square, Arrays.deepEquals(before, Emulator.get(piece, "cells")));
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.UP);
        // Four turns must bring any piece back to its starting cells.
        assertTrue(Arrays.deepEquals(before, Emulator.get(piece, "cells")));

        GameBoard board = board();
        // Fills columns 1 to 10 of row 17, a full row, before the drop.
        Emulator.onDisplay(() -> {
            for (int c = 1; c <= 10; c++) {
                board.setCell(17, c, 17);
            }
        });
        Emulator.press('0');
        // Dropping with '0' lands the piece; one full row must raise the score to exactly 10 while
        // play goes on in state 1.
        Emulator.await(() -> (int) Emulator.get(game, "score") == 10);
        assertEquals(1, state());
    }

    @Test
    void pauseDialogContinuesOrGoesBackToTheMenu() {
        // The right soft key opens the pause dialog as state 5, and down then up brings its hand
        // back to the first choice, which continues play.
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(5, state());
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.LEFT_SOFT);
        assertEquals(1, state());

        // The second choice of the pause dialog leaves the game: screen state 1 with the screen
        // controller as the current screen.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals(1, GameConfig.screenState);
        assertSame(canvas.screenController, canvas.currentScreen);
    }

    @Test
    void fullFieldEndsInTheGameOverDialogWhichStartsAgain() {
        GameBoard board = board();
        Emulator.fillField(board);
        // Holding '0' keeps dropping pieces onto the filled field until state 4, the game-over
        // dialog, whose left soft key gives state 0 and a new board object.
        Emulator.hold('0', () -> state() == 4);
        Emulator.press(Emulator.LEFT_SOFT);
        assertEquals(0, state());
        assertNotSame(board, board());
    }

    @Test
    void starPicksAnEffectAndThreeUsesItOnTheOwnField() {
        GameBoard board = board();
        Emulator.onDisplay(() -> {
            // Two effects wait, 5 then 1; '*' moves the cursor to index 1, and '3' must use that
            // effect on the own field, leaving only 5.
            board.pendingEffects.addElement("5");
            board.pendingEffects.addElement("1");
        });
        Emulator.press('*');
        assertEquals(1, (int) Emulator.get(game, "cursorIndex"));
        Emulator.press('3');
        assertEquals(Arrays.asList("5"), board.pendingEffects);
        // one attack line rises from the bottom once the piece has landed there, lifting it
        Emulator.press('0');
        Emulator.await(() -> Emulator.lowestPieceRow(board) == 16);
    }
}
