package com.dorvanix.event;

/**
 * 通知清除时长统计
 */
public class ClearDurationEvent {
}
