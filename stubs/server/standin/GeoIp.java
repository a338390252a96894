/*
 * Stand-in for the GeoIP lookup (GET /geoip/): locates the caller by its address through the
 * ranges of geoip.tsv and answers that place's coordinates and country code (from its flag), or
 * 404 for an address no range holds.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

final class GeoIp {

    private GeoIp() {
    }

    static void answer(HttpExchange ex, Path rangesFile, List<StandInServer.Place> places) throws IOException {
        InetAddress caller = ex.getRemoteAddress().getAddress();
        String body = null;
        for (String line : Files.readAllLines(rangesFile, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            if (body == null && contains(f[0], caller)) {
                for (StandInServer.Place p : places) {
                    if (p.id == Integer.parseInt(f[1])) {
                        body = reply(caller, p);
                    }
                }
            }
        }
        byte[] b = (body == null ? "no location for " + caller.getHostAddress() : body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body == null ? "text/plain" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(body == null ? 404 : 200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static boolean contains(String cidr, InetAddress address) throws IOException {
        String[] parts = cidr.split("/");
        byte[] net = InetAddress.getByName(parts[0]).getAddress();
        byte[] own = address.getAddress();
        if (net.length != own.length) {
            return false;
        }
        int shift = net.length * 8 - Integer.parseInt(parts[1]);
        return new BigInteger(1, net).shiftRight(shift).equals(new BigInteger(1, own).shiftRight(shift));
    }

    /** A flag is two regional indicator symbols, one per letter of the country's ISO code. */
    private static String reply(InetAddress caller, StandInServer.Place p) {
        StringBuilder code = new StringBuilder();
        p.flag.codePoints().forEach(c -> code.append((char) ('A' + c - 0x1F1E6)));
        try {
            return new JSONObject().put("ip", caller.getHostAddress()).put("country_code", code.toString())
                    .put("city", p.name).put("latitude", p.lat).put("longitude", p.lon).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
