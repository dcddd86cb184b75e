package com.dorvanix.event;

/**
 * 服务端下发的协议类型：1 SSR，2 V2Ray
 */
public class ProtocolTypeEvent {
    public int protoclType;

    public ProtocolTypeEvent(int protoclType) {
        this.protoclType = protoclType;
    }
}
