/*
 * Runs one falling-block match on a 10-by-17 grid, driven by the owner canvas through onKeyPress,
 * onKeyHeld, onUpdate and paint. The byte state picks the phase: 0 is the difficulty menu, 1 is
 * play, 4 is game over and 5 is the local pause dialog. In play, paint moves the piece down on a
 * frame count, locks it, clears rows, and then endRound applies queued attack, defense and reset
 * effects before the next piece spawns. Online, paint also sends the local board at most every 3.5
 * seconds and decodes GameConfig.pendingBody into the rival board, while onUpdate leaves the
 * screen once GameConfig.lastResponse is set.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏内棋盘画面。
 *
 * 负责本地棋盘、当前下落方块、对手盘面同步、消行特效以及对局结束处理。
 */
public final class GameScreen extends Panel {
    /**
     * Supplies key translation, frameDelay, frameCounter and the screens this one switches to.
     */
    private MainCanvas owner;
    private int boardX = 0;
    private int boardY = 2;
    /**
     * Cell size in pixels, so the board area is cellSize*10 by cellSize*17, or 70 by 119, at
     * (boardX, boardY).
     */
    private int cellSize = 7;
    /**
     * Phase selector. Only 0 (difficulty menu), 1 (play), 4 (game over) and 5 (local pause dialog)
     * are ever assigned.
     */
    private byte state;
    private Image bgImage;
    private Image okImage;
    private Image returnImage;
    private Image explodeImage;
    /**
     * Difficulty choice, 0 to 2, wrapping at both ends.
     */
    private int menuIndex;
    /**
     * Index into board.pendingEffects picked with the star key. It also sets the y of the blinking
     * cursor in drawQueue.
     */
    private int cursorIndex;
    private FallingPiece piece;

    /**
     * 本地棋盘。
     */
    private GameBoard board;
    private GameBoard rivalBoard;
    /**
     * When true, the next play paint clears the board area and redraws every row once.
     * animateEffect sets it on each frame.
     */
    private boolean needsRedraw;
    private int level;
    private int score;

    /**
     * 按难度附加到分数上的偏移，用于计算等级。
     */
    private int levelOffset;
    /**
     * Score plus levelOffset, compared with level * 1000 in updateLevel.
     */
    private int levelTotal;
    private int tickCount;
    /**
     * Frames between automatic one-row drops. tickCount counts up to it in drawGame.
     */
    private int dropInterval;
    /**
     * Rival board as characters, two per row, filled from rivalData and cleared after decoding.
     */
    private char[] rivalChars;
    private long nowTime;
    private long startTime;
    /**
     * Last board record taken from the network, decoded and emptied by parseRivalData.
     */
    private String rivalData;
    /**
     * Last board message handed to the network queue by sendMessage.
     */
    private String lastMessage = "";
    private boolean started;
    /**
     * Rows to add to the local board at the next endRound, which then sets this back to 0.
     */
    private int attackLines;
    /**
     * Rows the board is shifted down at the next endRound, which then sets this back to 0.
     */
    private int defenseLines;
    private Random random;
    /**
     * Running count of cleared rows. Every 4 of them place one bonus block.
     */
    private int clearedLines;
    /**
     * Effect digits chosen for the rival, packed in decimal. Sending 2 and then 5 gives 25, which
     * sendMessage writes as "0025" and then resets to 0.
     */
    private int effectsToSend;
    /**
     * Play ticks counted in onUpdate since the last speed effect. Once it passes 500, endRound
     * clears bonusLevel.
     */
    private int speedBonusTicks;
    private boolean resetBoard;
    /**
     * Effect digits sent to the rival, held as one-character strings, at most 4. They are listed
     * in the side strip and animated.
     */
    private Vector sentEffects;
    /**
     * Effect digits applied to this board, at most 4. The speed effects 4 and 8 are added only
     * when they come from the rival.
     */
    private Vector appliedEffects;
    /**
     * Blink phase, 0 or 1, flipped every 200 ms. It widens the cursor box by one pixel on each
     * side.
     */
    private int blinkState = 0;
    private long blinkTime;
    /**
     * Explosion animation step. Steps 0 to 3 show strip frames, and 4 and 5 hold frame 3 with the
     * effect icon on top.
     */
    private int explodeFrame;
    private long explodeTime;
    /**
     * True while queued effects are being animated. endRound is then put off until both queues are
     * empty.
     */
    private boolean animating;
    /**
     * Set by key -7 online. It draws the confirm overlay, and left and right then move
     * menuSelection instead of the piece.
     */
    private boolean paused;
    private Image confirmBg;
    private Image confirmSideBg;
    /**
     * Row highlighted in a two-item confirm dialog, 0 or 1. It moves the highlight by 18 pixels
     * per row.
     */
    private int menuSelection;
    /**
     * Added to level when working out dropInterval. Effect 4 sets it to 4 and effect 8 sets it to
     * -3.
     */
    private int bonusLevel;
    /**
     * Time of the last sendMessage call. paint sends again once more than 3500 ms have passed.
     */
    private long lastSendTime;

