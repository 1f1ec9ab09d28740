// Stand-in for the game's order server (a game's server is not rebuilt), on the JDK's HTTP server at 127.0.0.1.
// POST /v1/sdk/pay/getOrder: the form's sign must be the MD5 of the raw request (its other fields but minor,
// decoded, in their order) with the pay key appended, else {"status":"1"}. Each order gets a new id; rweek and
// rmonth are the fen of the orders handed out before, in the last 7 and 30 days; the extra is made from the request.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.sourceforge.simcpux.MD5;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderServer {
    private static final long DAY = 24 * 3600 * 1000L;

    private final HttpServer server;
    private final String payKey;
    private final List<long[]> orders = new ArrayList<>(); // {time, fen}

    public OrderServer(int port, String payKey) throws IOException {
        this.payKey = payKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/sdk/pay/getOrder", this::getOrder);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void getOrder(HttpExchange exchange) throws IOException {
        byte[] answer = answer(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                .getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private synchronized String answer(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String field : body.split("&")) {
            String[] pair = field.split("=", 2);
            fields.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
        String sign = fields.remove("sign");
        fields.remove("minor");
        StringBuilder raw = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            raw.append(raw.length() > 0 ? "&" : "").append(field.getKey()).append('=').append(field.getValue());
        }
        if (!MD5.getMessageDigest((raw + payKey).getBytes()).equals(sign)) return "{\"status\":\"1\"}";

        long now = System.currentTimeMillis();
        long rweek = 0, rmonth = 0;
        for (long[] order : orders) {
            if (order[0] > now - 7 * DAY) rweek += order[1];
            if (order[0] > now - 30 * DAY) rmonth += order[1];
        }
        orders.add(new long[] {now, Long.parseLong(fields.get("price"))});
        String orderId = now + String.format("%04d", orders.size());
        String nonce = MD5.getMessageDigest((orderId + raw).getBytes());
        String timestamp = String.valueOf(now / 1000);
        String extraSign = MD5.getMessageDigest((orderId + nonce + timestamp + payKey).getBytes()).toUpperCase();
        return String.format("{\"status\":\"0\",\"data\":{\"orderid\":\"%s\",\"rweek\":%d,\"rmonth\":%d,\"extra\":"
                + "{\"sign\":\"%s\",\"prepayid\":\"wx%s\",\"noncestr\":\"%s\",\"timestamp\":\"%s\"}}}",
                orderId, rweek, rmonth, extraSign, orderId, nonce, timestamp);
    }
}
