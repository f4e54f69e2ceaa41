/*
 * Spring Boot application that takes the auto-configured single and keyed WeChat Pay and Alipay
 * objects, prints the names of the keyed accounts, and on startup places one WeChat NATIVE order
 * and one Alipay page order through PayUtil. All four beans must exist, so the matching enable
 * flags must be set in configuration, or startup fails when the runner bean is created.
 */
package com.gitee.garsafen.develop.pay.example;

import com.alipay.api.request.AlipayTradePagePayRequest;
import com.gitee.garsafen.develop.pay.ali.AliPay;
import com.gitee.garsafen.develop.pay.ali.AliPayMap;
import com.gitee.garsafen.develop.pay.ali.AliPayTradeType;
import com.gitee.garsafen.develop.pay.util.PayUtil;
import com.gitee.garsafen.develop.pay.wx.WxPay;
import com.gitee.garsafen.develop.pay.wx.WxPayMap;
import com.github.binarywang.wxpay.bean.request.WxPayUnifiedOrderRequest;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * @Description: 示例应用: 使用自动配置的支付对象下单
 **/
@SpringBootApplication
public class PayExample {

    public static void main(String[] args) {
        SpringApplication.run(PayExample.class, args);
    }

    @Bean
    public CommandLineRunner orders(WxPay wxPay, AliPay aliPay, WxPayMap wxPayMap, AliPayMap aliPayMap) {
        return args -> {
            System.out.println("wx accounts: " + wxPayMap.getMap().keySet() + ", ali accounts: " + aliPayMap.getMap().keySet());
            // WeChat Pay totalFee is in fen, so 1 here is 0.01 yuan, the same amount as the Alipay
            // total_amount below.
            WxPayUnifiedOrderRequest order = WxPayUnifiedOrderRequest.newBuilder().body("example").outTradeNo("example-1")
                    .totalFee(1).spbillCreateIp("127.0.0.1").notifyUrl("https://example.com/notify").tradeType("NATIVE").productId("p1").build();
            System.out.println("wx NATIVE: " + PayUtil.wxPayInfo(wxPay, order));
            AlipayTradePagePayRequest page = new AlipayTradePagePayRequest();
            // FAST_INSTANT_TRADE_PAY is the Alipay product code for desktop page payment, which
            // matches the PAGE trade type passed next.
            page.setBizContent("{\"out_trade_no\":\"example-1\",\"total_amount\":\"0.01\",\"subject\":\"example\",\"product_code\":\"FAST_INSTANT_TRADE_PAY\"}");
            System.out.println("ali PAGE: " + PayUtil.aliPayInfo(aliPay, page, AliPayTradeType.PAGE));
        };
    }
}
