import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** How ServerClient reads an answer: one that comes in pieces whole, one that breaks off as a failure. */
class AnswersTest {
    @Test
    void anAnswerInPiecesIsReadWholeAndOneThatBreaksOffTimesOut() throws Exception {
        String baseUrl = "http://host/InitServer/Game.init";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String message = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            out.write('1');
            out.flush();
            if (message.startsWith("message=11")) {
                throw new IOException("the register answer breaks off");
            }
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
            assertEquals("u7", NetworkThread.statusText);

            Emulator.signIn("registerCommand", "ann", "pw");
            Emulator.awaitMessage("网络连接超时");
        } finally {
            server.stop(0);
        }
    }
}
