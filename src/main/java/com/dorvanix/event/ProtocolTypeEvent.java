/*
 * Event carrying the server-chosen protocol type to subscribers.
 */
package com.dorvanix.event;

/**
 * 服务端下发的协议类型：1 SSR，2 V2Ray
 */
public class ProtocolTypeEvent {
    public int protocolType;

    public ProtocolTypeEvent(int protocolType) {
        this.protocolType = protocolType;
    }
}