    public GameScreen(MainCanvas owner) {
        this.owner = owner;
        sentEffects = new Vector();
        appliedEffects = new Vector();
    }

    /** 释放图片资源并回收内存。 */
    public final void releaseImages() {
        okImage = null;
        returnImage = null;
        bgImage = null;
        confirmBg = null;
        confirmSideBg = null;
        explodeImage = null;
        rivalChars = null;
        Runtime.getRuntime().gc();
    }

    /** 重置到难度选择状态，并把主类的当前画面切回菜单。 */
    public final void resetGame() {
        // started is cleared so that the next menu paint runs initGame again.
        owner.screenController.showLoading();
        state = 0;
        started = false;
        GameConfig.screenState = 10;
        owner.currentScreen = owner.gameScreen;
    }

    /**
     * 按住按键时每帧调用（方向键按住时连续移动）。
     *
     * @param keyCode 底层按键码。
     */
    public final void onKeyHeld(int keyCode) {
        // Uses the same translated action codes as onKeyPress, so the device mapping is in one
        // place.
        int action = owner.translateKey(keyCode);
        // A held key acts on even frames only.
        if (state == 1 && owner.frameCounter % 2 == 0) {
            if (action == Canvas.RIGHT) {
                // While paused, right and left toggle the two-item pause menu between 0 and 1,
                // but only when the piece could also make that move.
                if (piece.canMoveRight()) {
                    if (!paused)
                        piece.moveRight();
                    else
                        menuSelection = (menuSelection + 1) % 2;
                    return;
                }
            } else if (action == Canvas.LEFT) {
                // Left also needs piece.getRow() > 0, and so does down below.
                if (piece.canMoveLeft() && piece.getRow() > 0) {
                    if (!paused)
                        piece.moveLeft();
                    else
                        menuSelection = (menuSelection + 1) % 2;
                    return;
                }
            } else if (action == Canvas.DOWN && piece.canMoveDown() && piece.getRow() > 0)
                piece.moveDown();
        }
    }

