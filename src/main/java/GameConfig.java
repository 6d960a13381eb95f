import java.util.Vector;

public final class GameConfig {

    static boolean useUtf8 = true;
    static boolean connected = false;
    static byte playerSide = -1;
    static int speed = 2;
    static int screenWidth = 128;
    static int screenHeight = 128;

    //设备属性
    static byte startRow = 13;
    static byte level = 1;
    static String appId = "1004";
    static String deviceModel = "NS60";
    static String deviceId = "";
    static String userName;
    static String password;
    static String token;

    //服务器返回来的值
    static byte mode = 0;
    static String baseUrl = null;
    static String[] serverNames = new String[0];
    static String[] serverUrls = new String[0];
    static String[] regionNames = new String[0];
    static int serverIndex = 0;

    //必要数据,service返回来的初始化数据
    static byte state = (byte) 0x00;
    static byte[] moves = new byte[0];
    static byte[] bonusValues = new byte[0];
    static byte[] extraBytes = new byte[0];

    //统计游戏数据,发送到服务器
    static int stageIndex = 0;
    static int score = 0;
    static byte multiplier = 0;

    static String[] extraNames = new String[0];
    static byte[] extraFlags = new byte[0];
    static String[] extraLabels = new String[0];
    static byte[] extraCodes = new byte[0];
    static String[] pageTitles = new String[6];
    static String[] pageUrls = new String[6];
    static byte moveDirection = -1;
    static int moveCount = 0;
    static int sequenceNo = 1;
    static String lastResponse = null;
    static byte lastState = (byte) 0x00;
    static String messageBody;
    static String pendingBody;
    static Vector pendingList = null;

    static {
        new StringBuffer().append(NetworkThread.serverUrl).append("/ADServer/Get.ad").toString();
    }
}
