/*
 * Builds Spring beans that wrap WeChat Pay and Alipay clients from bound configuration, either as
 * one instance each (from pay.single.*) or as keyed maps of instances (from pay.map.*). Each of
 * the four bean methods runs only when its enabled property is literally "true" and no bean of
 * that type already exists, so an application can supply its own bean in place of any of them. The
 * single and map paths build each wrapper the same way: a WxPay gets a WxPayServiceImpl configured
 * with app id, merchant id, merchant key and key path, and an AliPay gets a DefaultAlipayClient
 * using JSON, UTF-8 and RSA2 signing. The wrappers keep their properties object too, because
 * PayUtil reads keys and ids from it when signing and verifying.
 */
package com.gitee.garsafen.develop.pay;

import com.alipay.api.AlipayClient;
import com.alipay.api.DefaultAlipayClient;
import com.gitee.garsafen.develop.pay.ali.AliPay;
import com.gitee.garsafen.develop.pay.ali.AliPayMap;
import com.gitee.garsafen.develop.pay.ali.AliPayProperties;
import com.gitee.garsafen.develop.pay.wx.WxPay;
import com.gitee.garsafen.develop.pay.wx.WxPayMap;
import com.gitee.garsafen.develop.pay.wx.WxPayProperties;
import com.github.binarywang.wxpay.config.WxPayConfig;
import com.github.binarywang.wxpay.service.WxPayService;
import com.github.binarywang.wxpay.service.impl.WxPayServiceImpl;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * @Description: 支付自动配置类
 **/
@Configuration
@EnableConfigurationProperties({PayMapProperties.class, PaySingleProperties.class})
public class PayAutoConfiguration {

    // Creates the single WeChat wrapper from pay.single.wx; the condition reads the raw property,
    // so the bound wxEnabled flag has no effect of its own here.
    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnProperty(name = "pay.single.wx-enabled", havingValue = "true")
    public WxPay wxPay(PaySingleProperties paySingleProperties) {
        WxPay wxPay = new WxPay();
        WxPayProperties properties = paySingleProperties.getWx();
        // The properties are stored alongside the service because PayUtil.wxPayInfo reads the app
        // id, merchant id and merchant key from them to sign client parameters.
        wxPay.setWxPayProperties(properties);
        WxPayConfig wxPayConfig = new WxPayConfig();
        wxPayConfig.setAppId(properties.getAppId());
        wxPayConfig.setMchId(properties.getMchId());
        wxPayConfig.setMchKey(properties.getMchKey());
        wxPayConfig.setKeyPath(properties.getKeyPath());
        // Each wrapper gets its own service instance, so separate merchants never share one
        // configuration.
        WxPayService wxPayService = new WxPayServiceImpl();
        wxPayService.setConfig(wxPayConfig);
        wxPay.setWxPayService(wxPayService);
        return wxPay;
    }


    // Builds one WeChat wrapper per entry of pay.map.wx; an empty map yields a WxPayMap holding an
    // empty map.
    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnProperty(name = "pay.map.wx-enabled", havingValue = "true")
    public WxPayMap wxPayMap(PayMapProperties payMapProperties) {
        WxPayMap wxPayMap = new WxPayMap();
        Map<String, WxPayProperties> wx = payMapProperties.getWx();
        Map<String, WxPay> map = new HashMap<>(wx.size());
        // The configuration key, for example "shopA" from pay.map.wx.shopA.*, becomes the lookup
        // key in the resulting map.
        wx.forEach((s, properties) -> {
            WxPay wxPay = new WxPay();
            wxPay.setWxPayProperties(properties);
            WxPayConfig wxPayConfig = new WxPayConfig();
            wxPayConfig.setAppId(properties.getAppId());
            wxPayConfig.setMchId(properties.getMchId());
            wxPayConfig.setMchKey(properties.getMchKey());
            wxPayConfig.setKeyPath(properties.getKeyPath());
            WxPayService wxPayService = new WxPayServiceImpl();
            wxPayService.setConfig(wxPayConfig);
            wxPay.setWxPayService(wxPayService);
            map.put(s, wxPay);
        });
        wxPayMap.setMap(map);
        return wxPayMap;
    }

    // Alipay counterpart of the single WeChat bean, enabled by pay.single.ali-enabled.
    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnProperty(name = "pay.single.ali-enabled", havingValue = "true")
    public AliPay aliPay(PaySingleProperties paySingleProperties) {
        AliPay aliPay = new AliPay();
        AliPayProperties properties = paySingleProperties.getAli();
        aliPay.setAliPayProperties(properties);
        // The gateway address, JSON format, UTF-8 charset and RSA2 sign type are fixed here; only
        // app id and the two keys come from configuration.
        AlipayClient alipayClient = new DefaultAlipayClient("https://openapi.alipay.com/gateway.do",
                properties.getAppId(), properties.getPrivateKey(), "json", "utf-8", properties.getPublicKey(), "RSA2");
        aliPay.setAlipayClient(alipayClient);
        return aliPay;
    }

    // Builds one Alipay wrapper per entry of pay.map.ali, each with its own client and keys.
    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnProperty(name = "pay.map.ali-enabled", havingValue = "true")
    public AliPayMap aliPayMap(PayMapProperties payMapProperties) {
        AliPayMap aliPayMap = new AliPayMap();
        Map<String, AliPayProperties> ali = payMapProperties.getAli();
        Map<String, AliPay> map = new HashMap<>(ali.size());
        ali.forEach((s, properties) -> {
            AliPay aliPay = new AliPay();
            aliPay.setAliPayProperties(properties);
            AlipayClient alipayClient = new DefaultAlipayClient("https://openapi.alipay.com/gateway.do",
                    properties.getAppId(), properties.getPrivateKey(), "json", "utf-8", properties.getPublicKey(), "RSA2");
            aliPay.setAlipayClient(alipayClient);
            map.put(s, aliPay);
        });
        // The map is set only after every entry is built, so the bean is never returned half
        // filled.
        aliPayMap.setMap(map);
        return aliPayMap;
    }
}
