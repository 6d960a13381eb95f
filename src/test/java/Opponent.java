/*
 * Acts as a second player by posting messages in the game's wire format to the server over plain
 * HttpURLConnection. send builds each request, and sit walks through registering, logging in and
 * taking a seat. poll and heartbeat reuse the user id that sit stores, so sit must run first.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A second player that speaks the wire format straight to the stand-in server. */
final class Opponent {
    final String gateway;
    final String name;
    String userId;

    Opponent(String gateway, String name) {
        this.gateway = gateway;
        this.name = name;
    }

    String send(String path, String code, Object... fields) {
        // Each field goes through GameServer.f, the encoding the server reads; the body is sent as
        // ISO-8859-1 and the answer is read as UTF-8.
        StringBuilder message = new StringBuilder("message=").append(code);
        for (Object field : fields) {
            message.append(GameServer.f(field));
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(gateway + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(message.toString().getBytes(StandardCharsets.ISO_8859_1));
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Registers, logs in and sits at a desk of the first server's room. */
    void sit(int room, int desk, int side) {
        send("/RegServer/Game.reg", "11", name, "pw", "1");
        String login = send("/LoginServer/Game.login", "12", name, "pw");
        // The answer's first character is dropped before its fields are split; the first field is
        // the user id.
        userId = GameServer.fields(login.substring(1)).get(0);
        send("/Game1/Game.login", "21", name, userId);
        send("/Game1/Game.hall", "23", userId, room);
        send("/Game1/Game.hall", "25", userId, desk, side);
    }

    String poll(int handRaised) {
        return send("/Game1/game.hall", "27", userId, 0, 0, handRaised);
    }

    String heartbeat() {
        return send("/Game1//game.game", "31", userId, 0, 0);
    }
}
