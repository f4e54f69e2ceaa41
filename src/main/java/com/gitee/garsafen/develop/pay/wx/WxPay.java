/*
 * Pairs one WeChat Pay account's settings with the WxPayService built for it. Both fields are
 * plain setters with no checks, so either one may be null until set.
 */
package com.gitee.garsafen.develop.pay.wx;

import com.github.binarywang.wxpay.service.WxPayService;

/**
 * @Description: 微信支付对象
 **/
public class WxPay {
    /**
     * 微信支付配置
     */
    private WxPayProperties wxPayProperties;
    /**
     * 微信支付服务
     */
    private WxPayService wxPayService;

    public WxPayProperties getWxPayProperties() {
        return wxPayProperties;
    }

    public void setWxPayProperties(WxPayProperties wxPayProperties) {
        this.wxPayProperties = wxPayProperties;
    }

    /**
     * In the tests, the service's config carries the app id, merchant id, key and key path from
     * the properties.
     */
    public WxPayService getWxPayService() {
        return wxPayService;
    }

    public void setWxPayService(WxPayService wxPayService) {
        this.wxPayService = wxPayService;
    }
}
