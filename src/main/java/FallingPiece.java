/*
 * Keeps one tetromino's cell offsets and box position, tells whether a spawn, move or turn fits
 * the board's free cells, and paints the piece and its landing outline on a grid of 7-pixel cells.
 * Moves and turns come in pairs: the caller asks canMoveLeft, canMoveRight, canMoveDown or
 * canRotate and only then applies the change, because the mutators check nothing. Drawing
 * remembers the board cells it last painted, so the next draw blanks only the cells the piece has
 * left. drawLanded paints without blanking and restarts that memory.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * 正在下落的方块。
 *
 * One of the 7 tetrominoes in a 4 by 4 box on a GameBoard(1): field rows 1 to 17, columns 1 to
 * 10. A cell may be taken when it lies inside the field and holds 0.
 */
public final class FallingPiece {
    /**
     * Cells of each shape as {row, column} inside the box; the colour is the index + 1.
     */
    private static final int[][][] SHAPES = {
            {{0, 0}, {0, 1}, {0, 2}, {0, 3}},   // I
            {{0, 1}, {0, 2}, {1, 1}, {1, 2}},   // O
            {{0, 0}, {0, 1}, {0, 2}, {1, 1}},   // T
            {{0, 1}, {0, 2}, {1, 0}, {1, 1}},   // S
            {{0, 0}, {0, 1}, {1, 1}, {1, 2}},   // Z
            {{0, 0}, {0, 1}, {0, 2}, {1, 2}},   // J
            {{0, 0}, {0, 1}, {0, 2}, {1, 0}}};  // L

    /**
     * Side of the square each shape turns in; the O piece does not turn.
     */
    private static final int[] TURN_SIZE = {4, 0, 3, 3, 3, 3, 3};

    private GameBoard board;
    private Random random = new Random();
    private int colour;
    /**
     * Board row and column of the box's top-left corner; a cell {r, c} of cells lies at row + r,
     * col + c.
     */
    private int row;
    private int col;
    /**
     * Offsets of the four cells inside the box; spawnNext overwrites them in place and rotate
     * swaps in a new array.
     */
    private int[][] cells = new int[4][2];

    /**
     * Board cells, as {row, column}, painted by the last draw and drawShadow.
     */
    private int[][] painted = new int[0][];
    private int[][] shadowPainted = new int[0][];

    public FallingPiece(GameBoard board) {
        this.board = board;
    }

    /** 在顶部中间生成一个随机方块。 */
    public final void spawnNext() {
        // colour must be set here before canRotate or rotate is called, because turned picks its
        // turn size by colour - 1.
        int type = Math.abs(random.nextInt()) % SHAPES.length;
        colour = type + 1;
        row = 1;
        col = 4;
        for (int i = 0; i < 4; i++) {
            cells[i][0] = SHAPES[type][i][0];
            cells[i][1] = SHAPES[type][i][1];
        }
    }

    public final boolean isGameOver() {
        return !fits(cells, row, col);
    }

    public final int getRow() {
        return row;
    }

    public final boolean canMoveLeft() {
        return fits(cells, row, col - 1);
    }

    public final void moveLeft() {
        col--;
    }

    public final boolean canMoveRight() {
        return fits(cells, row, col + 1);
    }

    public final void moveRight() {
        col++;
    }

    public final boolean canMoveDown() {
        return fits(cells, row + 1, col);
    }

    public final void moveDown() {
        row++;
    }

    public final boolean canRotate() {
        return fits(turned(), row, col);
    }

    /** 顺时针旋转。 */
    public final void rotate() {
        cells = turned();
    }

    /** 把方块写进棋盘。 */
    public final void lock() {
        for (int i = 0; i < 4; i++) {
            board.setCell(row + cells[i][0], col + cells[i][1], colour);
        }
    }

    /** Paints the piece and blanks the cells it painted last time that it has left. */
    public final void draw(Graphics g) {
        int[][] now = place(row);
        erase(g, painted, now, null);
        paintBlocks(g, now);
        painted = now;
    }

    /** Outlines where the piece would land, never over the piece itself. */
    public final void drawShadow(Graphics g) {
        int landing = row;
        // Steps down one row while the whole shape still fits, so landing ends as the lowest row
        // the piece can reach straight down.
        while (fits(cells, landing + 1, col)) {
            landing++;
        }
        int[][] piece = place(row);
        int[][] now = place(landing);
        // Old outline cells now under the piece are not blanked, so the piece's own blocks are not
        // wiped.
        erase(g, shadowPainted, now, piece);
        g.setColor(0x808080);
        for (int i = 0; i < 4; i++) {
            if (!contains(piece, now[i])) {
                g.drawRect(x(now[i]), y(now[i]), 6, 6);
            }
        }
        shadowPainted = now;
    }

    /** Paints the piece without blanking anything: the cells painted before are landed blocks now, or were repainted. */
    public final void drawLanded(Graphics g) {
        painted = place(row);
        shadowPainted = new int[0][];
        paintBlocks(g, painted);
    }

    private boolean fits(int[][] shape, int atRow, int atCol) {
        for (int i = 0; i < 4; i++) {
            int r = atRow + shape[i][0];
            int c = atCol + shape[i][1];
            if (r < 1 || r > 17 || c < 1 || c > 10 || board.getCell(r, c) != 0) {
                return false;
            }
        }
        return true;
    }

    private int[][] turned() {
        int size = TURN_SIZE[colour - 1];
        int[][] next = new int[4][2];
        for (int i = 0; i < 4; i++) {
            // Turns clockwise in a size-by-size square: {r, c} becomes {c, size - 1 - r}. With
            // size 3 the T cell {0, 0} goes to {0, 2} and {1, 1} stays. Size 0 marks the O, whose
            // cells are copied unchanged.
            next[i][0] = size == 0 ? cells[i][0] : cells[i][1];
            next[i][1] = size == 0 ? cells[i][1] : size - 1 - cells[i][0];
        }
        return next;
    }

    private int[][] place(int atRow) {
        int[][] at = new int[4][2];
        for (int i = 0; i < 4; i++) {
            at[i][0] = atRow + cells[i][0];
            at[i][1] = col + cells[i][1];
        }
        return at;
    }

    private void paintBlocks(Graphics g, int[][] at) {
        for (int i = 0; i < 4; i++) {
            board.drawBlock(x(at[i]), y(at[i]), g, colour - 1);
        }
    }

    private void erase(Graphics g, int[][] old, int[][] now, int[][] keep) {
        g.setColor(0);
        for (int i = 0; i < old.length; i++) {
            if (!contains(now, old[i]) && (keep == null || !contains(keep, old[i]))) {
                // Fills the old 7 by 7 cell in colour 0, which is black.
                g.fillRect(x(old[i]), y(old[i]), 7, 7);
            }
        }
    }

    private static boolean contains(int[][] at, int[] cell) {
        for (int i = 0; i < at.length; i++) {
            if (at[i][0] == cell[0] && at[i][1] == cell[1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Seven pixels per cell with a 2-pixel top margin: row 17, column 10 starts at x 63, y 114.
     */
    private static int x(int[] cell) {
        return (cell[1] - 1) * 7;
    }

    private static int y(int[] cell) {
        return 2 + (cell[0] - 1) * 7;
    }
}