    /**
     * 按键按下事件处理，按当前状态分发到游戏/菜单分支。
     *
     * @param keyCode 底层按键码。
     */
    public synchronized final void onKeyPress(int keyCode) {
        // The raw keyCode is checked for the number keys and the keys -6 and -7, and the
        // translated action is checked for the directions.
        int action = owner.translateKey(keyCode);
        if (state == 1) {
            if (action == Canvas.UP) {
                if (piece.canRotate()) {
                    piece.rotate();
                    return;
                }
            } else if (keyCode == Canvas.KEY_NUM0) {
                // A drop interval of 0 and a frameDelay of 1 make the piece fall every frame until
                // endRound sets both back.
                if (piece.canMoveDown()) {
                    dropInterval = 0;
                    owner.frameDelay = 1;
                    return;
                }
            } else if (keyCode == -7) {
                // Online play keeps running under an overlay. Offline, play stops in the state 5
                // dialog.
                if (GameConfig.online) {
                    paused = true;
                    return;
                }
                releaseImages();
                state = 5;
                return;
            } else if (keyCode == Canvas.KEY_STAR) {
                // Wraps cursorIndex to 0 past the last pending effect. With an empty list, size()
                // - 1 is -1, so it always wraps.
                cursorIndex++;
                if (cursorIndex > board.pendingEffects.size() - 1) {
                    cursorIndex = 0;
                    return;
                }
            } else if (keyCode == Canvas.KEY_NUM1 && GameConfig.online) {
                // Appends the chosen digit to effectsToSend for the rival. At most 4 entries are
                // kept for display, but every digit is still sent.
                if (board.pendingEffects.size() > 0) {
                    int i = Integer.parseInt((String)board.pendingEffects.elementAt(cursorIndex));
                    board.pendingEffects.removeElementAt(cursorIndex);
                    effectsToSend = effectsToSend * 10 + i;
                    if (sentEffects.size() < 4)
                        sentEffects.addElement(NetworkThread.zeroPad(i, 1));
                    cursorIndex = 0;
                    return;
                }
            } else if (keyCode == Canvas.KEY_NUM3) {
                // Applies the chosen effect to this board at once. The speed effects 4 and 8 are
                // applied without being queued for animation.
                if (board.pendingEffects.size() > 0) {
                    int i = Integer.parseInt((String)board.pendingEffects.elementAt(cursorIndex));
                    board.pendingEffects.removeElementAt(cursorIndex);
                    applyEffect(i);
                    if (appliedEffects.size() < 4 && i != 4 && i != 8)
                        appliedEffects.addElement(NetworkThread.zeroPad(i, 1));
                    cursorIndex = 0;
                    return;
                }
            } else
            if (keyCode == -6 && paused) {
                // Choosing 1 leaves for the menu and enqueues command 13. Any other choice closes
                // the overlay and forces a full redraw.
                if (menuSelection == 1) {
                    owner.screenController.showMenu();
                    board = null;
                    rivalBoard = null;
                    piece = null;
                    NetworkThread.enqueueCommand((byte) 13);
                    return;
                }
                paused = false;
                needsRedraw = true;
                return;
            }
        } else
        if (state == 0) {
            if (keyCode == -6) {

                // levelOffset is added to the score in updateLevel. For example, Normal starts at
                // level 4 with 3000, so the total is 3000, and level 5 comes once the score
                // reaches 1000.
                if (menuIndex == 0) {
                    levelOffset = 0;
                    level = 1;
                } else
                if (menuIndex == 1) {
                    levelOffset = 3000;
                    level = 4;
                } else
                if (menuIndex == 2) {
                    levelOffset = 6000;
                    level = 7;
                }
                needsRedraw = true;
                // Start of the elapsed time that drawTimer shows.
                startTime = System.currentTimeMillis();
                state = 1;
                // Play runs at frameDelay 25, against 180 outside play.
                owner.frameDelay = 25;
                releaseImages();
                return;
            }
            if (action == Canvas.DOWN) {
                // Moves down with wrapping: 0, 1, 2, then back to 0.
                if (menuIndex < 2)
                    menuIndex++;
                else
                    menuIndex = 0;
                // Dropping images each time makes drawMenu reload them on the next paint.
                releaseImages();
                return;
            }
            if (action == Canvas.UP) {
                if (menuIndex > 0)
                    menuIndex--;
                else
                    menuIndex = 2;
                releaseImages();
                return;
            }
            if (keyCode == -7) {
                // Leaves without playing and discards the board, rival board and piece.
                score = 0;
                level = 0;
                owner.screenController.showMenu();
                board = null;
                rivalBoard = null;
                piece = null;
                releaseImages();
                return;
            }
        } else
        if (state == 4 || state == 5) {
            // Up and down wrap menuSelection between 0 and 1. Confirming with key -6 or FIRE acts
            // on it.
            needsRedraw = true;
            if (action == Canvas.DOWN) {
                if (menuSelection < 1)
                    menuSelection++;
                else
                    menuSelection = 0;
            } else
            if (action == Canvas.UP) {
                if (menuSelection > 0)
                    menuSelection--;
                else
                    menuSelection = 1;
            }
            if (keyCode == -6 || action == Canvas.FIRE)
                if (menuSelection == 0) {
                    // After game over, choice 0 goes back to the difficulty menu with started
                    // false, so initGame builds a fresh board. In state 5 it resumes play.
                    if (state == 4) {
                        state = 0;
                        started = false;
                        board = null;
                        piece = null;
                        rivalBoard = null;
                        owner.frameDelay = 25;
                        releaseImages();
                        return;
                    }
                    releaseImages();
                    state = 1;
                    owner.frameDelay = 25;
                } else
                if (menuSelection == 1) {
                    score = 0;
                    level = 0;
                    owner.screenController.showMenu();
                    board = null;
                    piece = null;
                    rivalBoard = null;
                    releaseImages();
                    return;
                }
        }
    }

    /**
     * 周期刷新。
     */
    public final void onUpdate() {
        // Outside play the loop slows to frameDelay 180. Only in-play ticks count toward
        // speedBonusTicks.
        if(state != 1){
            owner.frameDelay = 180;
        } else speedBonusTicks++;
        // A response of 88 goes to the hall wait screen and clears the response. Any other
        // non-null response shows the message screen.
        if(GameConfig.lastResponse != null){
            if(GameConfig.lastResponse.equals("88")){
                owner.hallScreen.enterWait();
                board = null;
                rivalBoard = null;
                piece = null;
                GameConfig.lastResponse = null;
                return;
            } else {
                owner.screenController.showMessage();
                board = null;
                rivalBoard = null;
                piece = null;
                return;
            }
        }else return;
    }

