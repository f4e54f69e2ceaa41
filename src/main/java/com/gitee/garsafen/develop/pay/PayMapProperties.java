/*
 * Binds pay.map.* settings: an enabled flag and a name-keyed map of account settings for WeChat
 * Pay and for Alipay, which PayAutoConfiguration turns into WxPayMap and AliPayMap beans.
 */
package com.gitee.garsafen.develop.pay;

import com.gitee.garsafen.develop.pay.ali.AliPayProperties;
import com.gitee.garsafen.develop.pay.wx.WxPayProperties;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * @Description: 多支付配置
 **/
@ConfigurationProperties(prefix = "pay.map")
public class PayMapProperties {
    /**
     * 是否启用微信支付
     */
    private boolean wxEnabled = false;
    /**
     * 微信支付配置
     */
    private Map<String, WxPayProperties> wx = new HashMap<>();
    /**
     * 是否启用支付宝支付
     */
    private boolean aliEnabled = false;
    /**
     * 支付宝支付配置
     */
    private Map<String, AliPayProperties> ali = new HashMap<>();

    /**
     * The bean conditions check the pay.map.wx-enabled property text directly, so this flag only
     * mirrors that setting.
     */
    public boolean isWxEnabled() {
        return wxEnabled;
    }

    public void setWxEnabled(boolean wxEnabled) {
        this.wxEnabled = wxEnabled;
    }

    /**
     * Keys are the names under pay.map.wx; the map starts empty, so with no entries configured the
     * auto-configuration still gets a non-null map.
     */
    public Map<String, WxPayProperties> getWx() {
        return wx;
    }

    public void setWx(Map<String, WxPayProperties> wx) {
        this.wx = wx;
    }

    public boolean isAliEnabled() {
        return aliEnabled;
    }

    public void setAliEnabled(boolean aliEnabled) {
        this.aliEnabled = aliEnabled;
    }

    public Map<String, AliPayProperties> getAli() {
        return ali;
    }

    public void setAli(Map<String, AliPayProperties> ali) {
        this.ali = ali;
    }
}
