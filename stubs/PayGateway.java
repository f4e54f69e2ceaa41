/*
 * Stand-in for the WeChat Pay and Alipay gateways, for the tests and the example only (not the real
 * servers): HTTPS on 127.0.0.1:443 with gateway.p12, which also signs the Alipay answers.
 * Run from the project root: java stubs/PayGateway.java
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PayGateway {
    /** password of gateway.p12: the test merchant id */
    static final char[] PASSWORD = "1230000001".toCharArray();

    public static void main(String[] args) throws Exception {
        start("stubs/gateway.p12");
        System.out.println("PayGateway on https://127.0.0.1:443");
    }

    public static HttpsServer start(String p12) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        PrivateKey key = (PrivateKey) keyStore.getKey(keyStore.aliases().nextElement(), PASSWORD);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // This handler answers every order with SUCCESS and sends no sign, and it never checks the
        // request's sign. The real WeChat Pay gateway rejects a wrong sign and signs its answers.
        server.createContext("/pay/unifiedorder", exchange -> {
            String req = read(exchange);
            String prepayId = "wx" + System.nanoTime();
            String tradeType = value(req, "<trade_type>");
            String codeUrl = "NATIVE".equals(tradeType) ? "<code_url>weixin://wxpay/bizpayurl?pr=" + prepayId + "</code_url>" : "";
            reply(exchange, "<xml><return_code>SUCCESS</return_code><result_code>SUCCESS</result_code><appid>" + value(req, "<appid>")
                    + "</appid><mch_id>" + value(req, "<mch_id>") + "</mch_id><trade_type>" + tradeType
                    + "</trade_type><prepay_id>" + prepayId + "</prepay_id>" + codeUrl + "</xml>");
        });
        server.createContext("/mmpaymkttransfers/promotion/transfers", exchange -> {
            String req = read(exchange);
            reply(exchange, "<xml><return_code>SUCCESS</return_code><result_code>SUCCESS</result_code><partner_trade_no>"
                    + value(req, "<partner_trade_no>") + "</partner_trade_no><payment_no>" + System.nanoTime()
                    + "</payment_no><payment_time>" + now() + "</payment_time></xml>");
        });
        // This handler accepts any method and never verifies the request's signature, whereas
        // Alipay rejects a request whose app signature does not verify. It signs only the inner
        // object, as Alipay does.
        server.createContext("/gateway.do", exchange -> {
            String req = URLDecoder.decode(exchange.getRequestURI().getRawQuery() + "&" + read(exchange), StandardCharsets.UTF_8);
            String inner = "{\"code\":\"10000\",\"msg\":\"Success\",\"out_biz_no\":\"" + value(req, "\"out_biz_no\":\"")
                    + "\",\"order_id\":\"" + System.nanoTime() + "\",\"pay_date\":\"" + now() + "\"}";
            try {
                Signature signature = Signature.getInstance("SHA256withRSA");
                signature.initSign(key);
                signature.update(inner.getBytes(StandardCharsets.UTF_8));
                reply(exchange, "{\"" + value(req, "method=").replace('.', '_') + "_response\":" + inner
                        + ",\"sign\":\"" + Base64.getEncoder().encodeToString(signature.sign()) + "\"}");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        return server;
    }

    /** the value after the opening text, up to the next quote, ampersand or tag, CDATA unwrapped */
    static String value(String text, String open) {
        Matcher m = Pattern.compile(Pattern.quote(open) + "(?:<!\\[CDATA\\[)?([^\"&<\\]]*)").matcher(text);
        return m.find() ? m.group(1) : "";
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static String read(HttpExchange exchange) throws java.io.IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void reply(HttpExchange exchange, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json;charset=utf-8" : "text/xml;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
