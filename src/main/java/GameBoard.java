/*
 * Keeps a falling-block playfield as a 19 by 12 grid whose outer ring is wall value 8, leaving
 * rows 1 to 17 and columns 1 to 10 for play, while rowFilled tracks which rows hold anything.
 * Callers write cells through setCell, remove complete rows with clearFullRows, then call
 * settleBlocks to drop the rows above into the gaps. addRows pushes random rows in from the bottom
 * and shiftDown pushes content down from the top. Drawing maps row r, column c to originX + (c -
 * 1) * cellSize, originY + (r - 1) * cellSize, and serialize packs occupancy into a 34-character
 * string.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameBoard {

    /**
     * 0 means empty; any other value v is drawn with blockImages[v - 1].
     */
    int cells[][];
    private int originX;
    private int originY;
    private int cellSize;
    public Image blockImages[];
    /**
     * Distance in rows of the last row moved by the latest settleBlocks pass, or 0 if it moved
     * none.
     */
    private int dropStep;
    /**
     * Filled by clearFullRows and capped at five entries there; nothing in this class removes
     * them.
     */
    public Vector pendingEffects;

    /**
     * Row 18 stays true as the floor, which stops settleBlocks from looking past the grid.
     */
    public boolean[] rowFilled;
    /**
     * Written only when a row drops two or more (1, 2 or 3 for drops of 2, 3 or 4) and never reset
     * here, so it keeps its last value.
     */
    public int dropBonus;
    private Random random;

    /**
     * Type 1 builds the large board with 7-pixel cells at (0, 2) and 17 block images; any other
     * type builds the small board with 4-pixel cells at (87, 6) and one image.
     */
    public GameBoard(int type) {
        reset();

        if (type == 1) {
            originX = 0;
            originY = 2;
            cellSize = 7;
        } else {
            originX = 87;
            originY = 6;
            cellSize = 4;
        }

        loadImages(type);

        random = new Random();
        pendingEffects = new Vector();
    }

    /**
     * Type 1 fills indexes 0 to 16 from /11.png to /27.png through ImageLoader.ensureImage; other
     * types fill only index 0 from /51.png.
     */
    private void loadImages(int type) {
        if (type == 1) {
            blockImages = new Image[17];
            for (int i = 0; i < 17; i++) {
                String url = new StringBuffer().append("/")
                        .append(11 + i).append(".png").toString();

                blockImages[i] = ImageLoader.ensureImage(blockImages[i],
                        url);
            }
        } else {
            blockImages = new Image[1];
            blockImages[0] = ImageLoader.ensureImage(blockImages[0],
                    "/51.png");
        }
    }

    /**
     * Rows 0 and 18 and columns 0 and 11 become wall value 8, everything inside becomes 0, and
     * only rowFilled[18] starts true.
     */
    public final void reset() {
        cells = new int[19][12];
        rowFilled = new boolean[19];

        for (int i = 0; i < 19; i++) {
            for (int j = 1; j < 11; j++) {
                cells[i][j] = 0;
            }

            rowFilled[i] = false;
        }

        for (int i = 0; i < 19; i++) {
            cells[i][0] = 8;
            cells[i][11] = 8;
        }
        for (int j = 0; j < 12; j++) {
            cells[0][j] = 8;
            cells[18][j] = 8;
        }
        rowFilled[18] = true;
    }

    /**
     * Ignores rows of 0 or less and negative columns, and marks the row filled even when value is
     * 0.
     */
    public final synchronized void setCell(int row, int col, int value) {
        if (row > 0 && col >= 0) {
            cells[row][col] = value;

            rowFilled[row] = true;
        }
    }

    /**
     * Checks at most four rows starting at row (raised to 1) and stops before row 18, so row 15
     * checks rows 15, 16 and 17. Returns true if any row was cleared.
     */
    public final boolean clearFullRows(Graphics g, int row) {
        int startRow;
        boolean handled = false;
        if (row < 1) {
            startRow = 1;
        } else {
            startRow = row;
        }
        int endRow = startRow + 4;
        if ((endRow) > 18) {
            endRow = 18;
        }
        for (int i = startRow; i < endRow; i++) {
            boolean isFull = true;

            // Only the ten play columns are tested; the walls are never part of the check.
            for (int j = 1; j < 11; j++) {
                if (cells[i][j] == 0) {
                    isFull = false;
                }
            }

            if (isFull) {
                for (int j = 1; j < 11; j++) {
                    // Only values 8 to 16 queue an entry, built by NetworkThread.zeroPad from the
                    // value minus 7 (1 to 9), and only while fewer than five are pending.
                    if (cells[i][j] > 7 && cells[i][j] < 17 && pendingEffects.size() < 5) {
                        pendingEffects.addElement(NetworkThread.zeroPad(cells[i][j] - 7, 1));
                    }
                    cells[i][j] = 0;
                }

                // Rows above are not moved here; settleBlocks drops them into the gap later.
                rowFilled[i] = false;

                drawRowBackground(g, i);
                handled = true;
            }
        }

        return handled;
    }

    public final void drawBlock(int x, int y, Graphics g, int block) {
        g.drawImage(blockImages[block], x, y, Graphics.TOP | Graphics.LEFT);
    }

    private void drawRowBackground(Graphics g, int row) {
        g.setColor(0x000000);
        // Blacks out one row 10 cells wide; on the large board row 17 spans y 114 to 120 and x 0
        // to 69.
        g.fillRect(originX, originY + (row - 1) * cellSize, cellSize * 10, cellSize);
    }

    /**
     * Moves rows 2 to 17 up by one, discarding row 1, then builds a new row 17.
     */
    private void spawnRow() {
        for (int i = 2; i < 18; i++) {
            for (int j = 1; j < 11; j++) {
                cells[i - 1][j] = cells[i][j];
                rowFilled[i - 1] = rowFilled[i];
            }
        }

        boolean isEmpty = false;

        rowFilled[17] = true;
        for (int j = 1; j < 11; j++) {
            // Each column rolls 1 to 10: 8, 9 or 10 leave a hole, and the rest become block value
            // 17, so about three cells in ten are holes.
            cells[17][j] = Math.abs(random.nextInt()) % 10 + 1;
            if (cells[17][j] > 7) {
                cells[17][j] = 0;
                isEmpty = true;
            } else {
                cells[17][j] = 17;
            }
        }
        // If no roll left a hole, one random column is cleared, so the new row is never full.
        if (!isEmpty) {
            cells[17][Math.abs(random.nextInt()) % 10 + 1] = 0;
        }
    }

    public final synchronized void addRows(int numbers) {
        for (int i = 0; i < numbers; i++) {
            spawnRow();
        }
    }

    public final synchronized void shiftDown(int lines) {
        for (int i = 17 - lines; i > 0; i--) {
            for (int j = 1; j < 11; j++) {
                cells[i + lines][j] = cells[i][j];
                rowFilled[i + lines] = rowFilled[i];
            }
        }

        for (int i = 1; i <= lines; i++) {
            for (int j = 1; j < 11; j++) {
                cells[i][j] = 0;
            }

            rowFilled[i] = false;
        }
    }

    public final void drawRow(Graphics g, int row) {
        for (int j = 1; j < 11; j++) {
            // Empty cells are skipped and keep the black background from drawRowBackground.
            if (cells[row][j] != 0) {
                drawBlock(originX + (j - 1) * cellSize, originY + (row - 1) * cellSize, g, cells[row][j] - 1);
            }
        }
    }

    public final void drawBoard(Graphics g) {
        for (int i = 17; i > 0; i--) {
            drawRowBackground(g, i);
            drawRow(g, i);
        }
    }

    /**
     * Scans rows 16 up to 1 and moves each filled row with an empty row below it past up to four
     * empty rows, so larger gaps need more calls. A filled row 15 over empty rows 16 and 17 lands
     * on 17 with dropStep 2; the true rowFilled[18] ends the chain.
     */
    public final void settleBlocks(Graphics g) {
        dropStep = 0;
        for (int i = 16; i > 0; i--) {
            if (rowFilled[i] && !rowFilled[i + 1]) {
                int newY = i + 1;
                dropStep = 1;
                if (!rowFilled[i + 2]) {
                    newY = i + 2;
                    dropStep = 2;
                    dropBonus = 1;
                    if (!rowFilled[i + 3]) {
                        newY = i + 3;
                        dropStep = 3;
                        dropBonus = 2;
                        if (!rowFilled[i + 4]) {
                            newY = i + 4;
                            dropStep = 4;
                            dropBonus = 3;
                        }
                    }
                }
                for (int j = 1; j < 11; j++) {
                    cells[newY][j] = cells[i][j];
                }
                for (int j = 1; j < 11; j++) {
                    cells[i][j] = 0;
                }
                // Lower rows are handled first, so a row moved here frees the space the next,
                // higher row can fall into in the same pass.
                rowFilled[i] = false;
                rowFilled[newY] = true;
            }
        }
    }

    /**
     * No bounds check: row must be 0 to 18 and col 0 to 11.
     */
    public final int getCell(int row, int col) {
        return cells[row][col];

    }

    public final int getDropStep() {
        return dropStep;
    }

    public final String serialize() {
        String raw = "";
        for (int i = 1; i < 18; i++) {
            int mark = 0;
            for (int j = 1; j < 11; j++) {
                mark = mark << 1;
                if (cells[i][j] != 0) {

                    mark = mark + 1;
                }
            }
            int first = '0' + mark / 32;
            int second = '0' + (mark - mark / 32 * 32);
            raw += "" + (char) first + (char) second;
        }

        return (raw);
    }
}
