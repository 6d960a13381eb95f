/*
 * Runs every non-game page drawn on the canvas: a two-logo splash, the five-item main menu,
 * scrollable help and about pages, a server-response message and a loading notice. The page is
 * chosen by GameConfig.screenState (0 splash, 1 menu, 2 help, 3 about, 5 message, 14 loading).
 * Each show method first calls showLoading, which frees every screen's images and paints the
 * loading text, then loads only the images its page needs and sets the state. The canvas loop
 * calls onKeyHeld, onUpdate and paint each frame and onKeyPress on presses, all dispatching on
 * that same state.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenController extends Panel {
    private MainCanvas canvas;

    private LoginForm loginForm;
    private String message;

    private Image background;

    private Image handImage;

    /**
     * Menu item 0 to 4, in the order handleMenuKey acts on them: offline game, online login, help,
     * about, quit.
     */
    private byte selectedIndex;

    private Image firstLogo;

    private Image secondLogo;

    /**
     * Half-width in pixels of the centred splash clip; it grows by 5 per update.
     */
    private int logoOffset;

    /**
     * 1 while the first logo is revealed, 2 for the second; any other value draws no logo.
     */
    private byte logoStage;

    private Image helpBackground;
    private Image aboutImage;
    private Image helpScrollHint;
    private Image aboutScrollHint;
    private String[] aboutLines;
    private String[] helpLines;

    /**
     * Most negative scrollY the page may reach: -160 for help, -42 for about.
     */
    private int scrollLimit;
    /**
     * Text offset, 0 at the top, moved in steps of 4 toward scrollLimit.
     */
    public int scrollY;
    private Image okImage;
    private Image returnImage;

    public ScreenController(MainCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * The line arrays become empty rather than null, so drawWrappedText over them draws nothing.
     */
    public final void releaseImages() {
        this.helpScrollHint = null;
        this.aboutScrollHint = null;
        this.okImage = null;
        this.returnImage = null;
        this.background = null;
        this.handImage = null;
        this.firstLogo = null;
        this.secondLogo = null;
        this.helpBackground = null;
        this.helpLines = new String[0];
        this.aboutLines = new String[0];
        Runtime.getRuntime().gc();
    }

    /**
     * Only the splash animates; the other pages change only on key input.
     */
    public final void onUpdate() {
        if (GameConfig.screenState == 0)
            this.logoOffset += 5;
    }

    /**
     * Clears to white, then draws the page for the current state; a state not listed here leaves
     * only the white fill.
     */
    public final void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (GameConfig.screenState == 1) {
            paintMenu(g);
        } else if (GameConfig.screenState == 3) {
            paintAbout(g);
        } else if (GameConfig.screenState == 2) {
            paintHelp(g);
        } else if (GameConfig.screenState == 14) {
            paintLoading(g);
        } else if (GameConfig.screenState == 0) {
            paintSplash(g);
        } else if (GameConfig.screenState == 5) {
            paintMessage(g);
        }
        Runtime.getRuntime().gc();
    }

    private void paintLoading(Graphics g) {
        g.setColor(0, 0, 0);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_SMALL));
        g.drawString("正在装载资源...", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, Graphics.HCENTER | Graphics.BASELINE);
    }

    private void paintMenu(Graphics g) {
        g.drawImage(this.background, 0, 0, 0);
        // The hand is placed over the selected item, 21 px apart starting at x=18, so item 4 sits
        // at x=102.
        g.drawImage(this.handImage, 18 + this.selectedIndex * 21, 63, 0);
        g.setColor(16777215);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_SMALL));
        g.drawString("v1.004", GameConfig.screenWidth / 2, 44, Graphics.HCENTER | Graphics.BASELINE);
    }

    private void paintMessage(Graphics g) {
        g.setColor(16711680);
        g.drawString(this.message, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, Graphics.HCENTER | Graphics.BASELINE);
        g.drawImage(this.okImage, 0, GameConfig.screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
    }

    private void paintAbout(Graphics g) {
        g.drawImage(this.aboutImage, GameConfig.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
        // Text scrolls inside a 50-px band from y=60; a negative scrollY moves the lines up under
        // the clip.
        g.setClip(0, 60, GameConfig.screenWidth, 50);
        g.setColor(16711680);
        drawWrappedText(g, this.aboutLines, 60 + this.scrollY);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.drawImage(this.okImage, 0, GameConfig.screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(this.returnImage, GameConfig.screenWidth, GameConfig.screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
        g.drawImage(this.aboutScrollHint, GameConfig.screenWidth / 2, GameConfig.screenHeight - 17, Graphics.HCENTER | Graphics.TOP);
        g.setColor(16777215);
        // Covers the upper 6-px part of the hint while at the top and the lower part once scrollY
        // reaches scrollLimit.
        if (this.scrollY >= 0) {
            g.fillRect(GameConfig.screenWidth / 2 - 4, GameConfig.screenHeight - 17, 8, 6);
        } else if (this.scrollY <= this.scrollLimit) {
            g.fillRect(GameConfig.screenWidth / 2 - 4, GameConfig.screenHeight - 11, 8, 6);
        }
    }

    private void paintHelp(Graphics g) {
        g.drawImage(this.helpBackground, 0, 0, 0);
        g.setColor(16737792);
        g.drawString("游戏帮助", GameConfig.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
        // The help text scrolls inside an 80-px band starting at y=24.
        g.setClip(0, 24, GameConfig.screenWidth, 80);
        g.setColor(16777215);
        drawWrappedText(g, this.helpLines, 24 + this.scrollY);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.drawImage(this.okImage, 0, GameConfig.screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(this.returnImage, GameConfig.screenWidth, GameConfig.screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
        g.drawImage(this.helpScrollHint, GameConfig.screenWidth / 2, GameConfig.screenHeight - 17, Graphics.HCENTER | Graphics.TOP);
        g.setColor(16737792);
        if (this.scrollY >= 0) {
            g.fillRect(GameConfig.screenWidth / 2 - 4, GameConfig.screenHeight - 17, 8, 6);
        } else if (this.scrollY <= this.scrollLimit) {
            g.fillRect(GameConfig.screenWidth / 2 - 4, GameConfig.screenHeight - 11, 8, 6);
        }
    }

    private void paintSplash(Graphics g) {
        // Logo is revealed by widening a centred clip each frame
        g.setClip(GameConfig.screenWidth / 2 - this.logoOffset, 0, this.logoOffset * 2, GameConfig.screenHeight);
        if (this.logoStage == 1) {
            g.drawImage(this.firstLogo, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        } else if (this.logoStage == 2) {
            g.drawImage(this.secondLogo, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
        // Once the clip is more than 10 px wider on each side than half the screen, the logo is
        // fully shown. After stage 1 the clip resets and stage 2 starts; after stage 2, showMenu
        // switches state. For example, a width of 176 needs an offset above 98, first reached at
        // 100 after 20 updates.
        if (this.logoOffset > GameConfig.screenWidth / 2 + 10) {
            if (this.logoStage == 2)
                showMenu();
            // The white fill blanks this frame so that the next reveal starts from empty. After
            // showMenu the stage and offset are still reset, which has no effect once the state is
            // no longer 0.
            g.setColor(16777215);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            this.logoStage = 2;
            this.logoOffset = 0;
        }
    }

    /**
     * Called every frame with the canvas's lastKey, so holding up or down keeps scrolling on the
     * help and about pages.
     */
    public final void onKeyHeld(int key) {
        if (GameConfig.screenState == 3 || GameConfig.screenState == 2)
            scroll(key);
    }

    public final void onKeyPress(int key) {
        if (GameConfig.screenState == 1) {
            handleMenuKey(key);
        } else if (GameConfig.screenState == 3 || GameConfig.screenState == 2) {
            // On the help and about pages, key code -6 or -7 returns to the menu.
            if (key == -6 || key == -7)
                showMenu();
        } else if (GameConfig.screenState == 0) {
            handleSplashKey(key);
        } else if (GameConfig.screenState == 5) {
            handleMessageKey(key);
        }
    }

    private void handleMenuKey(int key) {
        int action;
        // FIRE or key code -6 chooses the highlighted item; the action is translated first so that
        // the LEFT and RIGHT checks below can reuse it.
        if ((action = this.canvas.translateKey(key)) == Canvas.FIRE || key == -6) {
            switch (this.selectedIndex) {
                case 0:
                    // Item 0 plays offline by resetting the game screen; item 1 marks online play
                    // and opens the login form.
                    GameConfig.online = false;
                    this.canvas.gameScreen.resetGame();
                    break;
                case 1:
                    GameConfig.online = true;
                    openLoginForm();
                    break;
                case 2:
                    showHelp();
                    break;
                case 3:
                    showAbout();
                    break;
                case 4:
                    this.canvas.midlet.quit();
                    break;
            }
            return;
        }
        // Left and right move through the five items and wrap: left from 0 goes to 4, and right
        // from 4 goes to 0.
        if (action == Canvas.LEFT) {
            if (this.selectedIndex > 0) {
                this.selectedIndex = (byte) (this.selectedIndex - 1);
                return;
            }
            this.selectedIndex = 4;
        } else if (action == Canvas.RIGHT) {
            if (this.selectedIndex < 4) {
                this.selectedIndex = (byte) (this.selectedIndex + 1);
                return;
            }
            this.selectedIndex = 0;
        }
    }

    private void handleMessageKey(int key) {
        if (this.canvas.translateKey(key) == Canvas.FIRE || key == -6) {
            // With no pending response the key is ignored and the message stays on screen.
            if (GameConfig.lastResponse != null) {
                // Choose the next screen from the server response code
                if (GameConfig.lastResponse.equals("80")) {
                    this.canvas.hallScreen.enterSeatList();
                } else if (GameConfig.lastResponse.equals("81")) {
                    this.canvas.hallScreen.enterSeatList();
                } else if (GameConfig.lastResponse.equals("72")) {
                    this.canvas.hallScreen.enterSeatList();
                } else if (GameConfig.lastResponse.equals("77")) {
                    this.canvas.hallScreen.enterWait();
                } else if (GameConfig.lastResponse.equals("94")) {
                    // Codes 94 and 30 both queue command 2 and go to the server list, but in
                    // opposite order.
                    NetworkThread.enqueueCommand((byte) 2);
                    this.canvas.hallScreen.enterServerList();
                } else if (GameConfig.lastResponse.equals("30")) {
                    this.canvas.hallScreen.enterServerList();
                    NetworkThread.enqueueCommand((byte) 2);
                } else {
                    // Any other code frees all images and returns to the menu.
                    this.canvas.releaseAllResources();
                    showMenu();
                }
                // Clearing the code makes further presses do nothing until a new response is set.
                GameConfig.lastResponse = null;
            }
        }
    }

    /**
     * Also called with -1000 on frames with no key held: translateKey then yields no action, but
     * frameDelay still drops to 70 ms. Entering help or about therefore speeds the loop up from
     * the 200 ms that showLoading set.
     */
    private void scroll(int key) {
        int action = this.canvas.translateKey(key);
        this.canvas.frameDelay = 70;
        if (action == Canvas.DOWN) {
            // Down lowers scrollY by 4 only while it is above scrollLimit, so it can pass the
            // limit by up to 3. For about, 0 steps to -40, then -44, and stops; help's -160 is
            // reached exactly.
            if (this.scrollY > this.scrollLimit)
                this.scrollY -= 4;
        } else if (action == Canvas.UP && this.scrollY < 0) {
            this.scrollY += 4;
        }
    }

    private void handleSplashKey(int key) {
        if (this.canvas.translateKey(key) == Canvas.FIRE || key == -6)
            this.logoOffset = GameConfig.screenWidth / 2;
    }

    private void loadSplashImages() {
        // Stage 1 with offset 0 restarts the reveal from a zero-width clip.
        this.logoStage = 1;
        this.logoOffset = 0;
        this.firstLogo = ImageLoader.ensureImage(this.firstLogo, "/firstlogo.png");
        this.secondLogo = ImageLoader.ensureImage(this.secondLogo, "/secondlogo.png");
    }

    private void loadMessageImages() {
        this.okImage = ImageLoader.ensureImage(this.okImage, "/ok.png");
        // The message text is chosen here, before state 5 is painted, from
        // GameConfig.lastResponse, which handleMessageKey clears afterwards.
        updateMessageFromState();
    }

    private void loadMenuImages() {
        this.selectedIndex = 0;
        this.background = ImageLoader.ensureImage(this.background, "/MMbg.png");
        this.handImage = ImageLoader.ensureImage(this.handImage, "/hand.png");
    }

    private void loadHelpImages() {
        this.scrollY = 0;
        // The scroll limits are fixed numbers and are not derived from the wrapped text height, so
        // changing the lines may need a new limit.
        this.scrollLimit = -160;
        this.helpLines = new String[7];
        this.helpLines[0] = "“乐享俄罗斯方块“分为单机游戏与联网对战两种游戏模式。使用手机方向键控制下降方块的位置、方向进行合并消除方块，并得分。";
        this.helpLines[1] = "操作说明：";
        this.helpLines[2] = "上键：用来控制砖块变形";
        this.helpLines[3] = "下键：用来控制砖块下落";
        this.helpLines[4] = "左、右键：用来控制砖块左右移动";
        this.helpLines[5] = "数字0：用来控制砖块直接落到底";
        this.helpLines[6] = "注：联网对战模式是请先注册。感谢你选择乐享游戏，并衷心希望你能尽情享受无线手机游戏的乐趣。";
        this.helpBackground = ImageLoader.ensureImage(this.helpBackground, "/bg.png");
        this.okImage = ImageLoader.ensureImage(this.okImage, "/ok.png");
        this.returnImage = ImageLoader.ensureImage(this.returnImage, "/return.png");
        this.helpScrollHint = ImageLoader.ensureImage(this.helpScrollHint, "/upanddown.png");
    }

    private void loadAboutImages() {
        this.scrollY = 0;
        this.scrollLimit = -42;
        this.aboutLines = new String[4];
        this.aboutLines[0] = "客服电话：      +86 021 55501234";
        this.aboutLines[1] = "客服：       service@gamemaker.example";
        this.aboutLines[2] = "公司网址：    www.gamemaker.example";
        this.aboutLines[3] = "游戏下载地址： wap.gamemaker.example";
        this.aboutImage = ImageLoader.ensureImage(this.aboutImage, "/about.png");
        this.okImage = ImageLoader.ensureImage(this.okImage, "/ok.png");
        this.returnImage = ImageLoader.ensureImage(this.returnImage, "/return.png");
        this.aboutScrollHint = ImageLoader.ensureImage(this.aboutScrollHint, "/upanddown_r.png");
    }

    /**
     * Resets lastKey so that a key held across the switch is not replayed, slows the loop to 200
     * ms and sets frameCounter to -1 so the next tick reads 0. It then frees every screen's images
     * and paints the loading text at once, so it shows while the caller loads images.
     */
    public final void showLoading() {
        this.canvas.lastKey = -1000;
        this.canvas.frameDelay = 200;
        this.canvas.frameCounter = -1;
        this.canvas.releaseAllResources();
        this.canvas.currentScreen = this.canvas.screenController;
        GameConfig.screenState = 14;
        this.canvas.repaint();
        this.canvas.serviceRepaints();
    }

    public final void showSplash() {
        showLoading();
        loadSplashImages();
        // The state changes only after loading, so the loading text stays up until the new page's
        // images are in place.
        GameConfig.screenState = 0;
        this.canvas.currentScreen = this.canvas.screenController;
    }

    public final void showMenu() {
        showLoading();
        loadMenuImages();
        this.selectedIndex = 0;
        GameConfig.screenState = 1;
        this.canvas.currentScreen = this.canvas.screenController;
    }

    public final void showMessage() {
        showLoading();
        loadMessageImages();
        GameConfig.screenState = 5;
        this.canvas.currentScreen = this.canvas.screenController;
    }

    private void openLoginForm() {
        this.canvas.lastKey = -1000;
        // A new form is built each time, which reloads the saved account; lastKey is reset so that
        // no held key resumes when the canvas returns.
        this.loginForm = new LoginForm(this.canvas);
        this.canvas.midlet.display.setCurrent(this.loginForm);
    }

    private void showHelp() {
        showLoading();
        loadHelpImages();
        GameConfig.screenState = 2;
        this.canvas.currentScreen = this.canvas.screenController;
    }

    private void showAbout() {
        showLoading();
        loadAboutImages();
        GameConfig.screenState = 3;
        this.canvas.currentScreen = this.canvas.screenController;
    }

    // Draws the lines character by character, wrapping when a row gets about 90 pixels wide
    public final void drawWrappedText(Graphics g, String[] lines, int yPosition) {
        int lineDone = 0;
        String oneLine = "";
        Font scrollFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_SMALL);
        g.setFont(scrollFont);
        for (int i = 0; i < lines.length; i++) {
            int offSet = 0;
            while (offSet < lines[i].length()) {
                // A character is added while the row's width plus half the character's width stays
                // under 90. For example, a row 84 px wide and a 12-px character give 84+6=90, so
                // the row is drawn and that character starts the next row without advancing
                // offSet.
                if (scrollFont.stringWidth(oneLine) + scrollFont.stringWidth(lines[i].substring(offSet, offSet + 1)) / 2 < 90) {
                    if (oneLine != "") {
                        oneLine = new StringBuffer().append(oneLine).append(lines[i].substring(offSet, offSet + 1)).toString();
                    } else {
                        oneLine = lines[i].substring(offSet, offSet + 1);
                    }
                    offSet++;
                } else {
                    lineDone = 1;
                }
                // The end of a source line also flushes the row; each row moves down by the font
                // height plus 2, and each source line adds 5 more.
                if (offSet == lines[i].length())
                    lineDone = 1;
                if (lineDone != 0) {
                    // Rows always start at x=20, whatever the screen width.
                    g.drawString(oneLine, 20, yPosition, Graphics.TOP | Graphics.LEFT);
                    oneLine = "";
                    lineDone = 0;
                    yPosition += scrollFont.getHeight();
                    yPosition += 2;
                }
            }
            yPosition += 5;
        }
    }

    /**
     * Maps the response code to the message text and logs the code; null or a code not listed
     * leaves the previous message in place.
     */
    private void updateMessageFromState() {
        System.out.println(new StringBuffer().append("networkState==").append(GameConfig.lastResponse).toString());
        if (GameConfig.lastResponse != null) {
            if (GameConfig.lastResponse.equals("01")) {
                this.message = "用户名已被注册";
            } else if (GameConfig.lastResponse.equals("02")) {
                this.message = "用户账号或密码错误";
            } else if (GameConfig.lastResponse.equals("71")) {
                this.message = "用户已经掉线";
            } else if (GameConfig.lastResponse.equals("72")) {
                this.message = "用户离座时错误";
            } else if (GameConfig.lastResponse.equals("80")) {
                this.message = "服务器无法正确分配一个有效的座位号";
            } else if (GameConfig.lastResponse.equals("81")) {
                this.message = "无法分配座位";
            } else if (GameConfig.lastResponse.equals("82")) {
                this.message = "举手时没有提交正确的UserID或桌号";
            } else if (GameConfig.lastResponse.equals("83")) {
                this.message = "申请座位时没有提交正确的UserID";
            } else if (GameConfig.lastResponse.equals("84")) {
                this.message = "发送用户消息失败";
            } else if (GameConfig.lastResponse.equals("91")) {
                this.message = "传入的消息格式解析错误";
            } else if (GameConfig.lastResponse.equals("92")) {
                this.message = "无法识别的消息头";
            } else if (GameConfig.lastResponse.equals("93")) {
                this.message = "服务器无法生成正确的UserID";
            } else if (GameConfig.lastResponse.equals("94")) {
                this.message = "无法生成有效的UserID";
            } else if (GameConfig.lastResponse.equals("95")) {
                this.message = "该账号已被注册";
            } else if (GameConfig.lastResponse.equals("L1")) {
                this.message = "用户验证失败";
            } else if (GameConfig.lastResponse.equals("L2")) {
                this.message = "数据库中没有该用户的信息";
            } else if (GameConfig.lastResponse.equals("L3")) {
                this.message = "用户已在大厅当中";
            } else if (GameConfig.lastResponse.equals("L4")) {
                this.message = "未知错误";
            } else if (GameConfig.lastResponse.equals("L5")) {
                // Code L5 builds its text from GameConfig.updateUrl.
                this.message = new StringBuffer().append("请到 ").append(GameConfig.updateUrl).append(" 进行版本更新").toString();
            } else if (GameConfig.lastResponse.equals("0")) {
                this.message = "网络连接超时";
            } else if (GameConfig.lastResponse.equals("30")) {
                this.message = "用户注册成功";
            } else if (GameConfig.lastResponse.equals("32")) {
                this.message = "服务器返回消息不能解析";
            } else if (GameConfig.lastResponse.equals("77")) {
                this.message = "对手已掉线";
            }
        }
    }
}
