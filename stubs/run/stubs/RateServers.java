/*
 * Serves local HTTP and HTTPS imitations of the rate sources the app reads, all computed from one
 * table of units per US dollar loaded once from stubs/rates.txt. A JUnit run listener calls start,
 * which builds a TLS context from the key store and password named by the trust store system
 * properties and binds ports 80 and 443 on the loopback address; later calls do nothing. Every
 * request goes through answer, which picks a reply by path. It then goes through send, which gzips
 * the reply when the client accepts gzip and returns 404 when no branch produced a body.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-ins for the four rate servers the app reads: Fixer on http://data.fixer.io, VISA on
 * https://usa.visa.com, Mastercard on https://www.mastercard.us and JCB on https://www.jcb.jp.
 * They listen on 127.0.0.1:80 and :443 (stubs/hosts points those names here, the key store made
 * by the build serves every name) and compute each answer from the one table in stubs/rates.txt.
 * JCB publishes a CSV for every date up to today, or up to the date in the system property
 * stubs.jcb.until (yyyy-MM-dd). While the system property stubs.fixer.error holds an error code,
 * Fixer answers with that failure.
 */
public class RateServers {
    /** Units of each currency per 1 USD. */
    public static final Map<String, BigDecimal> TABLE = new LinkedHashMap<>();
    private static boolean started;

    static {
        try {
            for (String line : Files.readAllLines(Paths.get("stubs/rates.txt"))) {
                String[] f = line.trim().split("\\s+");
                if (f.length == 2 && !f[0].startsWith("#")) TABLE.put(f[0], new BigDecimal(f[1]));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the servers at the start of a test run (surefire's listener). */
    public static class Start extends RunListener {
        @Override
        public void testRunStarted(Description description) throws Exception {
            start();
        }
    }

    public static synchronized void start() throws Exception {
        if (started) return;
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // The JDK's TLS tables are set up now, before Robolectric puts Conscrypt first among the
        // security providers, where they fail to set up.
        ssl.createSSLEngine();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", RateServers::answer);
            server.start();
        }
        started = true;
    }

    /** How many {@code to} one {@code from} buys, or null for a currency the table lacks. */
    public static BigDecimal rate(String from, String to) {
        if (!TABLE.containsKey(from) || !TABLE.containsKey(to)) return null;
        return TABLE.get(to).divide(TABLE.get(from), new MathContext(10));
    }

    static void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> query = fields(ex.getRequestURI().getRawQuery(), "&");
        LocalDate today = LocalDate.now();
        String body = null;
        // The query is never read on this path, so an access key is neither needed nor checked
        // here, while the live service rejects a request without a valid key.
        if (path.equals("/api/latest") && System.getProperty("stubs.fixer.error") != null) {
            body = "{\"success\":false,\"error\":{\"code\":" + System.getProperty("stubs.fixer.error") + "}}";
        } else if (path.equals("/api/latest")) {
            StringBuilder rates = new StringBuilder();
            for (Map.Entry<String, BigDecimal> e : TABLE.entrySet()) {
                rates.append(rates.length() == 0 ? "" : ",").append('"').append(e.getKey()).append("\":").append(e.getValue().toPlainString());
            }
            body = "{\"success\":true,\"timestamp\":" + System.currentTimeMillis() / 1000 + ",\"base\":\"USD\",\"date\":\""
                    + today + "\",\"rates\":{" + rates + "}}";
        } else if (path.startsWith("/support/consumer/travel-support/exchange-rate-calculator.html")) {
            // The amount of toCurr expressed in fromCurr, on a date no later than today.
            BigDecimal r = rate(query.get("toCurr"), query.get("fromCurr"));
            LocalDate day = LocalDate.parse(query.getOrDefault("exchangedate", ""), DateTimeFormatter.ofPattern("MM/dd/yyyy"));
            if (r != null && !day.isAfter(today)) {
                String amount = grouped(r.multiply(new BigDecimal(query.get("amount"))), "#,##0.############");
                body = "<html><head><title>Exchange rate calculator</title></head><body><div class=\"result\">"
                        + "<strong class=\"converted-amount-value\">" + amount + " " + query.get("fromCurr") + "</strong></div></body></html>";
            }
        } else if (path.startsWith("/settlement/currencyrate/") && path.endsWith("/conversion-rate")) {
            Map<String, String> f = fields(path.substring(25, path.length() - 16), ";");
            BigDecimal r = rate(f.get("transCurr"), f.get("crdhldBillCurr"));
            if (r != null) {
                BigDecimal amount = new BigDecimal(f.get("transAmt"));
                body = "{\"name\":\"settlement conversion rate\",\"data\":{\"conversionRate\":" + r.toPlainString()
                        + ",\"crdhldBillAmt\":" + r.multiply(amount).toPlainString() + ",\"fxDate\":\"" + f.get("fxDate")
                        + "\",\"transCurr\":\"" + f.get("transCurr") + "\",\"crdhldBillCurr\":\"" + f.get("crdhldBillCurr")
                        + "\",\"transAmt\":" + amount.toPlainString() + "}}";
            }
        } else if (path.matches("/uploads/\\d{4}\\.?\\d{2}\\.?\\d{2}\\.csv")) {
            LocalDate day = LocalDate.parse(path.substring(9, path.length() - 4).replace(".", ""), DateTimeFormatter.BASIC_ISO_DATE);
            String until = System.getProperty("stubs.jcb.until");
            if (!day.isAfter(until == null ? today : LocalDate.parse(until))) {
                // One line a currency: 1 USD = buy, middle and sell rates in that currency.
                StringBuilder csv = new StringBuilder();
                for (Map.Entry<String, BigDecimal> e : TABLE.entrySet()) {
                    if (e.getKey().equals("USD")) continue;
                    String v = grouped(e.getValue(), "#,##0.####");
                    v = v.contains(",") ? "\"" + v + "\"" : v;
                    csv.append("USD,=,").append(v).append(',').append(v).append(',').append(v).append(',').append(e.getKey()).append("\r\n");
                }
                body = csv.append("USD,=,1,1,1,USD\r\n").toString();
            }
        }
        send(ex, body);
    }

    private static void send(HttpExchange ex, String body) throws IOException {
        byte[] out = (body == null ? "Not Found" : body).getBytes(StandardCharsets.UTF_8);
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            java.io.ByteArrayOutputStream zipped = new java.io.ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(out);
            }
            out = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(body == null ? 404 : 200, head ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!head) os.write(out);
        }
    }

    private static Map<String, String> fields(String text, String separator) {
        Map<String, String> map = new HashMap<>();
        if (text == null) return map;
        for (String pair : text.split(separator)) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String grouped(BigDecimal value, String pattern) {
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }
}
