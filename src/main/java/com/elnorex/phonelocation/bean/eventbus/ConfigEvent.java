/*
 * Startup config result for EventBus; type is one of the three constants below.
 */
package com.elnorex.phonelocation.bean.eventbus;

import java.util.Map;

/**
 * 启动配置结果：type 0 无网络，1 请求失败，2 已加载(map为配置)
 */
public class ConfigEvent {
    public static final int NO_NETWORK = 0;
    public static final int FAILED = 1;
    public static final int LOADED = 2;

    private final int type;
    /**
     * Holds the loaded key-value config; it is meaningful only when type is LOADED.
     */
    private final Map<String, String> map;

    public ConfigEvent(int type, Map<String, String> map) {
        this.type = type;
        this.map = map;
    }

    public int getType() {
        return type;
    }

    public Map<String, String> getMap() {
        return map;
    }
}