    /** 按当前状态绘制：难度菜单、进行中游戏、结束/暂停确认框。 */
    public final void paint(Graphics g ) {
        if( state == 0) {
            drawMenu( g);
            return;
        }

        if( state == 1) {
            // The full clear and row redraw happen only when flagged, so most frames draw only the
            // piece and the side panels over the previous image.
            if (needsRedraw) {
                g.setColor(0);
                g.fillRect(0, 0, cellSize * 10, cellSize * 17);
                if (!GameConfig.online)
                    drawLevel(g);
                piece.drawLanded( g);
                // Redraws board rows 1 to 17.
                for (int i = 1; i < 18; i++)
                    board.drawRow(g, i);

                needsRedraw = false;
            }
            try {
            // Queued effects animate before play continues: applied ones first, then sent ones.
            if (animating) {
                // The explosion strip is loaded lazily when the first animation starts.
                if( explodeImage == null)
                    loadImages();
                // Applied effects move from (60,40) by (-12,+3) per frame. Sent effects move from
                // (60,10) by (+10,+5).
                if (appliedEffects.size() > 0)
                    animateEffect( g, 60, 40, -12, 3, appliedEffects);
                else
                if (sentEffects.size() > 0)
                    animateEffect( g, 60, 10, 10, 5, sentEffects);
                else {
                    animating = false;
                    endRound( g);
                }
            } else {
                drawGame( g);
            }
            } catch( Exception e) {
                System.out.println("gameRunTime!!");
            }
            try {
                if( GameConfig.online) {
                    // Limits sending to once every 3.5 seconds, however fast frames run.
                    if (System.currentTimeMillis() - lastSendTime > 3500L) {
                        lastSendTime = System.currentTimeMillis();
                        sendMessage();
                    }
                    // Control records are handled first. The last board record is then decoded
                    // into the rival board and drawn.
                    if( GameConfig.pendingBody != null && GameConfig.pendingBody != "") {
                        parseNetData();
                        parseRivalData();
                        rivalBoard.drawBoard( g);
                    }
                }
            } catch( Exception e) {
                System.out.println(" game net work wrong!! ");
            }
            if( paused) {
                // Lazy load. The dialog is drawn at (3,35) with its highlight at y 61 + 18 *
                // menuSelection.
                if( confirmBg == null || confirmSideBg == null)
                    loadImages();
                g.drawImage( confirmBg, 3, 35, 0);
                g.drawImage( confirmSideBg, 17, 61 + menuSelection * 18, 0);
            }
        } else
        if( state == 4 || state == 5) {
            // While the game-over dialog is shown, every paint sets score back to 0 and level to
            // 1.
            if( state == 4) {
                score = 0;
                level = 1;
            }
            if( confirmBg == null || confirmSideBg == null)
                loadImages();
            // Offline, the confirm dialog is shown. Online, the match objects are dropped and the
            // player goes straight to the hall wait screen.
            if( !GameConfig.online) {
                g.drawImage( confirmBg, 3, 35, 0);
                g.drawImage( confirmSideBg, 17, 61 + menuSelection * 18, 0);
            } else {
                board = null;
                rivalBoard = null;
                piece = null;
                releaseImages();
                owner.hallScreen.enterWait();
            }
        }
    }

    /** 首次进入菜单时初始化一局的状态、棋盘与方块。 */
    private void initGame() {
        // Called only from drawMenu while started is false, so one match setup happens per visit
        // to the menu.
        score = 0;
        level = 0;
        dropInterval = 10;
        rivalChars = null;
        menuIndex = 0;
        menuSelection = 0;
        cursorIndex = 0;
        explodeTime = System.currentTimeMillis();
        attackLines = 0;
        defenseLines = 0;
        clearedLines = 0;
        effectsToSend = 0;
        speedBonusTicks = 0;
        resetBoard = false;
        paused = false;
        // Clears queued commands and buffered message strings, so nothing from an earlier match is
        // sent or parsed.
        NetworkThread.clearQueue();
        GameConfig.pendingBody = "";
        rivalData = "";
        GameConfig.boardMessage = "";
        random = new Random();
        needsRedraw = true;
        // Local board and rival board. The piece is bound to the local board.
        board = new GameBoard(1);
        piece = new FallingPiece(board);
        rivalBoard = new GameBoard(2);
        board.reset();
        rivalBoard.reset();
        piece.spawnNext();
        started = true;
        lastSendTime = System.currentTimeMillis();
    }

    /**
     * Picks the image set for the current state. ensureImage loads only images that are still
     * null.
     */
    private void loadImages() {
        if( state == 0) {
            bgImage = ImageLoader.ensureImage( bgImage, "/blockbg.png");
            // The online menu needs only the background, because the difficulty choice is skipped.
            if( GameConfig.online)
                return;
            okImage = ImageLoader.ensureImage( okImage, "/ok.png");
            returnImage = ImageLoader.ensureImage( returnImage, "/return.png");
        } else
        if( state == 1 && !paused) {
            explodeImage = ImageLoader.ensureImage( explodeImage, "/explode.png");
        }
        else
        if(GameConfig.online) {
            confirmBg = ImageLoader.ensureImage( confirmBg, "/confirmback.png");
            confirmSideBg = ImageLoader.ensureImage( confirmSideBg, "/confirmback_sj.png");
        }else{
	        if (state == 4 || state == 5) {
	            confirmBg = ImageLoader.ensureImage( confirmBg, "/confirmback.png");
	            confirmSideBg = ImageLoader.ensureImage( confirmSideBg, "/confirmback_sj.png");
	        }
        }
    }

