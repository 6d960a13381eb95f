/*
 * Checks that a login answer sent in two bursts is read to its end: one byte first, then the rest
 * 300 ms later. The local HTTP server answers logins with a user id and a base URL, the emulated
 * game logs in against it, and the test waits for both values to reach the game's static state.
 */
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** ServerClient reads a UTF-8 answer that comes in pieces whole. */
class AnswersTest {
    @Test
    void anAnswerInPiecesIsReadWhole() throws Exception {
        String baseUrl = "http://host/InitServer/Game.init";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String message = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
            // Length 0 makes HttpServer send the body chunked, so the client cannot know the size
            // up front and must read until the stream closes.
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            out.write('1');
            out.flush();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // the login's user id and base URL, or an empty server list
            String rest = message.startsWith("message=12") ? GameServer.f("u7") + GameServer.f(baseUrl) : GameServer.f(0);
            out.write(rest.getBytes(ISO_8859_1));
            out.close();
        });
        server.start();
        try {
            Emulator.start("http://127.0.0.1:" + server.getAddress().getPort());
            Emulator.signIn("loginCommand", "ann", "pw");
            Emulator.await(() -> baseUrl.equals(GameConfig.baseUrl));
            assertEquals("u7", NetworkThread.userId);
        } finally {
            server.stop(0);
        }
    }
}
