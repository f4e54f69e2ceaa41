package com.gitee.garsafen.develop.pay;

import com.alipay.api.AlipayApiException;
import com.alipay.api.DefaultAlipayClient;
import com.alipay.api.internal.util.AlipaySignature;
import com.alipay.api.request.AlipayFundTransToaccountTransferRequest;
import com.alipay.api.request.AlipayTradeAppPayRequest;
import com.alipay.api.request.AlipayTradePagePayRequest;
import com.alipay.api.response.AlipayFundTransToaccountTransferResponse;
import com.gitee.garsafen.develop.pay.ali.AliPay;
import com.gitee.garsafen.develop.pay.ali.AliPayMap;
import com.gitee.garsafen.develop.pay.ali.AliPayTradeType;
import com.gitee.garsafen.develop.pay.util.PayUtil;
import com.gitee.garsafen.develop.pay.wx.WxPay;
import com.gitee.garsafen.develop.pay.wx.WxPayMap;
import com.github.binarywang.wxpay.bean.entpay.EntPayRequest;
import com.github.binarywang.wxpay.bean.entpay.EntPayResult;
import com.github.binarywang.wxpay.bean.request.WxPayUnifiedOrderRequest;
import com.github.binarywang.wxpay.exception.WxPayException;
import com.github.binarywang.wxpay.service.impl.WxPayServiceImpl;
import com.github.binarywang.wxpay.util.SignUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.junit.jupiter.api.Assertions.*;

/**
 * @Description: 十项功能测试, 微信与支付宝网关由 stubs/PayGateway 代替
 **/
@SpringBootTest(properties = {"pay.single.wx-enabled=true", "pay.single.wx.app-id=wxapp", "pay.single.wx.mch-id=1230000001",
        "pay.single.wx.mch-key=" + PayStarterTest.MCH_KEY, "pay.single.wx.key-path=stubs/gateway.p12",
        "pay.map.wx-enabled=true", "pay.map.wx.a.app-id=wxa", "pay.map.wx.b.app-id=wxb",
        "pay.single.ali-enabled=true", "pay.single.ali.app-id=2021000001", "pay.single.ali.seller-id=2088000001",
        "pay.map.ali-enabled=true", "pay.map.ali.a.app-id=2021000002", "pay.map.ali.b.app-id=2021000003"})
class PayStarterTest {
    /** 测试商户密钥 */
    static final String MCH_KEY = "0123456789abcdef0123456789abcdef";
    /** stubs/gateway.p12 的私钥与公钥 */
    static String privateKey, publicKey;
    /** 代替网关 */
    static HttpServer gateway;

