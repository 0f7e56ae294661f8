/*
 * Stand-in for the maker's filter store service (not reachable here): a small HTTP server on
 * 127.0.0.1 answering the pack list, a pack's details, its tone-curve (.acv) filter files and
 * solid-colour preview images, all computed from the request and the data file store.json beside
 * this class.
 */
package com.welrovik.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Serves a filter store over HTTP on the loopback address, built from store.json. start() binds
 * the stored port, which is 0 and so any free port on the first call, then keeps the bound port so
 * a restart reuses it. handle() rereads the data file on every request. For each pack it turns
 * Color into Icon and Preview image links and the item count into Action.Count. It answers the
 * pack list, one pack's items with .acv links, a pack's curve file with (output, input) pairs, and
 * solid-colour PNGs. A failure or an unmatched path gets 404.
 */
public class StoreServer {
    private static final File DATA = new File("stubs/com/welrovik/standin/store.json");

    private HttpServer server;
    private int port;

    /** Starts serving (after stop(), again on the same port) and returns the store feed's address. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
        return base() + "/store";
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + port;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        byte[] body = null;
        try {
            JSONArray packs = new JSONObject(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8)).getJSONArray("Packs");
            if (path[0].equals("images") && path.length == 2) {
                body = image(Integer.parseInt(path[1].replace(".png", ""), 16));
            }
            for (int i = 0; i < packs.length(); i++) {
                JSONObject pack = packs.getJSONObject(i);
                JSONArray items = (JSONArray) pack.remove("Items");
                pack.put("Icon", base() + "/images/" + pack.remove("Color") + ".png");
                pack.put("Preview", pack.getString("Icon"));
                pack.put("Action", new JSONObject().put("Count", String.valueOf(items.length())));
                packs.put(i, pack);
                if (path.length == 1 || !pack.getString("ProductId").equals(path[1])) continue;
                if (path[0].equals("store") && path.length == 2) {
                    for (int j = 0; j < items.length(); j++) {
                        JSONObject item = items.getJSONObject(j);
                        item.put("Type", "acv");
                        item.put("Icon", base() + "/images/" + item.remove("Color") + ".png");
                        item.put("Preview", item.getString("Icon"));
                        item.put("File", base() + "/files/" + path[1] + "/" + item.getInt("ActionId") + ".acv");
                        item.remove("Curves");
                    }
                    body = new JSONObject().put("Pack", pack).put("Items", items).toString().getBytes(StandardCharsets.UTF_8);
                } else if (path[0].equals("files") && path.length == 3) {
                    for (int j = 0; j < items.length(); j++) {
                        if ((items.getJSONObject(j).getInt("ActionId") + ".acv").equals(path[2])) {
                            body = curves(items.getJSONObject(j).getJSONArray("Curves"));
                        }
                    }
                }
            }
            if (path[0].equals("store") && path.length == 1) {
                body = new JSONObject().put("Packs", packs).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            body = null;
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /**
     * A Photoshop curve file: version, curve count 4 (RGB, red, green, blue), then per curve its
     * point count and (output, input) pairs, all big-endian shorts. The data gives [input, output]
     * points; curves it leaves out are straight.
     */
    private static byte[] curves(JSONArray curves) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1);
        out.writeShort(4);
        for (int c = 0; c < 4; c++) {
            JSONArray curve = c < curves.length() ? curves.getJSONArray(c) : new JSONArray("[[0,0],[255,255]]");
            out.writeShort(curve.length());
            for (int p = 0; p < curve.length(); p++) {
                out.writeShort(curve.getJSONArray(p).getInt(1));
                out.writeShort(curve.getJSONArray(p).getInt(0));
            }
        }
        return bytes.toByteArray();
    }

    /** A 96x64 PNG of one colour. */
    private static byte[] image(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
