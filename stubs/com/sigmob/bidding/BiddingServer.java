package com.sigmob.bidding;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad network's bidding server (an ad service, not rebuilt here), on the JDK's
 * HttpServer bound to the loopback address on a free port. It answers a bid request (a JSON object
 * with appId, adId and sdkToken) at the price it is set to bid, with win and loss notice URLs that
 * point back at it and keep the placeholders for the bidder to fill; it records the notices it
 * receives.
 */
public final class BiddingServer {

    private final HttpServer server;
    private final List<String> notices = new ArrayList<>();
    private volatile int price;

    public BiddingServer(int price) throws IOException {
        this.price = price;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/bid", this::bid);
        server.createContext("/notice", this::notice);
        server.start();
    }

    private String base() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /**
     * The endpoint that bid requests are posted to.
     */
    public String getBidUrl() {
        return base() + "/bid";
    }

    /**
     * The price, in cents, of the bids it answers from now on.
     */
    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * The query of each notice received, in order: "result=win&price=..." or
     * "result=loss&price=...&code=...&winner=...".
     */
    public List<String> getNotices() {
        synchronized (notices) {
            return new ArrayList<>(notices);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void bid(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            JSONObject request = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!"POST".equals(exchange.getRequestMethod()) || request.optString("appId").isEmpty()
                    || request.optString("adId").isEmpty() || request.optString("sdkToken").isEmpty()) {
                reply(exchange, 400, "");
                return;
            }
            JSONObject bid = new JSONObject()
                    .put("price", price)
                    .put("nurl", base() + "/notice?result=win&price=__AUCTION_PRICE__")
                    .put("lurl", base() + "/notice?result=loss&price=__AUCTION_PRICE__&code=_BIDLOSSCODE_&winner=_WINADNID_");
            JSONObject response = new JSONObject()
                    .put("bidid", UUID.randomUUID().toString())
                    .put("seatbid", new JSONArray().put(new JSONObject().put("bid", new JSONArray().put(bid))));
            reply(exchange, 200, response.toString());
        } catch (JSONException e) {
            reply(exchange, 400, "");
        }
    }

    private void notice(HttpExchange exchange) throws IOException {
        synchronized (notices) {
            notices.add(exchange.getRequestURI().getQuery());
        }
        reply(exchange, 200, "");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
