/*
 * Runs the lobby's four screens, chosen by GameConfig.screenState: 6 a server list, 7 a room grid,
 * 8 a desk grid with two seats per desk, and 9 the wait for an opponent. Keys change selections
 * held in GameConfig, queue numbered commands through NetworkThread and switch screens through the
 * enter methods. onUpdate queues a poll command again every 50 frames and starts the game once
 * both players report ready. Painting reads lists that other code fills into GameConfig, and it
 * shows a progress dialog while a list count, or selfInfo[0], is still empty.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 大厅界面，显示服务器列表，房间列表，游戏对战等
public final class HallScreen extends Panel{

	MainCanvas canvas;
	
	private Image background;          //背景图片
	private  Image pointer;            //指针图片
	private Image waitIcon;            //正在请求图片
	
	/**
	 * Pixel positions of each room or desk, built by layoutGrid; the index is the room or desk
	 * number, and one pair of arrays serves both grids.
	 */
	private int[] posX;//房间   频道坐标
	private int[] posY;
	
	private Image roomImage;           //房间图片
	private Image numberImage;         //数字图片
	private Image headIcon;         //头像图片
	private Image deskImage;           //桌子图片

	/**
	 * Index over all seats, two per desk, so the desk is seatCursor / 2. RIGHT and LEFT flip
	 * GameConfig.selectedSide on each step, and the wraps set it to 1 at cursor 0 and to 2 at the
	 * last, odd, cursor, so the side follows the cursor's parity.
	 */
	private int seatCursor = 0;           //rectangle cursor
	private Image handUpImage;         //举手图片
	private Image duelImage;          //对战结果图片
	private Image winLoseImage;          //输赢标志图片
	private Image raiseHandImage;        //举手按钮图片

	private Image okButton;             //确认键图标
	private Image returnButton;         //返回按钮图标
	private Image confirmImage;             //确认
	

	public HallScreen(MainCanvas mc) {
		this.canvas = mc;
	}

	/**
	 * Zeroing roomCount and deskCount and nulling selfInfo[0] makes the next visit to each screen
	 * show its wait dialog instead of old data until new data arrives; nulling posX and posY
	 * forces a fresh layout.
	 */
	public final void clearResources() {
		posX = null;
		posY = null;
		numberImage = null;
		confirmImage = null;
		okButton = returnButton = null;
		background = null;
		pointer = null;
		roomImage = null;
		deskImage = null;
		headIcon = null;
		handUpImage = null;
		duelImage = null;
		winLoseImage = null;
		raiseHandImage = null;
		waitIcon  = null;
		GameConfig.roomCount = 0;
		GameConfig.deskCount = 0;
		GameConfig.selfInfo[0] =
		GameConfig.opponentInfo[0] = null;
		System.gc();
	}

	// 每一帧更新
	public final void onUpdate() {
		try {
			// On the waiting screen a raised hand sets canvas.frameDelay to 40. Once selfInfo[5]
			// and opponentInfo[5] both read "1", pending commands are dropped, the game screen is
			// reset and matchResult becomes -2.
			if(GameConfig.screenState == 9) {
				if(GameConfig.handRaised == 1) {
					canvas.frameDelay = 40;
				}
				
				if(GameConfig.selfInfo[5].equals("1") && GameConfig.opponentInfo[5].equals("1")) {
					//敌我双方都已准备
					NetworkThread.clearQueue();
					canvas.gameScreen.resetGame();
					GameConfig.matchResult = -2;
				}
			}
			// Polling skips the server list. State 7 queues 4, state 8 queues 5, which the keys
			// also send on entering the seat list, and state 9 queues 9, the command sent when a
			// hand is raised. enqueueCommand drops a poll while three commands already wait.
			if(canvas.frameCounter % 50 == 0 && GameConfig.screenState != 6) {     //每50帧发送一条命令
				if(GameConfig.screenState == 7) {
					NetworkThread.enqueueCommand((byte)4);
				}
				else if(GameConfig.screenState == 8) {
					NetworkThread.enqueueCommand((byte)5);
				}
				else if(GameConfig.screenState == 9){
					NetworkThread.enqueueCommand((byte)9);
				}
			}

			return;
		}
		catch(Exception ex) {
			System.out.println("hall updataFrame!");
		}
	}
	
	// 按键处理
	public final void onKeyPress(int key) {
		// Keys go to the handler of the current screen; in any other state they are ignored.
		if(GameConfig.screenState == 6) {
			handleServerListKey(key);
		}
		else if(GameConfig.screenState == 7) {
			handleRoomListKey(key);
		}
		else if(GameConfig.screenState == 8){
			handleSeatListKey(key);
		}
		else if(GameConfig.screenState == 9) {
			handleWaitKey(key);
		}
	}

	// 服务器列表按键
	private void handleServerListKey(int key) {
		// Up and down step through the servers with wraparound: with 4 servers, UP from 0 goes to
		// 3 and DOWN from 3 goes to 0. Confirm (-6) queues command 3 and opens the room list.
		// Return (-7) works even while the list is still empty.
		int action = canvas.translateKey(key);

		if(GameConfig.serverCount > 0) {
			if (action == Canvas.DOWN) {
				GameConfig.selectedServer++;
				if(GameConfig.selectedServer >= GameConfig.serverCount) {
					GameConfig.selectedServer = 0;
				}
			}
			else if(action == Canvas.UP){
				GameConfig.selectedServer--;
				if (GameConfig.selectedServer < 0) {
					GameConfig.selectedServer = GameConfig.serverCount - 1;
				}
			}			
			else if(key == -6) {  //确定
				NetworkThread.enqueueCommand((byte)3);
				this.enterRoomList();
			}
		}
		if(key == -7) {
			canvas.screenController.showMenu();
		}
	}

	// 房间列表按键
	private void handleRoomListKey(int key) {
		// The grid has three columns, so LEFT and RIGHT step by one and UP and DOWN by a row of
		// three. Overshooting jumps to the far end, not to the same column: with 7 rooms, DOWN
		// from 5 gives 8 and becomes 0, and UP from 1 gives -2 and becomes 6.
		int action = canvas.translateKey(key);

		if(GameConfig.roomCount > 0) {
			if (action == Canvas.RIGHT) {
				GameConfig.selectedRoom++;
				if (GameConfig.selectedRoom > GameConfig.roomCount - 1) {
					GameConfig.selectedRoom = 0;
				}
			}
			else if(action == Canvas.LEFT) {
				GameConfig.selectedRoom--;
				if (GameConfig.selectedRoom < 0) {
					GameConfig.selectedRoom = GameConfig.roomCount - 1;
				}
			}
			else if (action == Canvas.DOWN) {
				GameConfig.selectedRoom += 3;  
				if (GameConfig.selectedRoom > GameConfig.roomCount - 1) {
					GameConfig.selectedRoom = 0;
				}
			}
			else if(action == Canvas.UP) {
				GameConfig.selectedRoom -= 3;  
				if (GameConfig.selectedRoom < 0) {
					GameConfig.selectedRoom = GameConfig.roomCount - 1;
				}
			}
			
			else if(key == -6) {
				NetworkThread.enqueueCommand((byte)5);
				this.enterSeatList();
			}
		}

		// Clearing first keeps enqueueCommand's limit of three from dropping the two exit
		// commands, 13 then 2, and puts them ahead of any old poll.
		switch (key) {
		case -7:   //返回
			NetworkThread.clearQueue();
			NetworkThread.enqueueCommand((byte)13);
			NetworkThread.enqueueCommand((byte)2);
			this.enterServerList();
			break;
		default:
			break;
		}
	}

	// 座位列表按键 
	private void handleSeatListKey(int key) {
		// Four seats make a row of two desks, so UP and DOWN move by 4. With 5 desks (seats 0 to
		// 9), DOWN from 7 gives 11, which wraps to 0 with side 1. Confirm queues 6 and enters the
		// wait screen.
		int action = canvas.translateKey(key);
		
		if(GameConfig.deskCount > 0) {
			if(action == Canvas.RIGHT) {
				GameConfig.selectedSide = GameConfig.selectedSide % 2 + 1;
				seatCursor++;
				if(seatCursor > GameConfig.deskCount * 2 - 1) {
					seatCursor = 0;
				}
			}
			else if(action == Canvas.LEFT) {
				GameConfig.selectedSide = GameConfig.selectedSide % 2 + 1;
				seatCursor--;
				if(seatCursor < 0) {
					seatCursor = GameConfig.deskCount * 2 - 1;
				}
			}
			else if(action == Canvas.DOWN) {
				seatCursor += 4;
				if(seatCursor > GameConfig.deskCount * 2 - 1) {
					seatCursor = 0;
					GameConfig.selectedSide = 1;
				}
			}
			else if(action == Canvas.UP) {
				seatCursor -= 4;
				if(seatCursor < 0) {
					seatCursor = GameConfig.deskCount * 2 - 1;
					GameConfig.selectedSide = 2;
				}
			}
			else if(key == -6) {
				//选中座位发送
				NetworkThread.enqueueCommand((byte)6);
				this.enterWait();
			}
			// selectedDesk is recomputed after every key, so paint and the server requests see the
			// desk under the cursor.
			GameConfig.selectedDesk = seatCursor / 2;
		}

		// Return to the room list also works with no desks loaded; it queues 4 without clearing
		// the queue.
		switch(key) {
		case -7:    //返回
			NetworkThread.enqueueCommand((byte)4);
			this.enterRoomList();
			break;
		}
	}

	// 等待对手界面的按键
	private void handleWaitKey(int key) {
		canvas.translateKey(key);
		// Confirm raises a hand. matchResult -1 makes drawWaitingOpponent show the duel image,
		// command 9 is queued, and handRaised 1 sets frameDelay in onUpdate and draws the hand
		// marker.
		if(key == -6) {
			GameConfig.matchResult = -1;
			NetworkThread.enqueueCommand((byte)9);
			GameConfig.handRaised = 1;
		}
		else if(key == -7) {
			// Back clears the queue, so pending polls and any raise request go unsent, then queues
			// 5 and reopens the seat list.
			NetworkThread.clearQueue();
			NetworkThread.enqueueCommand((byte)5);
			this.enterSeatList();
		}
	}
	
	// 绘图
	public final void paint(Graphics g) {
		// The white fill covers the last frame. Drawing errors, such as a failed Integer.parseInt
		// of player data, are caught and printed, so each frame still ends with System.gc.
		g.setColor(255,255,255);
		g.fillRect(0,0,GameConfig.screenWidth, GameConfig.screenHeight);
		try {
			// While a response code waits to be shown, the hall draws nothing itself and hands over
			// to the screen controller.
			if(!hasResponse()) {
				if(GameConfig.screenState == 6) {
					drawServerList(g);
				}
				else if(GameConfig.screenState == 7) {
					drawRoomList(g);
				}
				else if(GameConfig.screenState == 8) {
					drawSeatList(g);
				}
				else if(GameConfig.screenState == 9)
					drawWaitingOpponent(g);
			}
			else {
				canvas.screenController.showMessage();   //已有数据
			}
		}
		catch(Exception ex) {
			System.out.println("paint hall wrong");
		}
		System.gc();
	}

	private void  loadServerListImages() {
		// Each loader stores back what ImageLoader.ensureImage returns for its field and path.
		// Only the server-list loader resets a selection, setting selectedServer to 0.
		GameConfig.selectedServer = 0;
		okButton = ImageLoader.ensureImage(okButton, "/ok.png");
		returnButton = ImageLoader.ensureImage(returnButton, "/return.png");
		background = ImageLoader.ensureImage(background, "/bg.png");
		pointer = ImageLoader.ensureImage(pointer, "/pointer.png");
		waitIcon  = ImageLoader.ensureImage(waitIcon, "/wait.png");
		confirmImage = ImageLoader.ensureImage(confirmImage, "/cmf.png"); 
	}
	private void  loadRoomListImages() {
		okButton = ImageLoader.ensureImage(okButton, "/ok.png");
		returnButton = ImageLoader.ensureImage(returnButton, "/return.png");
		background = ImageLoader.ensureImage(background, "/bg.png");
		roomImage = ImageLoader.ensureImage(roomImage, "/room.png");
		pointer = ImageLoader.ensureImage(pointer, "/pointer.png");
		waitIcon  = ImageLoader.ensureImage(waitIcon, "/wait.png");
		confirmImage = ImageLoader.ensureImage(confirmImage, "/cmf.png"); 
		numberImage = ImageLoader.ensureImage(numberImage, "/num.png"); 
	}
	
	private void  loadSeatListImages() {
		okButton = ImageLoader.ensureImage(okButton, "/ok.png");
		returnButton = ImageLoader.ensureImage(returnButton, "/return.png");
		background = ImageLoader.ensureImage(background, "/bg.png");
		deskImage = ImageLoader.ensureImage(deskImage, "/desk.png");
		pointer = ImageLoader.ensureImage(pointer, "/pointer.png");
		headIcon = ImageLoader.ensureImage(headIcon, "/headicon.png");
		waitIcon  = ImageLoader.ensureImage(waitIcon, "/wait.png");
		confirmImage = ImageLoader.ensureImage(confirmImage, "/cmf.png"); 
	}
	private void  loadWaitImages() {
		raiseHandImage = ImageLoader.ensureImage(raiseHandImage, "/raisehand.png");
		returnButton = ImageLoader.ensureImage(returnButton, "/return.png"); 
		background = ImageLoader.ensureImage(background, "/bg.png");
		headIcon = ImageLoader.ensureImage(headIcon, "/headicon.png");
		handUpImage = ImageLoader.ensureImage(handUpImage, "/handup.png");
		duelImage = ImageLoader.ensureImage(duelImage, "/duizhan.png");
		winLoseImage = ImageLoader.ensureImage(winLoseImage, "/winandlose.png");
		waitIcon = ImageLoader.ensureImage(waitIcon, "/wait.png");
		confirmImage = ImageLoader.ensureImage(confirmImage, "/cmf.png"); 
		// Both ready flags and the raised hand are reset on entry, so a ready state left from an
		// earlier round does not make onUpdate start the game at once.
		GameConfig.selfInfo[5] = "0";
		GameConfig.opponentInfo[5] = "0";
		GameConfig.handRaised = 0;
	}

	//服务器列表
	public final void enterServerList() {
		// Each enter method resets the screen, loads its images and only then sets screenState.
		// onUpdate, onKeyPress and paint all dispatch on that value: 6 servers, 7 rooms, 8
		// seats, 9 waiting.
		canvas.screenController.showLoading();
		this.loadServerListImages();
		GameConfig.screenState = 6;
		canvas.currentScreen = canvas.hallScreen;
	}

	//房间列表
	public final void enterRoomList() {
		canvas.screenController.showLoading();
		this.loadRoomListImages();
		GameConfig.screenState = 7;
		canvas.currentScreen = canvas.hallScreen;
	}

	//座位列表
	public final void enterSeatList() {
		canvas.screenController.showLoading();
		this.loadSeatListImages();
		GameConfig.screenState = 8;
		canvas.currentScreen = canvas.hallScreen;
	}

	//等待状态
	public final void  enterWait() {
		canvas.screenController.showLoading();
		this.loadWaitImages();
		GameConfig.screenState = 9;
		canvas.currentScreen = canvas.hallScreen;
	}

	private boolean hasResponse() {
		if(GameConfig.lastResponse == null) {
			return false;
		}
		return true;
	}

	private void drawWaitDialog(Graphics g, String str) {
		g.drawImage(waitIcon,GameConfig.screenWidth / 2,27,Graphics.HCENTER | Graphics.TOP);
		g.setColor(255,255,255);
		g.drawString(str ,GameConfig.screenWidth / 2,65,Graphics.HCENTER | Graphics.BASELINE);
		g.drawRect(27,45,73,6);
		g.setColor(255,255,255);
		// The filled width is frameCounter % 13 * 6, which cycles 0, 6, ... 72 px inside the 73 px
		// outline drawn at x 27, then starts over.
		g.fillRect(28, 46, canvas.frameCounter % 13 * 6, 5);
	}

	// 服务器列表
	private final void drawServerList(Graphics g) {
		//背景
		g.drawImage(background,0,0,0);
		g.setColor(0xff6600);
		// The other screens use the monospace face.
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL);
		g.setFont(font);
		g.drawString("服务器列表",GameConfig.screenWidth / 2, 0,Graphics.HCENTER | Graphics.TOP);

		if(GameConfig.serverCount > 0) {
			g.setColor(0xffffff);
			// There is one row per serverNames entry, one font height apart from y 35, with the
			// player count 7 px right of the name. The cursor uses the same 35 + height * index,
			// so it lines up with the selected row.
			int h = 35;
			for(int i = 0; i < GameConfig.serverNames.length; i++) {
				g.drawString(GameConfig.serverNames[i], 25, h, Graphics.TOP | Graphics.LEFT);
				g.drawString(GameConfig.serverPlayerCounts[i] + "人", 25 + (font.stringWidth(GameConfig.serverNames[i]) + 7), h, Graphics.TOP | Graphics.LEFT);
				h += font.getHeight();
			}
			//cursor
			canvas.drawStripFrame(g, 10, 35 + font.getHeight() * GameConfig.selectedServer, 11, pointer, 0);
			//确认按钮图标
			g.drawImage(okButton, 0, GameConfig.screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
		}
		else {
			drawWaitDialog(g, "请求服务器列表");
			//确认按钮图标
			g.drawImage(confirmImage, 5, GameConfig.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
		}
		g.drawImage(returnButton, GameConfig.screenWidth, GameConfig.screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
	}

	// 房间列表
	private final void drawRoomList(Graphics g) {
		//背景
		g.drawImage(background,0,0,0);
		g.drawImage(returnButton, GameConfig.screenWidth, GameConfig.screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
		g.setColor(0xff6600);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_SMALL));
		g.drawString("房间列表",GameConfig.screenWidth / 2, 0,Graphics.HCENTER | Graphics.TOP);
		if(GameConfig.roomCount > 0) {
			//确认按钮图标
			g.drawImage(okButton, 0, GameConfig.screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
			if(posX == null || posY == null || posX.length != GameConfig.roomCount) {
				// Room grid has three columns 35 px apart and rows 40 px apart from (18, 35). It
				// is built while posX or posY is null, which clearResources makes them, and again
				// when a refresh changes the count.
				layoutGrid(18,35,35,40,3,GameConfig.roomCount);
			}
			g.setColor(0);
			String rateText = null;
			// Label for the selected room's rate: 0 and 1 have fixed words, and any other value
			// prints the number before the multiplier word, so 3 gives "3双倍".
			if(GameConfig.roomRates[GameConfig.selectedRoom] == 0) {
				rateText = "练手";
			}
			else if(GameConfig.roomRates[GameConfig.selectedRoom] == 1){
				rateText = "普通";
			}
			else {
				rateText = new StringBuffer().append(GameConfig.roomRates[GameConfig.selectedRoom]).append("双倍").toString();
			}
			g.drawString(rateText+"  "+GameConfig.roomPlayerCounts[GameConfig.selectedRoom] + "人", GameConfig.screenWidth / 2, 123, Graphics.HCENTER | Graphics.BASELINE);
			//room
			g.setClip(18, 35,105,80);
			// Page index with six rooms per page (two rows of three). For selectedRoom 7, page is 1
			// and everything shifts up 80 px, which is two 40 px rows and matches the 80 px clip
			// height.
			int page = (GameConfig.selectedRoom -GameConfig.selectedRoom % 6) / 6;
			g.translate(0, 0 - page * 2 * 40);
			// All rooms are drawn in translated coordinates; the clip leaves only the current page
			// visible.
			for(int i = 0; i < GameConfig.roomCount; i++) {
				g.drawImage(roomImage, posX[i], posY[i], 0);
			}
			//楼号
			for(int i = 0; i < GameConfig.roomCount; i++) {
				// Labels go only to the two rows on the current page, whose tops are at 35 and 75
				// plus page * 80. numberImage holds digits 5 px apart: clipping a 5×8 window and
				// shifting the image left by digit * 5 shows that digit, so digit 4 is drawn 20 px
				// left.
				if(posY[i] <= 75 + page * 40 * 2 && posY[i] >= 35 + page * 40 * 2) {
					// A two-digit index draws each digit 4 px apart, starting 3 px left of the
					// single-digit spot.
					if(String.valueOf(i).length() == 2) {
						for(int count = 0; count < String.valueOf(i).length(); count++) {
							System.out.println("i===" + i);
							g.setClip(posX[i] + 15 + count * 4 - 3, posY[i] + 8,5 , 8);
							g.drawImage(numberImage, posX[i] + 15 + count * 4 - 3 - Integer.parseInt(String.valueOf(i).substring(count, count + 1)) * 5, posY[i] + 8, Graphics.TOP | Graphics.LEFT);
						}
					}
					else {
						g.setClip(posX[i] + 15, posY[i] + 8,5 , 8);
						g.drawImage(numberImage, posX[i] + 15 - i * 5, posY[i] + 8, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
			//恢复剪辑区域
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			// drawStripFrame gets translated coordinates, the same as the rooms, so the pointer
			// sits 13 px above the selected room.
			canvas.drawStripFrame(g, posX[GameConfig.selectedRoom] + 10, posY[GameConfig.selectedRoom] - 13, 12, pointer, 1);
		}
		else {
			drawWaitDialog(g, "请求房间列表");
			//确认按钮图标
			g.drawImage(confirmImage, 5, GameConfig.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
		}
		//恢复剪辑区域
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	// 座位列表
	private final void drawSeatList(Graphics g) {
		//背景
		g.drawImage(background,0,0,0);
		g.drawImage(returnButton, GameConfig.screenWidth, GameConfig.screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
		g.setColor(0xff6600);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_SMALL));
		g.drawString("座位列表",GameConfig.screenWidth / 2, 0,Graphics.HCENTER | Graphics.TOP);
		g.setColor(0xffffff);
		if(GameConfig.deskCount > 0) {
			//确认按钮图标
			g.drawImage(okButton, 0, GameConfig.screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
			// Under the grid goes the name of whoever sits on the selected side of the selected
			// desk; "-1" marks an empty seat and draws nothing.
			if(GameConfig.selectedSide == 1) {
				//左无人  返回 -1
				if(!GameConfig.leftPlayerNames[GameConfig.selectedDesk].equals("-1"))
					g.drawString(GameConfig.leftPlayerNames[GameConfig.selectedDesk],GameConfig.screenWidth/2,123,Graphics.HCENTER | Graphics.TOP);
			}
			else {
				//右无人
				if(!GameConfig.rightPlayerNames[GameConfig.selectedDesk].equals("-1"))
					g.drawString(GameConfig.rightPlayerNames[GameConfig.selectedDesk],GameConfig.screenWidth/2,123,Graphics.HCENTER | Graphics.BASELINE);
			}
			//desk
			if(posX == null || posY == null || posX.length != GameConfig.deskCount) {
				// Desks use two columns 47 px apart and rows 40 px apart.
				layoutGrid(18,35,47,40,2,GameConfig.deskCount);
			}
			g.setColor(0, 0, 0);
			//开始剪辑桌子
			g.setClip(18, 35, 94, 80);
			// Four desks make a page (two rows of two), and the page shift is again 80 px; desk 5
			// is on page 1.
			int page = (GameConfig.selectedDesk - GameConfig.selectedDesk % 4) / 4;
			g.translate(0, 0 - page * 40 * 2);
			for(int i = 0; i < GameConfig.deskCount; i++) {
				g.drawImage(deskImage, posX[i], posY[i], 0);
				g.drawString(String.valueOf(i), posX[i] + 20, posY[i] + 2, Graphics.HCENTER | Graphics.TOP);
			}
			//开始剪辑人物头像
			for(int i = 0; i < GameConfig.deskCount; i++) {
				// Heads are drawn only for occupied seats (icon index not -1) on the visible page.
				// Each draw clips a small box beside the desk, repaints that piece of background
				// offset by page * 80 to undo the translation, then shifts the icon strip in 12 px
				// steps so icon n lands in the box.
				if((GameConfig.leftHeadIcons[i] != -1 && (posY[i] < 35 + page * 40 * 2 + 80))  &&(posY[i]>=35 + page * 40 * 2)){
					g.setClip(posX[i] - 3,posY[i] + 1, 13, 18);
					g.drawImage(background, 0, page * 40 * 2,0);
					g.drawImage(headIcon, posX[i] - 3 - GameConfig.leftHeadIcons[i] * 12, posY[i] + 2,Graphics.TOP | Graphics.LEFT);
				}
				if((GameConfig.rightHeadIcons[i] != -1&&(posY[i] < 35 + page * 40 * 2 + 80))  &&(posY[i]>=35 + page * 40 * 2)){
					g.setClip(posX[i] + 30,posY[i] + 1, 13, 18);
					g.drawImage(background, 0, page * 40 * 2,0);
					g.drawImage(headIcon, posX[i] + 30 - GameConfig.rightHeadIcons[i] * 12, posY[i] + 2,Graphics.TOP | Graphics.LEFT);
				}
			}
			//剪辑cursor
			if(GameConfig.selectedDesk >= 0) {
				// The pointer sits above the left seat for side 1 and 31 px further right, above
				// the right seat, otherwise.
				if(GameConfig.selectedSide == 1) {
					//剪辑左边cursor
					canvas.drawStripFrame(g,  posX[GameConfig.selectedDesk] + 2, posY[GameConfig.selectedDesk] - 13, 12, pointer, 1);
				}
				else {
					canvas.drawStripFrame(g, posX[GameConfig.selectedDesk] + 33, posY[GameConfig.selectedDesk] - 13, 12, pointer,1);
				}
			}
		}
		else {
			drawWaitDialog(g, "请求座位列表");
			//确认按钮图标
			g.drawImage(confirmImage, 5, GameConfig.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
		}
		//恢复剪辑区域
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	// 等待对手
	private final void drawWaitingOpponent(Graphics g) {
		//背景
		g.drawImage(background, 0, 0, 0);
		g.setColor(0xff6600);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_SMALL));
		g.drawString("等待对手",GameConfig.screenWidth / 2, 0,Graphics.HCENTER | Graphics.TOP);
		// Until selfInfo[0] is filled, the screen shows only the wait dialog.
		if(GameConfig.selfInfo[0] != null) {
			//duel image
			if(GameConfig.matchResult == -1) {
				g.drawImage(duelImage, GameConfig.screenWidth / 2, 25, Graphics.HCENTER | Graphics.TOP);
			}
			else if(GameConfig.matchResult == 1){
				g.setClip(38,25,52,19);
				g.drawImage(winLoseImage, GameConfig.screenWidth / 2 -26, 25, Graphics.HCENTER | Graphics.TOP);
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			}
			else{
				g.setClip(38,25,52,19);
				g.drawImage(winLoseImage, GameConfig.screenWidth / 2 + 26, 25, Graphics.HCENTER | Graphics.TOP);
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			}
			g.setColor(0xffffff);

			//左番位置出现 右番出现
			if(GameConfig.selectedSide == 1) {
				drawPlayerCardLeft(g, GameConfig.selfInfo);
				if(GameConfig.handRaised == 1) {
					g.setClip(45,50,15,16);
					g.drawImage(handUpImage,45,50,0);
					g.setClip(0,0,GameConfig.screenWidth,GameConfig.screenHeight);
				}	
			}
			else if(GameConfig.selectedSide == 2){
				drawPlayerCardRight(g, GameConfig.selfInfo);
				if(GameConfig.handRaised == 1) {
					g.setClip(65,50,15,16);
					g.drawImage(handUpImage,50,50,0);
					g.setClip(0,0,GameConfig.screenWidth,GameConfig.screenHeight);
				}
			}
			if(GameConfig.opponentInfo[0] != null && !(GameConfig.opponentInfo[0].equals("-1"))) {
				if(GameConfig.selectedSide == 1) {   //绘制右边
					drawPlayerCardRight(g, GameConfig.opponentInfo);
				}
				else if(GameConfig.selectedSide == 2) {
					drawPlayerCardLeft(g, GameConfig.opponentInfo);
				}
			}
			//举手图片
			g.drawImage(raiseHandImage, 0, GameConfig.screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
		}
		else {
			drawWaitDialog(g, "等待对手");
			//确认按钮图标
			g.drawImage(confirmImage, 5, GameConfig.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
		}
		g.drawImage(returnButton, GameConfig.screenWidth, GameConfig.screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * info holds the name at 0, the head icon index at 2, two more text lines at 3 and 4 and the
	 * ready flag at 5. The icon strip is cut in 12 px steps: index 3 draws the image at 25 - 36,
	 * so its fourth icon fills the 12×12 clip at x 25.
	 */
	private void drawPlayerCardLeft(Graphics g, String[] info) {
		//头像
		g.setClip(25,47,12,12);
		g.drawImage(headIcon,25 - Integer.parseInt(info[2]) * 12,47,0);
		//恢复剪辑区域
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.drawString(info[0],33,63,Graphics.HCENTER | Graphics.TOP);
		g.drawString(info[3],33,76,Graphics.HCENTER | Graphics.TOP);
		g.drawString(info[4],33,89,Graphics.HCENTER | Graphics.TOP);
		if(info[5].equals("1")) {
			g.setClip(48,50,15,16);
			g.drawImage(handUpImage,48,50,0);
			g.setClip(0,0,GameConfig.screenWidth,GameConfig.screenHeight);
		}
	}

	/**
	 * Mirror of drawPlayerCardLeft, with the icon at x 90 and the text centred on x 95.
	 */
	private void drawPlayerCardRight(Graphics g, String[] info) {
		g.setClip(90,47,12,12);
		g.drawImage(headIcon,90 - Integer.parseInt(info[2]) * 12,47,0);
		//恢复剪辑区域
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

		g.drawString(info[0],95,63,Graphics.HCENTER | Graphics.TOP);
		g.drawString(info[3],95,76,Graphics.HCENTER | Graphics.TOP);
		g.drawString(info[4],95,89,Graphics.HCENTER | Graphics.TOP);					
		if(info[5].equals("1")) {
			g.setClip(65,50,15,16);
			g.drawImage(handUpImage,50,50,0);
			g.setClip(0,0,GameConfig.screenWidth,GameConfig.screenHeight);
		}
	}


	/***
	 * 布局房间或桌子的位置
	 * @param startX  初始位置X坐标
	 * @param startY  初始Y坐标
	 * @param dx   X坐标间距
	 * @param dy   Y坐标间距
	 * @param maxColCount   最大列数
	 * @param itemCount     总数
	 */
	private void layoutGrid(int startX, int startY, int dx, int dy,
			int maxColCount, int itemCount) {
		// Full rows are filled first, then the remaining items go into one more row. With 7 items
		// and 3 columns, rowCount is 2: items 0 to 5 fill rows 0 and 1, and item 6 gets column 0
		// of row 2, at (startX, startY + 2 * dy). Each call replaces posX and posY with new
		// arrays.
		int column = 0;
		posX = new int[itemCount];
		posY = new int[itemCount];

		int rowCount = itemCount / maxColCount;
		for(int i = 0; i < rowCount; i++) {
			for(int j = 0; j < maxColCount; j++) {
				posX[i * maxColCount + j] = startX + j * dx;
				posY[i * maxColCount + j] = startY + i * dy;
			}
		}

		for(int i = itemCount - itemCount %  maxColCount;i < itemCount; i++) {
			column = i - rowCount * maxColCount;
			posX[i] = startX + column * dx;
			posY[i] = startY + rowCount * dy;
		}
	}

}
