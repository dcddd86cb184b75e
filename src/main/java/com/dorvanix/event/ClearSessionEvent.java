package com.dorvanix.event;

/**
 * 登录失效，通知清除会话
 */
public class ClearSessionEvent {
}
