/*
 * Holds the login result: the token, a string config map and the user's features; config lookups
 * fall back to caller defaults, and the features list is what AppValidationMgr.isVIP reads.
 */
package com.elnorex.phonelocation.net.net.common.vo;

import java.util.List;
import java.util.Map;

/**
 * 登录结果：token、服务端配置和用户权益
 */
public class LoginVO {
    private String userName;
    private String token;
    private Map<String, String> config;
    private List<UserFeatureVO> userFeatures;

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public Map<String, String> getConfig() {
        return config;
    }

    /**
     * Falls back to defaultValue when the map is null, the key is absent or its value is null.
     */
    public String getConfig(String key, String defaultValue) {
        if (config == null || config.get(key) == null) {
            return defaultValue;
        }
        return config.get(key);
    }

    /**
     * Only a trimmed value equal to "true", ignoring case, gives true; e.g. " TRUE " gives true,
     * "1" or "yes" give false, and a missing key gives defaultValue.
     */
    public boolean getConfigBoolean(String key, boolean defaultValue) {
        String value = getConfig(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public List<UserFeatureVO> getUserFeatures() {
        return userFeatures;
    }

    public void setUserFeatures(List<UserFeatureVO> userFeatures) {
        this.userFeatures = userFeatures;
    }
}
