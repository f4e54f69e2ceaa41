/*
 * Wraps a map from account name to WxPay, storing and returning that same map reference without
 * copying it.
 */
package com.gitee.garsafen.develop.pay.wx;

import java.util.Map;

/**
 * @Description: 支付对象
 **/
public class WxPayMap {
    /**
     * map存支付对象
     */
    private Map<String, WxPay> map;

    public Map<String, WxPay> getMap() {
        return map;
    }

    public void setMap(Map<String, WxPay> map) {
        this.map = map;
    }
}
