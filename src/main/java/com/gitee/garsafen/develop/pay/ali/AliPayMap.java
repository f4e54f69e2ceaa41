/*
 * Holds AliPay instances keyed by their pay.map.ali configuration name; null until setMap is
 * called.
 */
package com.gitee.garsafen.develop.pay.ali;

import java.util.Map;

/**
 * @Description: 支付对象
 **/
public class AliPayMap {
    /**
     * map存支付对象
     */
    private Map<String, AliPay> map;

    public Map<String, AliPay> getMap() {
        return map;
    }

    public void setMap(Map<String, AliPay> map) {
        this.map = map;
    }
}