    // Minimal boot configuration, so that auto-configuration alone creates the payment beans.
    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
    }

    @Autowired
    WxPay wxPay;
    @Autowired
    WxPayMap wxPayMap;
    @Autowired
    AliPay aliPay;
    @Autowired
    AliPayMap aliPayMap;

    // Runs before the context is created, so the Alipay key properties already exist when the
    // single AliPay bean is built.
    @DynamicPropertySource
    static void keys(DynamicPropertyRegistry registry) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/gateway.p12")) {
            // The keystore password is the test merchant id, which is the same value PayGateway
            // uses to open the file.
            store.load(in, "1230000001".toCharArray());
        }
        // The alias "gateway" must exist in the file, and for an RSA key getEncoded gives the
        // PKCS#8 bytes that are Base64-encoded here.
        privateKey = Base64.getEncoder().encodeToString(store.getKey("gateway", "1230000001".toCharArray()).getEncoded());
        publicKey = Base64.getEncoder().encodeToString(store.getCertificate("gateway").getPublicKey().getEncoded());
        // The suppliers read the static fields, which are already assigned. Only the single Alipay
        // account receives keys.
        registry.add("pay.single.ali.private-key", () -> privateKey);
        registry.add("pay.single.ali.public-key", () -> publicKey);
    }

    @BeforeAll
    static void startGateway() throws Exception {
        // PayGateway sits in the default package, so it is loaded by name and must be on the test
        // classpath. Its start method is static, hence the null target, and it returns an
        // HttpsServer, which is a subclass of HttpServer.
        gateway = (HttpServer) Class.forName("PayGateway").getMethod("start", String.class).invoke(null, "stubs/gateway.p12");
    }

    @AfterAll
    static void stopGateway() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        gateway.stop(0);
    }

    @Test
    void singleWxPay() {
        assertEquals("wxapp", wxPay.getWxPayProperties().getAppId());
        assertTrue(wxPay.getWxPayService() instanceof WxPayServiceImpl);
        assertEquals("1230000001", wxPay.getWxPayService().getConfig().getMchId());
        assertEquals(MCH_KEY, wxPay.getWxPayService().getConfig().getMchKey());
        assertEquals("stubs/gateway.p12", wxPay.getWxPayService().getConfig().getKeyPath());
    }

    @Test
    void keyedWxPay() {
        Map<String, WxPay> map = wxPayMap.getMap();
        // The map keys "a" and "b" come from the property segment after pay.map.wx.
        assertEquals("wxa", map.get("a").getWxPayService().getConfig().getAppId());
        assertEquals("wxb", map.get("b").getWxPayService().getConfig().getAppId());
        assertEquals("wxb", map.get("b").getWxPayProperties().getAppId());
        // Exactly the two keyed accounts are expected, with no entry for the single account.
        assertEquals(2, map.size());
    }

    @Test
    void singleAliPay() {
        assertEquals("2088000001", aliPay.getAliPayProperties().getSellerId());
        assertTrue(aliPay.getAlipayClient() instanceof DefaultAlipayClient);
    }

    @Test
    void keyedAliPay() {
        Map<String, AliPay> map = aliPayMap.getMap();
        assertEquals("2021000003", map.get("b").getAliPayProperties().getAppId());
        // Each keyed account must get its own client, not a shared one.
        assertNotSame(map.get("a").getAlipayClient(), map.get("b").getAlipayClient());
        assertEquals(2, map.size());
    }

    @Test
    void wxPayInfo() throws Exception {
        // The gateway builds prepay ids as "wx" plus nanoTime and returns a code_url only for
        // NATIVE, which gives this prefix.
        assertTrue(PayUtil.wxPayInfo(wxPay, order("NATIVE")).get("codeUrl").startsWith("weixin://wxpay/bizpayurl?pr=wx"));
        Map<String, String> app = PayUtil.wxPayInfo(wxPay, order("APP"));
        Map<String, String> signed = new HashMap<>();
        // The APP answer is signed over lowercase keys, so for example "timeStamp" becomes
        // "timestamp" and "package" stays the same before the signature is recomputed.
        for (String key : new String[]{"appId", "partnerId", "prepayId", "package", "nonceStr", "timeStamp"}) {
            signed.put(key.toLowerCase(), app.get(key));
        }
        assertEquals("1230000001", app.get("partnerId"));
        assertEquals(SignUtils.createSign(signed, "MD5", MCH_KEY, null), app.get("sign"));
        Map<String, String> js = PayUtil.wxPayInfo(wxPay, order("JSAPI"));
        // Removing paySign leaves exactly the fields it was computed over, in their camel-case
        // names.
        String paySign = js.remove("paySign");
        assertEquals("MD5", js.get("signType"));
        assertEquals(SignUtils.createSign(js, "MD5", MCH_KEY, null), paySign);
        assertTrue(js.get("package").startsWith("prepay_id=wx"));
        // MWEB is expected to give an empty map.
        assertTrue(PayUtil.wxPayInfo(wxPay, order("MWEB")).isEmpty());
    }

    @Test
    void wxCheck() throws Exception {
        // A TreeMap keeps the XML element order fixed. The sign is computed over the fields added
        // before it.
        Map<String, String> notify = new TreeMap<>();
        notify.put("return_code", "SUCCESS");
        notify.put("result_code", "SUCCESS");
        notify.put("appid", "wxapp");
        notify.put("out_trade_no", "o1");
        notify.put("total_fee", "1");
        notify.put("sign", SignUtils.createSign(notify, "MD5", MCH_KEY, null));
        assertEquals("o1", PayUtil.wxCheck(wxPay, xml(notify)).getOutTradeNo());
        // Changing total_fee after signing leaves a stale sign, so the check is expected to throw.
        notify.put("total_fee", "100");
        assertThrows(WxPayException.class, () -> PayUtil.wxCheck(wxPay, xml(notify)));
    }

    @Test
    void wxEntPay() throws Exception {
        EntPayRequest request = EntPayRequest.newBuilder().partnerTradeNo("t1").openid("o").checkName("NO_CHECK")
                .amount(100).description("d").spbillCreateIp("127.0.0.1").build();
        EntPayResult result = PayUtil.wxEntPay(wxPay, request);
        assertEquals("SUCCESS", result.getResultCode());
        assertEquals("t1", result.getPartnerTradeNo());
        // The gateway sets payment_no from nanoTime, so it is never empty.
        assertFalse(result.getPaymentNo().isEmpty());
    }

    @Test
    void aliPayInfo() throws Exception {
        AlipayTradeAppPayRequest app = new AlipayTradeAppPayRequest();
        app.setBizContent("{\"out_trade_no\":\"o1\",\"total_amount\":\"1.00\",\"subject\":\"s\"}");
        // For the SDK type, the body is expected to be the signed order string, containing the
        // configured app id.
        String order = PayUtil.aliPayInfo(aliPay, app, AliPayTradeType.SDK).get("body");
        assertTrue(order.contains("app_id=2021000001") && order.contains("sign="));
        // Even an empty page request is expected to come back as an HTML form.
        assertTrue(PayUtil.aliPayInfo(aliPay, new AlipayTradePagePayRequest(), AliPayTradeType.PAGE).get("body").startsWith("<form"));
        // A null trade type is expected to be rejected with the message "参数错误".
        assertEquals("参数错误", assertThrows(AlipayApiException.class, () -> PayUtil.aliPayInfo(aliPay, app, null)).getMessage());
    }

    @Test
    void aliCheck() throws Exception {
        // Only TRADE_SUCCESS and TRADE_FINISHED count as paid. A seller id other than 2088000001
        // must throw, not return false.
        assertTrue(PayUtil.aliCheck(aliPay, aliNotify("TRADE_SUCCESS", "2088000001")));
        assertTrue(PayUtil.aliCheck(aliPay, aliNotify("TRADE_FINISHED", "2088000001")));
        assertFalse(PayUtil.aliCheck(aliPay, aliNotify("TRADE_CLOSED", "2088000001")));
        assertThrows(AlipayApiException.class, () -> PayUtil.aliCheck(aliPay, aliNotify("TRADE_SUCCESS", "2088000009")));
        // Signed as TRADE_CLOSED and then altered, so the RSA2 signature no longer matches and the
        // check must throw.
        Map<String, String> forged = aliNotify("TRADE_CLOSED", "2088000001");
        forged.put("trade_status", "TRADE_SUCCESS");
        assertThrows(AlipayApiException.class, () -> PayUtil.aliCheck(aliPay, forged));
    }

    @Test
    void aliTransfer() throws Exception {
        AlipayFundTransToaccountTransferRequest request = new AlipayFundTransToaccountTransferRequest();
        request.setBizContent("{\"out_biz_no\":\"b1\",\"payee_type\":\"ALIPAY_LOGONID\",\"payee_account\":\"a@b.c\",\"amount\":\"1.00\"}");
        AlipayFundTransToaccountTransferResponse response = PayUtil.aliTransfer(aliPay, request);
        assertTrue(response.isSuccess());
        // The gateway echoes out_biz_no from the biz content and signs its answer with the
        // keystore key, which the configured public key verifies.
        assertEquals("b1", response.getOutBizNo());
    }

    @Test
    void beansOnlyForTrueFlagsAndNotOverOwnBeans() {
        // The runner loads only PayAutoConfiguration, with no test properties.
        ApplicationContextRunner runner = new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(PayAutoConfiguration.class));
        // "yes" is not accepted as true, and the Alipay flags are unset, so no bean of any of the
        // four types may appear.
        runner.withPropertyValues("pay.single.wx-enabled=yes", "pay.map.wx-enabled=false").run(context -> {
            assertTrue(context.getBeansOfType(WxPay.class).isEmpty());
            assertTrue(context.getBeansOfType(WxPayMap.class).isEmpty());
            assertTrue(context.getBeansOfType(AliPay.class).isEmpty());
            assertTrue(context.getBeansOfType(AliPayMap.class).isEmpty());
        });
        WxPay ownWxPay = new WxPay();
        AliPay ownAliPay = new AliPay();
        // A bean the application defines itself must be kept, not replaced by the auto-configured
        // one.
        runner.withPropertyValues("pay.single.wx-enabled=true", "pay.single.ali-enabled=true")
                .withBean(WxPay.class, () -> ownWxPay).withBean(AliPay.class, () -> ownAliPay).run(context -> {
                    assertSame(ownWxPay, context.getBean(WxPay.class));
                    assertSame(ownAliPay, context.getBean(AliPay.class));
                });
    }

    // productId serves NATIVE and openid serves JSAPI, so one builder covers every trade type.
    static WxPayUnifiedOrderRequest order(String tradeType) {
        WxPayUnifiedOrderRequest request = WxPayUnifiedOrderRequest.newBuilder().body("b").outTradeNo("o1").totalFee(1)
                .spbillCreateIp("127.0.0.1").notifyUrl("https://example.com/notify").tradeType(tradeType).productId("p").openid("o").build();
        // MD5 matches the sign type the tests use with MCH_KEY to recompute signatures.
        request.setSignType("MD5");
        return request;
    }

    static String xml(Map<String, String> map) {
        StringBuilder xml = new StringBuilder("<xml>");
        // Values are written raw, without escaping or CDATA, so they must not contain '<' or '&'.
        map.forEach((key, value) -> xml.append('<').append(key).append('>').append(value).append("</").append(key).append('>'));
        return xml.append("</xml>").toString();
    }

    static Map<String, String> aliNotify(String tradeStatus, String sellerId) throws AlipayApiException {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", "2021000001");
        params.put("seller_id", sellerId);
        params.put("trade_status", tradeStatus);
        // The sign covers only app_id, seller_id and trade_status, since it is computed before
        // "sign" is added. RSA2 means SHA256withRSA with the Base64 private key.
        params.put("sign", AlipaySignature.rsaSign(AlipaySignature.getSignCheckContentV1(params), privateKey, "UTF-8", "RSA2"));
        return params;
    }
}
