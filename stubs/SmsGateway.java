// Stand-in for the SMS gateway that SendSmsDemo talks to: an HTTP server on 127.0.0.1:8025 (path /sendsms) that
// takes the GET form (query parameters), the JSON form (AUTH_KEY in the query) and the XML form (AUTH_KEY in the
// body), refuses a request without AUTH_KEY, and appends each message it accepts, "mobile numbers<TAB>text", to a
// log file instead of sending it. Usage: java stubs/SmsGateway.java LOG_FILE (stubs/start does this).

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the query parameters first, then lets a JSON or XML body replace the mobile numbers and
 * text, and for XML also the key. A JSON body leaves AUTH_KEY from the query in force. The key is
 * checked before anything else, so a request lacking both the key and the numbers gets 401, not
 * 400. Accepted messages are appended under a lock on the class, so concurrent requests write
 * whole lines, and every reply goes back as JSON.
 */
public class SmsGateway {

    public static void main(String[] args) throws Exception {
        Path log = Path.of(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8025), 0);
        server.createContext("/sendsms", exchange -> {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            String key = query.get("AUTH_KEY");
            String mobiles = query.get("mobileNos");
            String text = query.get("message");
            if (type.contains("json")) {
                mobiles = unescapeJson(find(body, "\"mobileNumbers\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\""));
                text = unescapeJson(find(body, "\"smsContent\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\""));
            } else if (type.contains("xml")) {
                key = unescapeXml(find(body, "<AUTH_KEY>(.*?)</AUTH_KEY>"));
                mobiles = unescapeXml(find(body, "<mobileNumbers>(.*?)</mobileNumbers>"));
                text = unescapeXml(find(body, "<smsContent>(.*?)</smsContent>"));
            }
            int status;
            String reply;
            if (key == null || key.isEmpty()) {
                status = 401;
                reply = "{\"responseCode\":\"3002\",\"response\":\"AUTH_KEY is missing\"}";
            } else if (mobiles == null || mobiles.isEmpty() || text == null) {
                status = 400;
                reply = "{\"responseCode\":\"3003\",\"response\":\"mobile numbers and message are needed\"}";
            } else {
                synchronized (SmsGateway.class) {
                    Files.writeString(log, mobiles + "\t" + text + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
                status = 200;
                reply = "{\"responseCode\":\"3001\",\"response\":\"sent to " + mobiles + "\"}";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.out.println("SMS gateway stand-in listening on 127.0.0.1:8025, logging to " + log);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    static String find(String body, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(body);
        return m.find() ? m.group(1) : null;
    }

    // the text of a JSON string's body, its escapes undone
    static String unescapeJson(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char e = value.charAt(++i);
                switch (e) {
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'n': out.append('\n'); break;
                    case 'r': out.append('\r'); break;
                    case 't': out.append('\t'); break;
                    case 'u': out.append((char) Integer.parseInt(value.substring(i + 1, i + 5), 16)); i += 4; break;
                    default: out.append(e);
                }
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    // the text of an XML element: the five predefined entities
    static String unescapeXml(String value) {
        return value == null ? null : value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
