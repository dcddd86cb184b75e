/*
 * OrmLite-mapped row for one server node. Connection fields come first, then per-node local
 * settings and counters. Every field is a column with a non-null default, so a freshly built
 * Profile can be saved as is.
 */
package com.github.shadowsocks.database;

import com.j256.ormlite.field.DatabaseField;

/**
 * 缓存的节点; id 由调用方设置 (服务器 id).
 */
public class Profile {
    /**
     * id = true makes this a primary key that the database does not generate. Two profiles saved
     * with the default 0 land in the same row under createOrUpdate.
     */
    @DatabaseField(id = true)
    public int id = 0;
    @DatabaseField
    public int server_id = 0;
    @DatabaseField
    public String name = "";
    @DatabaseField
    public String server_region = "";
    @DatabaseField
    public String host = "";
    /**
     * The port is stored as text, not as a number.
     */
    @DatabaseField
    public String port = "";
    @DatabaseField
    public String password = "";
    @DatabaseField
    public String method = "";
    @DatabaseField
    public String protocol = "";
    @DatabaseField
    public String protocol_param = "";
    @DatabaseField
    public String obfs = "";
    @DatabaseField
    public String obfs_param = "";
    /**
     * The value 1 marks the node that ProfileManager.getdefaultProfile looks up.
     */
    @DatabaseField
    public int default_server = 0;
    @DatabaseField
    public int node_type = 0;
    @DatabaseField
    public String url_group = "";

    // 本地设置
    @DatabaseField
    public String route = "bypass-lan-china";
    @DatabaseField
    public boolean bypass = false;
    @DatabaseField
    public String china_dns = "";
    @DatabaseField
    public String dns = "";
    @DatabaseField
    public boolean udpdns = false;
    @DatabaseField
    public boolean ipv6 = false;
    @DatabaseField
    public boolean proxyApps = false;
    @DatabaseField
    public String individual = "";
    @DatabaseField
    public int localPort = 1080;
    @DatabaseField
    public long rx = 0;
    @DatabaseField
    public long tx = 0;
    @DatabaseField
    public long elapsed = 0;
    @DatabaseField
    public long day = 0;
    @DatabaseField
    public long userOrder = 0;
    /**
     * These five columns share names with static fields in ShadowsocksApplication; nothing here
     * copies values between them.
     */
    @DatabaseField
    public int isconnect = 0;
    @DatabaseField
    public String startTime = "";
    @DatabaseField
    public String endTime = "";
    @DatabaseField
    public int upperLimit = 0;
    @DatabaseField
    public int slideX = 0;
}
