/*
 * Binds pay.single.* settings: an enabled flag and one account's settings each for WeChat Pay and
 * Alipay, used by PayAutoConfiguration to build a single WxPay and AliPay bean.
 */
package com.gitee.garsafen.develop.pay;

import com.gitee.garsafen.develop.pay.ali.AliPayProperties;
import com.gitee.garsafen.develop.pay.wx.WxPayProperties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.NestedConfigurationProperty;

/**
 * @Description: 单一支付配置
 **/
@ConfigurationProperties(prefix = "pay.single")
public class PaySingleProperties {
    /**
     * 是否启用微信支付
     */
    private boolean wxEnabled = false;
    /**
     * 微信支付配置
     */
    @NestedConfigurationProperty
    private WxPayProperties wx = new WxPayProperties();
    /**
     * 是否启用支付宝支付
     */
    private boolean aliEnabled = false;
    /**
     * 支付宝支付配置
     */
    @NestedConfigurationProperty
    private AliPayProperties ali = new AliPayProperties();

    public boolean isWxEnabled() {
        return wxEnabled;
    }

    public void setWxEnabled(boolean wxEnabled) {
        this.wxEnabled = wxEnabled;
    }

    /**
     * Starts as an empty WxPayProperties, and the nested annotation lets pay.single.wx.* keys bind
     * into it, so the bean method reads fields without a null check.
     */
    public WxPayProperties getWx() {
        return wx;
    }

    public void setWx(WxPayProperties wx) {
        this.wx = wx;
    }

    public boolean isAliEnabled() {
        return aliEnabled;
    }

    public void setAliEnabled(boolean aliEnabled) {
        this.aliEnabled = aliEnabled;
    }

    /**
     * Same as getWx: pre-created and filled from pay.single.ali.*.
     */
    public AliPayProperties getAli() {
        return ali;
    }

    public void setAli(AliPayProperties ali) {
        this.ali = ali;
    }
}
