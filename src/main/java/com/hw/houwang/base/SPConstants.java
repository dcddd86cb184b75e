/*
 * String keys, one for each stored setting: the current account, a first-use flag, a recorded
 * version number and a UUID.
 */
package com.hw.houwang.base;

public class SPConstants {

    /**
     * 当前使用中的用户帐户
     */
    public static final String CURRENT_ACCOUNT = "current_account";
    /**
     * 是否第一次使用
     */
    public static final String FIRST_TIME_TO_USE = "first_time_to_use";

    /**
     * 记录的版本号
     */
    public static final String RECORD_VERSION = "record_version";


    public static final String UUID = "uuid";
}
