/*
 * Sends one numbered command to the game server over HTTP and hands the reply to
 * NetworkThread.protocolDecoder. sendRequest picks a URL builder by command; each builder joins a
 * server address with a query made of a two-digit message code and fields from GameConfig and
 * NetworkThread, each after a length prefix from NetworkThread.zeroPad. postRequest then splits
 * that URL, posts the query as a form body to gatewayUrl plus the path, and reads the whole reply.
 * Up to three attempts are made, and NetworkThread.ticker times each post.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ServerClient {

    /**
     * Last URL built by buildRequestUrl; it is posted again when a command has no builder.
     */
    private String requestUrl;
    // The path part of requestUrl, posted to the gateway
    private String requestPath;
    // The gateway every request goes to; GameMIDlet takes it from the JAD's Gateway-URL
    static String gatewayUrl = "http://203.0.113.10";
    private static ServerClient instance = null;
    /**
     * Text after '?' as set by splitUrl, sent as the POST body.
     */
    private String queryString = "";

    /**
     * Created on the first call and shared after that, so requestUrl, requestPath and queryString
     * carry over between commands.
     */
    public static final ServerClient getInstance() {
        if (instance == null) {
            instance = new ServerClient();
        }
        return instance;
    }

    //发送请求,失败时最多重试三次
    public final void sendRequest(byte command) {
        // The URL is built once, so all three attempts post the same request.
        buildRequestUrl(command);
        boolean isFailed = false;
        byte tryCount = 0;

        String result = null;
        // An attempt fails when postRequest returns null or throws, or when the reply starts with
        // a character other than 0, 1, 3, 7, 8, 9 or L. An empty reply throws at charAt(0) and is
        // caught as a failure. The check runs before trim, so a reply that starts with whitespace
        // also fails.
        while (tryCount < 3) {
            try {
                isFailed = false;
                result = postRequest(requestUrl);
                if (result == null) {
                    isFailed = true;
                    tryCount++;
                } else {
                    char firstChar = result.charAt(0);
                    if ((firstChar == '0' || firstChar == '1' || firstChar == '8'
                            || firstChar == '9' || firstChar == '7' || firstChar == 'L'
                            || firstChar == '3')) {
                    } else {
                        isFailed = true;
                        tryCount++;
                    }
                }
                if (!isFailed) {
                    result = result.trim();
                    // Setting tryCount to 3 ends the loop after the first accepted reply.
                    NetworkThread.protocolDecoder.handleCommand(command, result);
                    tryCount = 3;
                }
            } catch (Exception exception) {
                isFailed = true;
                tryCount++;
            }

            //停留半秒再次请求
            if (isFailed) {
                try {
                    // Busy-waits 500 ms instead of sleeping, keeping this thread running; the wait
                    // also happens after the third failure, before the loop exits.
                    long time = System.currentTimeMillis();
                    while ((System.currentTimeMillis() - time) < 500) {
                    }
                } catch (Exception ex) {
                }
            }
        }
        // Reached only after three failed attempts: NetworkThread.clearQueue is called and
        // lastResponse becomes "0".
        if (isFailed & (tryCount >= 3)) {
            NetworkThread.clearQueue();
            GameConfig.lastResponse = "0";
        }
    }

    private void buildRequestUrl(byte command) {
        // desk is recomputed before every command as a global index; selectedDesk 3 in room 2 with
        // 10 desks per room gives 23.
        GameConfig.desk = GameConfig.selectedDesk + GameConfig.selectedRoom * GameConfig.deskCount;
        switch (command) {
            case 0:
                requestUrl = buildRegisterUrl();
                break;
            case 1:
                requestUrl = buildLoginUrl();
                break;
            case 2:
                requestUrl = buildServerListUrl();
                break;
            case 3:
                requestUrl = buildEnterServerUrl();
                break;
            case 4:
                requestUrl = buildRoomListUrl();
                break;
            case 5:
                requestUrl = buildSeatListUrl();
                break;
            case 6:
                requestUrl = buildSitDownUrl();
                break;
            case 8:
                requestUrl = buildHallActionUrl();
                break;
            case 9:
                requestUrl = buildWaitPollUrl();
                break;
            case 10:
                requestUrl = buildHeartbeatUrl();
                break;
            case 11:
                requestUrl = buildBoardUpdateUrl();
                break;
            case 12:
                requestUrl = buildPointsChangeUrl();
                break;
            case 13:
                requestUrl = buildLeaveDeskUrl();
                break;
            case 15:
                requestUrl = buildGameWonUrl();
                break;
            case 16:
                requestUrl = buildGameLostUrl();
                break;
            // Commands with no case, such as 7 and 14, leave requestUrl unchanged, so the previous
            // URL is posted; if none was built yet it is null, and postRequest returns null.
            default:
                break;
        }
    }

    /**
     * Register: code 11, the user name and password each with a length prefix, then the literal
     * "01" and gender.
     */
    private String buildRegisterUrl() {
        String url = new StringBuffer().append(NetworkThread.serverUrl)
                .append("/RegServer/Game.reg?message=").append("11")
                .append(NetworkThread.zeroPad(GameConfig.userName.length(), 2)).append(GameConfig.userName).append(NetworkThread.zeroPad(GameConfig.password.length(), 2))
                .append(GameConfig.password).append("01").append(GameConfig.gender).toString();

        return url;
    }

    /**
     * Login: code 12 with user name and password, sent to NetworkThread.serverUrl.
     */
    private String buildLoginUrl() {
        String url = new StringBuffer().append(NetworkThread.serverUrl).append("/LoginServer/Game.login?message=")
                .append("12").append(NetworkThread.zeroPad(GameConfig.userName.length(), 2)).append(GameConfig.userName)
                .append(NetworkThread.zeroPad(GameConfig.password.length(), 2)).append(GameConfig.password).toString();
        return url;
    }

    /**
     * Server list: code 13 with user name, userId, startRow, level, deviceModel and appId; a null
     * name is written as "null".
     */
    private String buildServerListUrl() {
        String url = new StringBuffer().append(GameConfig.baseUrl).append("?message=")
                .append("13").append(NetworkThread.zeroPad(String.valueOf(GameConfig.userName).length(), 2)).append(GameConfig.userName).append(NetworkThread.zeroPad(String.valueOf(NetworkThread.userId).length(), 2)).append(NetworkThread.userId)
                .append(NetworkThread.zeroPad(String.valueOf(GameConfig.startRow).length(), 2)).append(GameConfig.startRow).append(NetworkThread.zeroPad(String.valueOf(GameConfig.level).length(), 2)).append(GameConfig.level).append(NetworkThread.zeroPad(GameConfig.deviceModel.length(), 2)).append(GameConfig.deviceModel)
                .append(NetworkThread.zeroPad(GameConfig.appId.length(), 2)).append(GameConfig.appId).toString();
        return url;
    }

    /**
     * This and the remaining builders start from serverUrls[selectedServer]; code 21 carries user
     * name and userId.
     */
    private String buildEnterServerUrl() {
        String url = new StringBuffer().append(GameConfig.serverUrls[GameConfig.selectedServer]).append("Game.login?message=")
                .append("21").append(NetworkThread.zeroPad(GameConfig.userName.length(), 2)).append(GameConfig.userName).append(NetworkThread.zeroPad(String.valueOf(NetworkThread.userId).length(), 2)).append(NetworkThread.userId)
                .toString();
        return url;
    }

    private String buildRoomListUrl() {
        String url = new StringBuffer().append(GameConfig.serverUrls[GameConfig.selectedServer]).append("Game.hall?message=")
                .append("22").append(NetworkThread.zeroPad(GameConfig.userName.length(), 2)).append(GameConfig.userName).append(NetworkThread.zeroPad(String.valueOf(NetworkThread.userId).length(), 2)).append(NetworkThread.userId)
                .toString();
        return url;
    }

    /**
     * Code 23 carries userId and the selected room's entry in roomIds.
     */
    private String buildSeatListUrl() {
        String url = new StringBuffer().append(GameConfig.serverUrls[GameConfig.selectedServer]).append("Game.hall?message=")
                .append("23").append(NetworkThread.zeroPad(NetworkThread.userId.length(), 2)).append(NetworkThread.userId).append(NetworkThread.zeroPad(String.valueOf(GameConfig.roomIds[GameConfig.selectedRoom]).length(), 2))
                .append(GameConfig.roomIds[GameConfig.selectedRoom]).toString();
        return url;
    }

    /**
     * Code 42 carries userId, desk and side, the same three fields that open codes 25, 26, 27, 31,
     * 32, 40 and 41.
     */
    private String buildLeaveDeskUrl() {
        String url = new StringBuffer().append(GameConfig.serverUrls[GameConfig.selectedServer]).append("game.game?message=")
                .append("42").append(NetworkThread.zeroPad(String.valueOf(NetworkThread.userId).length(), 2)).append(NetworkThread.userId).append(NetworkThread.zeroPad(String.valueOf(GameConfig.desk).length(), 2))
                .append(GameConfig.desk).append(NetworkThread.zeroPad(String.valueOf(GameConfig.selectedSide).length(), 2)).append(GameConfig.selectedSide).toString();
        return url;
    }

    private String buildSitDownUrl() {
        String url = new StringBuffer().append(GameConfig.serverUrls[GameConfig.selectedServer]).append("Game.hall?message=")
                .append("25").append(NetworkThread.zeroPad(String.valueOf(NetworkThread.userId).length(), 2)).append(NetworkThread.userId).append(NetworkThread.zeroPad(String.valueOf(GameConfig.desk).length(), 2))
                .append(GameConfig.desk).append(NetworkThread.zeroPad(String.valueOf(GameConfig.selectedSide).length(), 2)).append(GameConfig.selectedSide).toString();
        return url;
    }

    private String buildHallActionUrl() {
        String url = new StringBuffer().append(GameConfig.serverUrls[GameConfig.selectedServer]).append("Game.hall?message=")
                .append("26").append(NetworkThread.zeroPad(String.valueOf(NetworkThread.userId).length(), 2)).append(NetworkThread.userId).append(NetworkThread.zeroPad(String.valueOf(GameConfig.desk).length(), 2))
                .append(GameConfig.desk).append(NetworkThread.zeroPad(String.valueOf(GameConfig.selectedSide).length(), 2)).append(GameConfig.selectedSide).toString();
        return url;
    }

    /**
     * Code 27 adds handRaised after the desk and side.
     */
    private String buildWaitPollUrl() {
        String url = new StringBuffer().append(GameConfig.serverUrls[GameConfig.selectedServer]).append("game.hall?message=")
                .append("27").append(NetworkThread.zeroPad(String.valueOf(NetworkThread.userId).length(), 2)).append(NetworkThread.userId).append(NetworkThread.zeroPad(String.valueOf(GameConfig.desk).length(), 2))
                .append(GameConfig.desk).append(NetworkThread.zeroPad(String.valueOf(GameConfig.selectedSide).length(), 2)).append(GameConfig.selectedSide).append(NetworkThread.zeroPad(String.valueOf(GameConfig.handRaised).length(), 2)).append(GameConfig.handRaised).toString();
        return url;
    }

    /**
     * Code 32 adds the literal "01" and "0", then boardMessage with its length prefix.
     */
    private String buildBoardUpdateUrl() {
        String url = new StringBuffer().append(GameConfig.serverUrls[GameConfig.selectedServer]).append("game.game?message=")
                .append("32").append(NetworkThread.zeroPad(String.valueOf(NetworkThread.userId).length(), 2)).append(NetworkThread.userId).append(NetworkThread.zeroPad(String.valueOf(GameConfig.desk).length(), 2))
                .append(GameConfig.desk).append(NetworkThread.zeroPad(String.valueOf(GameConfig.selectedSide).length(), 2)).append(GameConfig.selectedSide).append("01").append("0").toString();
        url = new StringBuffer().append(url).append(NetworkThread.zeroPad(GameConfig.boardMessage.length(), 2)).append(GameConfig.boardMessage).toString();
        return url;
    }

    private String buildHeartbeatUrl() {
        String url = new StringBuffer().append(GameConfig.serverUrls[GameConfig.selectedServer]).append("/game.game?message=")
                .append("31").append(NetworkThread.zeroPad(String.valueOf(NetworkThread.userId).length(), 2)).append(NetworkThread.userId).append(NetworkThread.zeroPad(String.valueOf(GameConfig.desk).length(), 2))
                .append(GameConfig.desk).append(NetworkThread.zeroPad(String.valueOf(GameConfig.selectedSide).length(), 2)).append(GameConfig.selectedSide).toString();
        return url;
    }

    /**
     * Commands 15 and 16 both send code 40, and only the last field differs: 1 for command 15, 0
     * for command 16. Both prefixes are taken from the string "0", which has the same length as
     * "1".
     */
    private String buildGameLostUrl() {
        String url = new StringBuffer().append(GameConfig.serverUrls[GameConfig.selectedServer]).append("/game.game?message=")
                .append("40").append(NetworkThread.zeroPad(String.valueOf(NetworkThread.userId).length(), 2)).append(NetworkThread.userId).append(NetworkThread.zeroPad(String.valueOf(GameConfig.desk).length(), 2))
                .append(GameConfig.desk).append(NetworkThread.zeroPad(String.valueOf(GameConfig.selectedSide).length(), 2)).append(GameConfig.selectedSide).append(NetworkThread.zeroPad(String.valueOf(0).length(), 2)).append(0).toString();
        return url;
    }

    private String buildGameWonUrl() {
        String url = new StringBuffer().append(GameConfig.serverUrls[GameConfig.selectedServer]).append("/game.game?message=")
                .append("40").append(NetworkThread.zeroPad(String.valueOf(NetworkThread.userId).length(), 2)).append(NetworkThread.userId).append(NetworkThread.zeroPad(String.valueOf(GameConfig.desk).length(), 2))
                .append(GameConfig.desk).append(NetworkThread.zeroPad(String.valueOf(GameConfig.selectedSide).length(), 2)).append(GameConfig.selectedSide).append(NetworkThread.zeroPad(String.valueOf(0).length(), 2)).append(1).toString();

        return url;
    }

    /**
     * The change is roomRates times basePoints, negative when matchResult is 0 and positive when
     * it is 1; rate 3 gives -6 or 6. The byte cast wraps values past 127, so rate 70 gives 140,
     * which is sent as -116.
     */
    private String buildPointsChangeUrl() {
        byte change = 0;
        if (GameConfig.matchResult == 0) {
            change = (byte) (GameConfig.roomRates[GameConfig.selectedRoom] * GameConfig.basePoints * -1);
        } else if (GameConfig.matchResult == 1) {
            change = (byte) (GameConfig.roomRates[GameConfig.selectedRoom] * GameConfig.basePoints);
        }
        String url = new StringBuffer().append(GameConfig.serverUrls[GameConfig.selectedServer]).append("/game.game?message=")
                .append("41").append(NetworkThread.zeroPad(String.valueOf(NetworkThread.userId).length(), 2)).append(NetworkThread.userId)
                .append(NetworkThread.zeroPad(String.valueOf(GameConfig.desk).length(), 2)).append(GameConfig.desk).append(NetworkThread.zeroPad(String.valueOf(GameConfig.selectedSide).length(), 2)).append(GameConfig.selectedSide)
                .append(NetworkThread.zeroPad(String.valueOf(change).length(), 2)).append(change).toString();

        return url;
    }

    /**
     * Returns the reply text, or null when no URL was built, when connecting or sending fails, or
     * when reading fails.
     */
    private String postRequest(String url) {
        if (requestUrl == null) {
            return null;
        }

        // Restarted here and stopped once the response stream opens or the post fails, so seconds
        // covers connecting and sending but not reading.
        NetworkThread.ticker.restart();

        splitUrl(url);

        HttpConnection connection = null;
        DataInputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            // The body is sent as ISO-8859-1 bytes, so Content-Length is the byte count rather
            // than the character count.
            byte[] byteData = queryString.getBytes("iso-8859-1");
            int length = byteData.length;
            // Every request goes to gatewayUrl plus the path; the host in the built URL is
            // dropped.
            connection = (HttpConnection) Connector.open(new StringBuffer().append(gatewayUrl).append(requestPath).toString(),
                    Connector.READ_WRITE, true);

            // Set the request method and headers
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", new StringBuffer().append("").append(length).toString());
            connection.setRequestProperty("Accept", "*/*");

            outputStream = connection.openOutputStream();

            for (int i = 0; i < length; i++) {
                outputStream.write(byteData[i]);
            }

            outputStream.flush();
            outputStream.close();
            inputStream = connection.openDataInputStream();
            NetworkThread.ticker.stop();
        } catch (Exception ex) {
            NetworkThread.ticker.stop();
            try {
                connection.close();
                outputStream.close();
            } catch (Exception exception) {
            }
            return null;
        }

        String response = null;
        // UTF-8 mode collects all bytes and decodes them once, so multi-byte characters stay
        // whole; the other branch turns each byte into one char of the same value.
        if (GameConfig.useUtf8) {
            ByteArrayOutputStream outData = new ByteArrayOutputStream();
            try {
                int data;
                while ((data = inputStream.read()) != -1) {
                    outData.write(data);
                }
                // If reading fails, response stays null and sendRequest counts a failed attempt.
                response = new String(outData.toByteArray(), "UTF-8");
            } catch (Exception exception) {
                System.out.println("--bbb" + exception.toString());
            }
            try {
                inputStream.close();
                connection.close();
            } catch (Exception exception) {
                System.out.println("----------" + exception.toString());
            }
        } else {
            try {
                StringBuffer str = new StringBuffer();
                try {
                    int data;
                    while ((data = inputStream.read()) != -1) {
                        str.append((char) data);
                    }
                    response = str.toString();
                } catch (Exception e) {
                }

                inputStream.close();
                connection.close();
            } catch (Exception exception) {
                System.out.println("--bbb" + exception.toString());
            }
        }

        return response;
    }

    // 从地址中拆出路径和参数
    private void splitUrl(String url) {
        int index = 0;
        int position = 0;
        int count = 0;
        while ((position = url.indexOf("/", index)) != -1) {
            index = position + 1;
            count += 1;
            if (count == 3) {
                break;
            }
        }
        String hostName = url.substring(7, position);
        url = new StringBuffer().append("/").append(url.substring(position + 1)).toString();
        index = url.indexOf("?", 0);
        requestPath = url.substring(0, index);
        queryString = url.substring(index + 1);
    }
}
