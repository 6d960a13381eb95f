/*
 * Holds the program's shared state as static fields: screen size, account details, the server and
 * room lists, and the current desk and match data. ServerClient reads most of them to build
 * request URLs, and buildRequestUrl rewrites desk before each command.
 */
import java.util.Vector;

public final class GameConfig {

    /**
     * Chooses how postRequest turns reply bytes into text.
     */
    static boolean useUtf8 = true;
    static boolean online = false;
    static byte screenState = -1;
    static int basePoints = 2;
    static int screenWidth = 128;
    static int screenHeight = 128;

    //设备属性
    static byte startRow = 13;
    static byte level = 1;
    static String appId = "1004";
    static String deviceModel = "NS60";
    static String updateUrl = "";
    static String userName;
    static String password;
    static String gender;

    //服务器返回来的值
    static byte serverCount = 0;
    /**
     * Target of the server-list request; the later game requests use serverUrls[selectedServer].
     */
    static String baseUrl = null;
    static String[] serverNames = new String[0];
    static String[] serverUrls = new String[0];
    static String[] serverPlayerCounts = new String[0];
    static int selectedServer = 0;

    //必要数据,service返回来的初始化数据
    static byte roomCount = 0;
    /**
     * Indexed by selectedRoom: roomIds feeds the seat-list request, and roomRates feeds the points
     * change.
     */
    static byte[] roomIds = new byte[0];
    static byte[] roomRates = new byte[0];
    static byte[] roomPlayerCounts = new byte[0];

    //统计游戏数据,发送到服务器
    static int selectedRoom = 0;
    static int desk = 0;
    static byte deskCount = 0;

    static String[] leftPlayerNames = new String[0];
    static byte[] leftHeadIcons = new byte[0];
    static String[] rightPlayerNames = new String[0];
    static byte[] rightHeadIcons = new byte[0];
    static String[] selfInfo = new String[6];
    static String[] opponentInfo = new String[6];
    /**
     * 0 makes the points change negative, 1 makes it positive, and any other value makes it zero.
     */
    static byte matchResult = -1;
    static int selectedDesk = 0;
    static int selectedSide = 1;
    static String lastResponse = null;
    static byte handRaised = 0;
    static String boardMessage;
    static String pendingBody;
    static Vector commandQueue = null;
}
