// Stand-in for com.v2ray.dto.EConfigType: the config kinds of the V2Ray engine (only VMESS is used).
package com.v2ray.dto;

public enum EConfigType {
    VMESS(1);

    private final int value;

    EConfigType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
