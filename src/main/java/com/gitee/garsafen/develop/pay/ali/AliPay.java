/*
 * Pairs one Alipay account's settings with the client built for it, as a plain mutable holder.
 * Neither field is checked, so a getter returns null until its setter has run.
 */
package com.gitee.garsafen.develop.pay.ali;

import com.alipay.api.AlipayClient;

/**
 * @Description: 支付宝支付对象
 **/
public class AliPay {
    /**
     * 支付宝支付配置
     */
    private AliPayProperties aliPayProperties;
    /**
     * 支付宝客户端
     */
    private AlipayClient alipayClient;

    public AliPayProperties getAliPayProperties() {
        return aliPayProperties;
    }

    public void setAliPayProperties(AliPayProperties aliPayProperties) {
        this.aliPayProperties = aliPayProperties;
    }

    /**
     * In the tests, each keyed account gets its own client instance, separate from every other
     * account's.
     */
    public AlipayClient getAlipayClient() {
        return alipayClient;
    }

    public void setAlipayClient(AlipayClient alipayClient) {
        this.alipayClient = alipayClient;
    }
}
