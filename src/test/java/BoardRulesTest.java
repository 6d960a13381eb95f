/*
 * Drives GameBoard and FallingPiece directly, on a fresh one-player board for each test. The
 * emulator is started once so that the lcdui Graphics they draw on exists. Pieces are chosen by
 * respawning until the wanted colour comes, and private state is read through Emulator.get.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules of the field (GameBoard) and the falling piece (FallingPiece) that play rests on. */
class BoardRulesTest {
    static Graphics g;
    GameBoard board;
    FallingPiece piece;

    @BeforeAll
    static void startDevice() throws Exception {
        // A gateway where nothing listens keeps the game's network calls from reaching anything.
        Emulator.start(Emulator.closedGateway());
        g = Image.createImage(128, 128).getGraphics();
    }

    @BeforeEach
    void emptyField() {
        board = new GameBoard(1);
        piece = new FallingPiece(board);
    }

    /** Spawns pieces until one of the given colour (1 = I, 3 = T) comes. */
    void spawn(int colour) {
        // Each call draws a random type, so the loop ends only when the random pick hits the
        // wanted colour.
        do {
            piece.spawnNext();
        } while ((int) Emulator.get(piece, "colour") != colour);
    }

    void fill(int row, int fromCol, int toCol, int value) {
        for (int c = fromCol; c <= toCol; c++) {
            board.setCell(row, c, value);
        }
    }

    @Test
    void pieceStopsAtTheWallsTheFloorAndLandedBlocks() {
        spawn(1);
        while (piece.canMoveLeft()) {
            piece.moveLeft();
        }
        while (piece.canMoveDown()) {
            piece.moveDown();
        }
        assertEquals(17, piece.getRow());
        piece.lock();
        assertEquals(1, board.getCell(17, 1));
        assertEquals(1, board.getCell(17, 4));
        assertEquals(0, board.getCell(17, 5));

        spawn(1);
        while (piece.canMoveRight()) {
            piece.moveRight();
        }
        assertEquals(7, (int) Emulator.get(piece, "col"));
        piece.moveLeft();
        piece.moveLeft();
        // Now on columns 4 to 7, the piece meets the block left at row 17, column 4, and stops one
        // row higher.
        piece.moveLeft();
        while (piece.canMoveDown()) {
            piece.moveDown();
        }
        assertEquals(16, piece.getRow());
    }

    @Test
    void rotationTurnsClockwiseAndIsRefusedOutsideTheFieldOrOnBlocks() {
        spawn(3);
        piece.rotate();
        int[][] turned = Emulator.get(piece, "cells");
        // the T pointing down now points left
        assertTrue(Arrays.deepEquals(new int[][] {{0, 2}, {1, 2}, {2, 2}, {1, 1}}, turned));

        spawn(1);
        while (piece.canMoveDown()) {
            piece.moveDown();
        }
        assertFalse(piece.canRotate());

        spawn(1);
        assertTrue(piece.canRotate());
        board.setCell(3, 7, 5);
        assertFalse(piece.canRotate());
    }

    @Test
    void newPieceOverlappingLandedBlocksEndsTheGame() {
        piece.spawnNext();
        assertFalse(piece.isGameOver());
        // Every shape has a cell in box row 0 on columns 4 to 7, so filling row 1 there makes any
        // spawn overlap.
        fill(1, 4, 7, 2);
        piece.spawnNext();
        assertTrue(piece.isGameOver());
    }

    @Test
    void fourFullRowsClearTheBlocksAboveFallFourAndBonusBlocksBecomeEffects() {
        for (int row = 14; row <= 17; row++) {
            fill(row, 1, 10, 1);
        }
        board.setCell(15, 3, 9);
        board.setCell(13, 5, 4);
        assertTrue(board.clearFullRows(g, 14));
        board.settleBlocks(g);
        assertEquals(4, board.getDropStep());
        assertEquals(3, board.dropBonus);
        assertEquals(4, board.getCell(17, 5));
        assertEquals(0, board.getCell(13, 5));
        assertEquals(Arrays.asList("2"), board.pendingEffects);
    }

    @Test
    void defenceLinesMoveTheWholeFieldDown() {
        board.setCell(1, 1, 3);
        board.setCell(2, 2, 4);
        // Every cell moves down two rows, and the rows emptied at the top read 0.
        board.shiftDown(2);
        assertEquals(3, board.getCell(3, 1));
        assertEquals(4, board.getCell(4, 2));
        assertEquals(0, board.getCell(1, 1));
        assertEquals(0, board.getCell(2, 2));
    }

    @Test
    void aRisingLineWithOnlyTheFallbackHoleStaysUnderTheBlocksThatFall() throws Exception {
        Field random = GameBoard.class.getDeclaredField("random");
        random.setAccessible(true);
        // every random cell becomes a block
        random.set(board, new Random() {
            public int nextInt() {
                return 0;
            }
        });
        board.setCell(16, 5, 2);
        board.addRows(1);
        board.settleBlocks(g);
        assertEquals(17, board.getCell(17, 2));
        assertEquals(2, board.getCell(16, 5));
    }

    @Test
    void rowWithAHoleStays() {
        fill(17, 1, 9, 1);
        // Column 10 of row 17 is still empty, so nothing clears and the call reports false.
        assertFalse(board.clearFullRows(g, 16));
        assertEquals(1, board.getCell(17, 1));
    }
}
