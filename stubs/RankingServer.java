/*
 * Stand-in for the game's ranking server, which can't be had: written from NetworkThread's own
 * requests and reply parsing, it keeps the boards in memory while it runs.
 * Start: java stubs/RankingServer.java 8080   (listens on 127.0.0.1:8080)
 *
 * GET /integral/?type=upload&realname=&gameid=&cmode=&integral=&pagesize=&proid=&mobile=
 * GET /integral/?type=query&gameid=&pagesize=&page=
 * Reply: <SUCCESS>1</SUCCESS><HIGHSCORE>page|count$rank|name|score$...</HIGHSCORE>, or
 * <SUCCESS>0</SUCCESS> for a request it can't serve.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingServer {
    /** gameid to its board: {name, score} rows, highest score first. */
    private static final Map<String, List<String[]>> boards = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/integral/", RankingServer::handle);
        server.start();
        System.out.println("ranking stand-in on 127.0.0.1:" + args[0]);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] body = answer(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static synchronized String answer(String query) {
        Map<String, String> p = new HashMap<>();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String gameid = p.get("gameid");
        try {
            if (gameid == null || gameid.isEmpty()) {
                return "<SUCCESS>0</SUCCESS>";
            }
            int size = Integer.parseInt(p.get("pagesize"));
            List<String[]> board = boards.computeIfAbsent(gameid, k -> new ArrayList<>());
            int page;
            if ("upload".equals(p.get("type"))) {
                int score = Integer.parseInt(p.get("integral"));
                int at = 0;
                while (at < board.size() && Integer.parseInt(board.get(at)[1]) >= score) {
                    at++;
                }
                page = at / size + 1;
                board.add(at, new String[] { p.get("realname"), String.valueOf(score) });
            } else if ("query".equals(p.get("type"))) {
                page = Integer.parseInt(p.get("page"));
            } else {
                return "<SUCCESS>0</SUCCESS>";
            }
            StringBuilder reply = new StringBuilder("<SUCCESS>1</SUCCESS><HIGHSCORE>" + page + "|" + board.size());
            for (int i = Math.max(0, (page - 1) * size); i < Math.min(board.size(), page * size); i++) {
                reply.append('$').append(i + 1).append('|').append(board.get(i)[0]).append('|').append(board.get(i)[1]);
            }
            return reply.append("</HIGHSCORE>").toString();
        } catch (RuntimeException e) {
            // a missing or non-numeric number, or a page size of 0
            return "<SUCCESS>0</SUCCESS>";
        }
    }
}
