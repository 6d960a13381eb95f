/*
 * Stand-in for the game's server, which can't be had here: a plain in-memory server that
 * speaks the client's wire format (read off ServerClient, NetworkThread and ProtocolDecoder)
 * on the JDK's HTTP server, so that the online jobs can run. Nothing is stored on disk.
 *
 *   java stubs/GameServer.java [port]      (port 8765 by default, as in Game.jad)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class GameServer {
    static final String[] SERVER_NAMES = {"一区", "二区"};
    static final int ROOMS = 3;
    static final int DESKS = 6;

    static final class User {
        String id, name, password, gender;
        int points = 100, wins, server = -1, room = -1;
    }

    /** One of a desk's two seats; side 1 is the left one. */
    static final class Seat {
        User user;
        boolean ready;
        String board;
        String notice;
    }

    static final class Desk {
        Seat[] seats = {new Seat(), new Seat()};
        boolean playing;
    }

    private final Map<String, User> usersByName = new HashMap<>();
    private final Map<String, User> usersById = new HashMap<>();
    /** desks[room id - 1][desk]; room ids 1 to 3 are the first server's, 4 to 6 the second's. */
    private final Desk[][] desks = new Desk[SERVER_NAMES.length * ROOMS][DESKS];

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("game server stand-in on port " + server.getAddress().getPort());
    }

    static HttpServer start(int port) throws IOException {
        GameServer game = new GameServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", game::handle);
        server.start();
        return server;
    }

    GameServer() {
        for (Desk[] room : desks) {
            for (int i = 0; i < DESKS; i++) {
                room[i] = new Desk();
            }
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String message = body.startsWith("message=") ? body.substring(8) : body;
        String answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), message.substring(0, 2), fields(message.substring(2)));
        } catch (RuntimeException e) {
            answer = "091";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Splits a chain of fields, each two digits of length and then the value. */
    static List<String> fields(String text) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < text.length(); ) {
            int length = Integer.parseInt(text.substring(i, i + 2));
            list.add(text.substring(i + 2, i + 2 + length));
            i += 2 + length;
        }
        return list;
    }

    static String f(Object value) {
        String text = String.valueOf(value);
        return (text.length() < 10 ? "0" : "") + text.length() + text;
    }

    String answer(String path, String code, List<String> in) {
        switch (code) {
            case "11": return register(in.get(0), in.get(1), in.get(2));
            case "12": return login(in.get(0), in.get(1));
        }
        User user = usersById.get(in.get(code.equals("21") || code.equals("22") || code.equals("13") ? 1 : 0));
        if (user == null) {
            return "083";
        }
        switch (code) {
            case "13": return serverList(user);
            case "21":
            case "22": return roomList(user, path);
            case "23": return seatList(user, Integer.parseInt(in.get(1)));
            case "25": return sit(user, Integer.parseInt(in.get(1)), Integer.parseInt(in.get(2)));
            case "27": return waitPoll(user, in.get(3).equals("1"));
            case "41":
                user.points += Integer.parseInt(in.get(3));
                return "1" + f(user.points);
            case "42":
                leave(user);
                return "1";
        }
        Seat seat = seatOf(user);
        if (seat == null) {
            return "071";
        }
        switch (code) {
            case "31": return gameNews(user);
            case "32":
                seat.board = merge(seat.board, in.get(4));
                return "1" + gameNews(user);
            case "40": return fieldFilled(user, in.get(3));
            default: return "092";
        }
    }

    private String register(String name, String password, String gender) {
        if (usersByName.containsKey(name)) {
            return "001";
        }
        User user = new User();
        user.id = String.valueOf(1000 + usersByName.size() + 1);
        user.name = name;
        user.password = password;
        user.gender = gender;
        usersByName.put(name, user);
        usersById.put(user.id, user);
        return "1";
    }

    private String login(String name, String password) {
        User user = usersByName.get(name);
        if (user == null) {
            return "002L2";
        }
        if (!user.password.equals(password)) {
            return "00202";
        }
        return "1" + f(user.id) + f("http://localhost/InitServer/Game.init");
    }

    private String serverList(User user) {
        user.server = -1;
        user.room = -1;
        StringBuilder out = new StringBuilder("1").append(f(SERVER_NAMES.length));
        for (int i = 0; i < SERVER_NAMES.length; i++) {
            int server = i;
            out.append(f(i + 1)).append(f(SERVER_NAMES[i])).append(f("http://localhost/Game" + (i + 1) + "/"))
                    .append(f(players(other -> other.server == server)));
        }
        return out.toString();
    }

    /** The server comes from the path of the URL that the server list handed out. */
    private String roomList(User user, String path) {
        user.server = Integer.parseInt(path.substring(5, path.indexOf('/', 1))) - 1;
        StringBuilder out = new StringBuilder("1").append(f(ROOMS));
        for (int i = 0; i < ROOMS; i++) {
            int id = user.server * ROOMS + i + 1;
            out.append(f(id)).append(f(i)).append(f(players(other -> other.room == id)));
        }
        return out.toString();
    }

    private long players(Predicate<User> where) {
        return usersById.values().stream().filter(where).count();
    }

    private String seatList(User user, int room) {
        user.room = room;
        StringBuilder out = new StringBuilder("1").append(f(DESKS));
        for (int i = 0; i < DESKS; i++) {
            out.append(f(i));
            for (Seat seat : desks[room - 1][i].seats) {
                User sitter = seat.user;
                out.append(sitter == null ? f(-1) + f(0) + f(-1) + f(0)
                        : f(sitter.name) + f(sitter.gender) + f(sitter.gender) + f(seat.ready ? 1 : 0));
            }
        }
        return out.toString();
    }

    private String sit(User user, int desk, int side) {
        if (user.room < 1 || side < 1 || side > 2) {
            return "080";
        }
        Seat seat = desks[user.room - 1][desk % DESKS].seats[side - 1];
        if (seat.user == user) {
            return "1";
        }
        if (seat.user != null) {
            return "081";
        }
        leave(user);
        seat.user = user;
        return "1";
    }

    /** Takes the player's raised hand and answers both seats of its desk, left first. */
    private String waitPoll(User user, boolean handRaised) {
        Desk desk = deskOf(user);
        if (desk == null) {
            return "082";
        }
        seatOf(user).ready = handRaised;
        Seat[] seats = desk.seats;
        if (!desk.playing && seats[0].ready && seats[1].ready) {
            desk.playing = true;
            for (Seat seat : seats) {
                seat.board = null;
                seat.notice = null;
            }
        }
        StringBuilder out = new StringBuilder("1");
        for (Seat seat : seats) {
            User sitter = seat.user;
            out.append(sitter == null ? f(-1) + f(0) + f(0) + f(0) + f(0) + f(0)
                    : f(sitter.name) + f(sitter.gender) + f(sitter.gender) + f(sitter.wins) + f(sitter.points)
                    + f(seat.ready ? 1 : 0));
        }
        return out.toString();
    }

    /** What the player's opponent has done since the last answer: gone, won or lost, or its board. */
    private String gameNews(User user) {
        Seat seat = seatOf(user);
        if (seat.notice != null) {
            String notice = seat.notice;
            seat.notice = null;
            return notice;
        }
        Seat other = opponentOf(user);
        if (other == null || other.board == null) {
            return "99";
        }
        String board = other.board;
        // Effects and extra lines reach the opponent once
        other.board = "00000" + board.substring(5);
        return "99" + f(board);
    }

    /** A board that the opponent has not read yet hands its effects and extra lines on to the next. */
    static String merge(String old, String board) {
        if (old == null) {
            return board;
        }
        StringBuilder effects = new StringBuilder();
        for (char c : (old.substring(0, 4) + board.substring(0, 4)).toCharArray()) {
            if (c != '0' && effects.length() < 4) {
                effects.append(c);
            }
        }
        while (effects.length() < 4) {
            effects.insert(0, '0');
        }
        int lines = Math.min(9, (old.charAt(4) - '0') + (board.charAt(4) - '0'));
        return effects.toString() + lines + board.substring(5);
    }

    /** The sender's result (0 lost, 1 won) goes to its opponent as 88 with the sender's side. */
    private String fieldFilled(User user, String result) {
        Desk desk = deskOf(user);
        Seat other = opponentOf(user);
        int side = desk.seats[0].user == user ? 1 : 2;
        if (other != null) {
            other.notice = "88" + f(result) + f(side);
            (result.equals("0") ? other.user : user).wins++;
        }
        endGame(desk);
        return "1" + f(result);
    }

    private void leave(User user) {
        Desk desk = deskOf(user);
        if (desk == null) {
            return;
        }
        Seat other = opponentOf(user);
        if (desk.playing && other != null) {
            other.notice = "77";
        }
        seatOf(user).user = null;
        endGame(desk);
    }

    private static void endGame(Desk desk) {
        desk.playing = false;
        for (Seat seat : desk.seats) {
            seat.ready = false;
            seat.board = null;
        }
    }

    private Desk deskOf(User user) {
        for (Desk[] room : desks) {
            for (Desk desk : room) {
                if (desk.seats[0].user == user || desk.seats[1].user == user) {
                    return desk;
                }
            }
        }
        return null;
    }

    private Seat seatOf(User user) {
        Desk desk = deskOf(user);
        return desk == null ? null : desk.seats[desk.seats[0].user == user ? 0 : 1];
    }

    private Seat opponentOf(User user) {
        Desk desk = deskOf(user);
        Seat other = desk == null ? null : desk.seats[desk.seats[0].user == user ? 1 : 0];
        return other == null || other.user == null ? null : other;
    }
}