    private void drawGrid(Graphics g ) {
        // Draws 16 horizontal and 9 vertical inner lines, leaving the outer edge undrawn.
        g.setColor(0x3030);
        for( int i = 1; i < 17; i++)
            g.drawLine( boardX, boardY + cellSize * i, boardX + cellSize * 10, boardY + cellSize * i);

        for( int i = 1; i < 10; i++)
            g.drawLine( boardX + cellSize * i, boardY, boardX + cellSize * i, boardY + cellSize * 17);

    }

    private void drawMenu(Graphics g ) {
        // Every menu paint redraws the empty board and resets score and tickCount.
        if( !started)
            initGame();
        g.setColor(0);
        g.fillRect( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if(!GameConfig.online){
            if( bgImage == null || okImage == null || returnImage == null)
                loadImages();
        } else
        if( bgImage == null)
            loadImages();
        g.drawImage( bgImage, 0, 0, 0);
        if(GameConfig.online) {
            GameConfig.boardMessage = "";
            rivalData = "";
            rivalChars = null;
            attackLines = 0;
        }
        g.setColor(0);
        g.fillRect( boardX, boardY, cellSize * 10, cellSize * 17);
        drawGrid(g);
        score = 0;
        drawScore(g);
        tickCount = 0;
        // The drop interval is 11 - (level + bonusLevel) frames, at least 1. For example, level 1
        // gives 10, and level 10 gives 1. Level 7 with bonus 4 gives 1, and level 1 with bonus -3
        // gives 11 - (-2) = 13.
        dropInterval = Math.max(1, 11 - (level + bonusLevel));
        // Online play skips the difficulty list and starts at once at level 3 with an offset of
        // 2000.
        if(!GameConfig.online) drawDifficulty( g);
        else {
            level   = 3;
            levelOffset = 2000;
            state = 1;
            owner.frameDelay = 25;
        }
    }

    /**
     * Runs once per play frame. Each time tickCount reaches dropInterval, the piece either moves
     * down one row or locks.
     */
    private void drawGame(Graphics g ) {
        drawGrid(g);
        piece.draw( g);
        piece.drawShadow( g);
        tickCount++;
        if (tickCount >= dropInterval){
            if (piece.canMoveDown()){
                piece.moveDown();
                piece.draw( g);
            }else{
                // The piece row is read before lock and passed to clearFullRows.
                int row = piece.getRow();
                piece.lock();
                if (board.clearFullRows(g, row)){
                    board.settleBlocks(g);
                    drawScore( g);
                    if(!GameConfig.online && state == 1)drawLevel(g);
                    if(clearedLines > 3) {// 连消4行 得一次奖
                        clearedLines -= 4;
                        placeBonusBlock();
                    }
                    board.drawBoard( g);
                    Runtime.getRuntime().gc();
                }
                // With no effects queued, the next piece comes at once. Otherwise paint animates
                // both queues and calls endRound when they are empty.
                if (sentEffects.size() == 0 && appliedEffects.size() == 0){
                   endRound(g);
                } else{
                    animating = true;
                    explodeFrame = 0;
                }
            }
            tickCount = 0;
        }
        if(!GameConfig.online &&  state == 1) drawTimer(g);
        g.setColor(0xFF6600);
        // This is the side strip for the three effect lists: sent at y 10, applied at y 40
        // and pending at y 70, with 7 pixels per entry.
        g.fillRect(72, 5, 12, 104);
        if(board  .pendingEffects.size() > 0)
	        drawQueue(g,board  .pendingEffects,70);
        if(sentEffects.size() > 0)
            drawQueue(g,sentEffects,10);
        if(appliedEffects.size() > 0)
            drawQueue(g,appliedEffects,40);
        return;
    }

    /**
     * The body is a run of records, each led by its length in two decimal digits. For "0377x", the
     * length is 3, the record is "77x" and its code is 77. The last record read becomes rivalData
     * unless a code 77 was seen.
     */
    private void parseNetData() {
        boolean takeBoard = true;
        int number;
        String record = null;
        for (int i = 0; i < GameConfig.pendingBody.length(); ) {
            number = Integer.parseInt( GameConfig.pendingBody.substring(i, i + 2));
            i += 2;
            record = GameConfig.pendingBody.substring(i, i + number);
            i += number;
            try {
                // A record whose first two characters are not digits throws here and is only
                // logged. The loop then goes on to the next record.
                number = Integer.parseInt( record.substring(0, 2));
                if (number == 77) {
                    takeBoard = false;
                    GameConfig.lastResponse = "77";
                } else if (number == 88) {
                    // Single digits are read at record offsets 4 and 7. The second is compared
                    // with side to choose matchResult.
                    byte outcome = (byte) Integer.parseInt( record.substring(4, 5));
                    byte side = (byte) Integer.parseInt( record.substring(7, 8));
                    // Outcome 0 gives matchResult 0 when the side matches GameConfig.selectedSide
                    // and 1 otherwise. Outcome 1 inverts this, and other outcomes leave it
                    // unchanged.
                    if (outcome == 0) {
                        if (side == GameConfig.selectedSide)
                            GameConfig.matchResult = 0;
                        else {
                            GameConfig.matchResult = 1;
                        }
                        GameConfig.handRaised = 0;
                    } else if (outcome == 1){
                        if (side == GameConfig.selectedSide)
                             GameConfig.matchResult = 1;
                        else {
                             GameConfig.matchResult = 0;
                         }
                        GameConfig.handRaised = 0;
                    }
                    // Command 12 is queued, and lastResponse is set to 88 so that onUpdate leaves
                    // for the wait screen.
                    NetworkThread.enqueueCommand( (byte) 12);
                    GameConfig.lastResponse = "88";
                }
                continue;
            } catch (Exception e) {
                System.out.println("tempFlag~~~");
            }
        }

        if( takeBoard)
            rivalData = record;
        // Emptying the body keeps paint from parsing the same data twice.
        GameConfig.pendingBody = "";
    }

    /** 本地盘面有变化时发给对手，否则在发送队列为空时发心跳。 */
    private synchronized void sendMessage(){
        try{
	        // The message is the 4-digit effect field, then board.dropBonus, then the serialized
	        // board. dropBonus and effectsToSend are zeroed once they are queued.
	        if (board.serialize() != null && !lastMessage.equals(board.serialize())) {
	            GameConfig.boardMessage = formatTime( effectsToSend, 4);
	            GameConfig.boardMessage += board.dropBonus;
	            GameConfig.boardMessage += board.serialize();
	            board.dropBonus = 0;
	            lastMessage = GameConfig.boardMessage;
	            NetworkThread.enqueueCommand( (byte) 11);
	            effectsToSend = 0;
	            return;
	        }
	        // When there is no new board to send, command 10 is queued, but only if no other
	        // command is waiting.
	        if (GameConfig.commandQueue.size() == 0)
	        	NetworkThread.enqueueCommand( (byte) 10);
        }catch(Exception e){
        	System.out.println("setSendMessage wrong!!");
        }
    }

    /**
     * The record holds 4 effect digits, 1 attack digit and then 34 board characters. Each rival
     * effect digit is applied to this board, and 0 does nothing.
     */
    private void parseRivalData() {
        try {
            int tempValue;
            for (int i = 0; i < 4; i++) {
                tempValue = Integer.parseInt( rivalData.substring(i, i + 1));
                applyEffect(tempValue);
                if (tempValue > 0 && appliedEffects.size() < 4)
                    appliedEffects.addElement( NetworkThread.zeroPad(tempValue, 1));
            }
            // The rival's attack digit adds rows directly to the next endRound.
            attackLines += Integer.parseInt( rivalData.substring(4, 5));
            rivalData = rivalData.substring(5, rivalData.length());
            if (rivalChars == null) {
                rivalChars = rivalData.toCharArray();
                rivalData = null;
            }
            // 每行两个字符，各以 5 位二进制表示半行格子
            for (int i = 0; i < 17; i++) {
                // Each character minus '0' is a 5-bit value, and the highest bit is the leftmost
                // column. For '5' (00101), only columns 3 and 5 of that half-row are set.
                tempValue = rivalChars[i * 2] - 48;
                for (int j = 1; j < 6; j++)
                    rivalBoard.setCell(i + 1, j, (tempValue >> 5 - j) % 2);
                tempValue = rivalChars[i * 2 + 1] - 48;
                for (int j = 6; j < 11; j++)
                    rivalBoard.setCell(i + 1, j, (tempValue >> 10 - j) % 2);
            }
            rivalChars = null;
            rivalData = "";
        } catch (Exception e) {
            System.out.println("set rivaldata wrong!!!");
        }
    }
    /**
     * Effects 1 to 3 add attack rows and 5 to 7 add defense shifts, both taking effect at the next
     * endRound. Effect 9 marks the board for reset, and 0 or unknown digits change nothing.
     */
    private void applyEffect(int effect) {
        if (effect == 1)
            attackLines++;
        else
        if (effect == 2)
            attackLines += 2;
        else
        if (effect == 3)
            attackLines += 3;
        else
        if (effect == 4) {
            // Faster drop. At level 3 the interval becomes max(1, 11 - 7) = 4 right away, and the
            // speed tick count restarts.
            bonusLevel = 4;
            speedBonusTicks = 0;
            dropInterval = Math.max(1, 11 - (level + bonusLevel));
        } else
        if (effect == 5)
            defenseLines++;
        else
        if (effect == 6)
            defenseLines += 2;
        else
        if (effect == 7)
            defenseLines += 3;
        else
        if (effect == 8) {
            // Slower drop. At level 3 the interval becomes 11 - 0 = 11.
            bonusLevel = -3;
            speedBonusTicks = 0;
            dropInterval = Math.max(1, 11 - (level + bonusLevel));
        } else
        if (effect == 9)
            resetBoard = true;
    }

    private void placeBonusBlock() {
        int blockType, row, col;
        // The roll is uniform over 0 to 26. Types 1 to 3, 5 to 8 and 0 each cover 3 values, type 4
        // covers 2 and type 9 covers 1, for a total of 27.
        int roll = Math.abs(random.nextInt()) % 27;
        if(roll < 3) blockType = 1;
        else if(roll < 6) blockType = 2;
        else if(roll < 9) blockType = 3;
        else if(roll <11) blockType = 4;
        else if(roll <14) blockType = 5;
        else if(roll <17) blockType = 6;
        else if(roll <20) blockType = 7;
        else if(roll <23) blockType = 8;
        else if(roll <24) blockType = 9;
        else blockType = 0;
        int attempts = 0;
        row = Math.abs(random.nextInt()) % 17 + 1;
        col = Math.abs(random.nextInt()) % 10 + 1;
        boolean found = true;
        // Retries random cells until one holds a positive value, so the bonus replaces an existing
        // cell. After 1000 misses it gives up and places nothing.
        for( ; board.getCell(row, col) <= 0; ) {
            row = Math.abs(random.nextInt()) % 17 + 1;
            col = Math.abs(random.nextInt()) % 10 + 1;
            if( ++attempts > 1000) {
                found = false;
                break;
            }
        }
        if( found)
            board.setCell( row, col, 7 + blockType);
    }

    /**
     * Each entry digit d is drawn with block image d + 6 at x 75 and y y1 + 7 * index.
     */
    private void drawQueue(Graphics g,Vector v,int y1) {
		g.setColor(0xffffff);
        int i;
        for( i = 0; i < v.size(); i++) {
            int x = Integer.parseInt((String)v.elementAt(i));
            board.drawBlock(75, i * 7 + y1, g, x + 6);
        }
        if (System.currentTimeMillis() - blinkTime > 200L) {
            blinkState++;
            blinkState %= 2;
            blinkTime = System.currentTimeMillis();
        }
        // The cursor box always starts from the pending list at y 69, whichever list is being
        // drawn.
        g.drawRect(74 - blinkState, 69 - blinkState + cursorIndex * 7, 7 + blinkState * 2, 7 + blinkState * 2);
    }

    private void endRound(Graphics g) {
        sentEffects.removeAllElements();
        appliedEffects.removeAllElements();
        // Order matters: attack rows are added first, then defense shifts the board down, then a
        // board reset clears everything. All of this happens before the next piece spawns.
        board.addRows(attackLines);
        board.shiftDown(defenseLines);
        if (resetBoard)
            board.reset();
        // Redraws only when the board was changed by effects.
        if (attackLines > 0 || defenseLines > 0 || resetBoard) {
            board.drawBoard(g);
            if (GameConfig.online) {
                rivalBoard.drawBoard(g);
            }
        }
        // The speed effect lasts past 500 play ticks and ends only at the next piece lock.
        if(speedBonusTicks > 500) {
        	bonusLevel = 0;
        }

        resetBoard = false;

        defenseLines = 0;
        attackLines = 0;
        piece.spawnNext();
        piece.drawLanded(g);
        owner.frameDelay = 25;

        dropInterval = Math.max(1, 11 - (level + bonusLevel));
        // Ends the match when the new piece is placed above row -1 or cannot be placed. Online,
        // command 16 is queued first.
        if (piece.getRow() < -1 || piece.isGameOver()) {
            if (GameConfig.online)
                NetworkThread.enqueueCommand((byte) 16);
            state = 4;
        }
    }

    /**
     * The clip is a 32-pixel square that moves by the offsets per frame. For applied effects it
     * ends at (24,49) on frame 3.
     */
    private void animateEffect( Graphics g, int x, int y, int xOffset, int yOffset, Vector v) {
        int frame;
        if( explodeFrame > 3)
            frame = 3;
        else
            frame = explodeFrame;
        g.setClip( x + frame * xOffset, y + frame * yOffset, 32, 32);
        // Shifting the strip left by frame * 32 puts that 32-pixel frame inside the clip.
        g.drawImage( explodeImage, x - frame * 32 + frame * xOffset, y + frame * yOffset, 0);
        // After the strip ends, each entry holds frame 3 with its icon for two steps. It is then
        // removed and the step goes back to 3, so later entries skip the strip.
        if( explodeFrame > 3) {
            if( explodeFrame > 5) {
                v.removeElementAt( 0);
                explodeFrame = 3;
            }
            if( v.size() > 0) {
                int effect = Integer.parseInt( (String)v.firstElement());
                g.drawImage( board.blockImages[effect + 6], x + frame * xOffset + 12, y + frame * yOffset + 12, 0);
            }
        }
        // Steps advance by time, every 200 ms, not by paint count.
        if( System.currentTimeMillis() - explodeTime > 200L) {
            explodeFrame++;
            explodeTime = System.currentTimeMillis();
        }
        needsRedraw = true;
        // Restores the full-screen clip so later drawing is not cut off.
        g.setClip( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    private void drawDifficulty(Graphics g ) {
        // All three labels are drawn in white, and the selected one is drawn again in red on top.
        g.setColor(0xffffff);
        g.drawString("简 单", 35, 34, Graphics.HCENTER | Graphics.BASELINE);
        g.drawString("普 通", 35, 62, Graphics.HCENTER | Graphics.BASELINE);
        g.drawString("困 难", 35, 90, Graphics.HCENTER | Graphics.BASELINE);
        g.setColor(0xff0000);
        if( menuIndex == 0)
            g.drawString("简 单", 35, 34, Graphics.HCENTER | Graphics.BASELINE);
        else if( menuIndex == 1)
            g.drawString("普 通", 35, 62, Graphics.HCENTER | Graphics.BASELINE);
        else
            if( menuIndex == 2)
                g.drawString("困 难", 35, 90, Graphics.HCENTER | Graphics.BASELINE);
    }

    private void drawScore(Graphics g) {
        // Lines cleared in one drop score 10, 20, 40 or 70 for 1 to 4 lines, and also count toward
        // clearedLines.
        switch( board.getDropStep()) {
            case 1:
                clearedLines++;
                score += 10;
                break;
            case 2:
                clearedLines += 2;
                score += 20;
                break;
            case 3:
                clearedLines += 3;
                score += 40;
                break;
            case 4:
                clearedLines += 4;
                score += 70;
                break;

            default:
                break;
        }
        // The score box sits at (77,113) below the effect strip.
        g.setColor(0xFFFFFF);
        g.fillRect(77, 113, 30, 13);
        g.setColor(0xFF5500);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString(String.valueOf(score),93,123,Graphics.HCENTER | Graphics.BASELINE);
    }

    private void drawLevel(Graphics g) {
    	// Updates the level first, so the number shown is never behind the score.
    	updateLevel();
        g.setColor(0xFFFFFF);
        g.fillRect(85,39,42,13);
        g.setColor(0);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("level",107,41,Graphics.HCENTER | Graphics.TOP);
        g.setColor(0);
        g.fillRect(86,52,40,20);
        g.setColor(0xFF3300);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.drawString(String.valueOf(level),107,57,Graphics.HCENTER | Graphics.TOP);
    }

    private void drawTimer(Graphics g) {
        nowTime = System.currentTimeMillis();
        // Elapsed milliseconds are split into hours, minutes and seconds. For 3,725,000 ms that
        // gives "01:02:05".
        long timespan = nowTime - startTime;
        int hours = (int) (timespan / 3600000);
        int mins = (int) ( (timespan -hours * 3600000) / 60000);
        int sec = (int) ( (timespan -hours * 3600000 -mins * 60000) / 1000);
        String timeString = formatTime(hours, 2) + ":" +
                formatTime( mins, 2) + ":" + formatTime( sec, 2);
        Font font = Font.getFont( Font.FACE_SYSTEM,
                Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        g.setFont( font);
        g.setColor( 0xFFFFFF);
        g.fillRect( 85, 2, 42, 13);
        g.setColor( 0x000000);
        g.drawString( "time", 107, 3, Graphics.HCENTER | Graphics.TOP);
        g.setColor( 0x000000);
        g.fillRect( 86, 20, 40, font.getHeight() + 2);
        g.setColor( 0xFF3300);
        g.drawString( timeString, 107, 22, Graphics.HCENTER | Graphics.TOP);
    }
    private void updateLevel() {
        // Difficulty adds its offset here, so Hard, with an offset of 6000 at level 7, reaches
        // level 8 after 1000 points.
        levelTotal = score + levelOffset;
        // The level rises by at most one per call, up to 10, once score plus levelOffset reaches
        // level * 1000. A level of 11 or more is set back to 10.
        if( levelTotal >= level * 1000 && level < 10)
            level++;
        else
        if( level >= 11)
            level = 10;
    }
    /**
     * Pads with leading zeros to digits and cuts longer values to their first digits characters. 7
     * with 2 digits gives "07", and 12345 with 4 gives "1234".
     */
    private String formatTime( int time, int digits) {
        String intStr = null;

        intStr = String.valueOf( time);
        while( intStr.length() < digits)
            intStr = "0" + intStr;
        if( intStr.length() > digits)
            intStr = intStr.substring( 0, digits);

        return intStr;
    }
}
