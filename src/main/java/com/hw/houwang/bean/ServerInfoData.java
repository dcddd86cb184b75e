/*
 * Holds one proxy server record as a mutable, serializable object: connection settings (address,
 * port, password, encryption), the SSR protocol and "confuse" values with their parameters,
 * per-user settings (users_id, alterId, security, network, header type, email), and list data such
 * as region, delay, node type and the default flag. Every accessor reads or writes its field
 * directly, with no validation or conversion. A fresh no-arg object has server_id -1, connect_ip
 * 0, smooth_flag 0 and attach "", and every other field null. The two convenience constructors
 * fill only id, server_id, region and delay, plus node_type in the second.
 */
package com.hw.houwang.bean;

import java.io.Serializable;

public class ServerInfoData implements Serializable {

    /**
     * A fixed value keeps serialized instances readable while the class changes compatibly;
     * changing it makes previously serialized objects fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -4355211565891955632L;
    private Integer id;//服务器标识

    /**
     * Boxed, so setServer_id(null) can replace the -1 default with null even though the int
     * constructors cannot.
     */
    private Integer server_id = -1;//服务器ID，默认：-1
    private Integer server_type;//服务器类型
    private String server_name;//服务器名称
    private String server_region;//服务器区域
    private String server_ip;//服务器地址
    private String server_port;//服务器端口
    private String server_pwd;//服务器密码
    private String encryption;//加密方式
    private String protocol;//SSR协议
    private String protocol_param;//SSR协议参数
    private String confuse;//SSR混淆
    private String confuse_param;//SSR混淆参数
    private Integer node_class;
    /**
     * Null until setDefault_server is called; neither constructor sets it, so callers comparing it
     * must handle null before unboxing.
     */
    private Integer default_server;//用于区别是否为默认的服务器
    /**
     * Boxed Long: null on a no-arg instance, and toString then prints "delay=null".
     */
    private Long delay;

    /**
     * Starts at 0 rather than null, so getConnect_ip on a fresh object can be unboxed without a
     * NullPointerException unless setConnect_ip(null) was called.
     */
    private Integer connect_ip = 0;

    private Integer smooth_flag = 0;//是否平滑处理
    /**
     * Empty string rather than null, so getAttach on a fresh object returns "" and string methods
     * on it do not throw.
     */
    private String attach = "";
    private Integer node_type;
    private String users_id;//用户ID
    private String user_alterId;//用户AID
    private String user_security;//user安全
    private String user_network;//User网络
    private String user_header_type;//标头类型
    private Integer state;//状态
    private String user_email;//邮件
    private String address;//地址
    private String port;//端口

    public ServerInfoData() {
    }

    /**
     * Takes primitive ints that are boxed into the Integer fields; every field not listed keeps
     * its declared default, for example connect_ip 0, attach "", and node_type null.
     */
    public ServerInfoData(int id, int server_id, String server_region, Long delay) {
        this.id = id;
        this.server_id = server_id;
        this.server_region = server_region;
        this.delay = delay;

    }
    /**
     * Same as the four-argument constructor but also sets node_type; for example (3, 7, "US",
     * 120L, 2) gives id 3, server_id 7, region "US", delay 120 and node_type 2.
     */
    public ServerInfoData(int id, int server_id, String server_region, Long delay,int node) {
        this.id = id;
        this.server_id = server_id;
        this.server_region = server_region;
        this.delay = delay;
        this.node_type = node;

    }
    public void setServer_id(Integer server_id) {
        this.server_id = server_id;
    }

    /**
     * @param server_type set the server type
     */
    public void setServer_type(Integer server_type) {
        this.server_type = server_type;
    }

    /**
     * @param server_name this is the server name
     */
    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    /**
     * @param server_region this is the server region
     */
    public void setServer_region(String server_region) {
        this.server_region = server_region;
    }

    /**
     * @param server_ip set the server's ip
     */
    public void setServer_ip(String server_ip) {
        this.server_ip = server_ip;
    }

    /**
     * @param server_port set the port
     */
    public void setServer_port(String server_port) {
        this.server_port = server_port;
    }

    /**
     * @param server_pwd set the password to server
     */
    public void setServer_pwd(String server_pwd) {
        this.server_pwd = server_pwd;
    }

    /**
     * @param encryption the method of encryption
     */
    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    /**
     * @param protocol this is the ssr protocol
     */
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * @param protocol_param this is the protocol param
     */
    public void setProtocol_param(String protocol_param) {
        this.protocol_param = protocol_param;
    }

    /**
     * @param confuse this is the confuse
     */
    public void setConfuse(String confuse) {
        this.confuse = confuse;
    }

    /**
     * @param confuse_param this is the confuse param
     */
    public void setConfuse_param(String confuse_param) {
        this.confuse_param = confuse_param;
    }

    /**
     * @param node_class node class
     */
    public void setNode_class(Integer node_class) {
        this.node_class = node_class;
    }

    public void setDefault_server(Integer default_server) {
        this.default_server = default_server;
    }

    /**
     * @param id this is the server's identify number
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public void setDelay(Long delay) {
        this.delay = delay;
    }

    public void setNode_type(Integer node_type) {
        this.node_type = node_type;
    }

    public void setConnect_ip(Integer connect_ip) {
        this.connect_ip = connect_ip;
    }

    public void setSmooth_flag(Integer smooth_flag) {
        this.smooth_flag = smooth_flag;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getAttach() {
        return attach;
    }

    public Integer getConnect_ip() {
        return connect_ip;
    }

    public Integer getSmooth_flag() {
        return smooth_flag;
    }

    public Integer getNode_type() {
        return node_type;
    }

    public Long getDelay() {
        return delay;
    }

    /**
     * Returns the boxed value, which is null on a no-arg instance until setId is called; assigning
     * it to an int then throws NullPointerException.
     */
    public Integer getId() {

        return id;
    }

    public Integer getServer_id() {
        return server_id;
    }

    public Integer getServer_type() {
        return server_type;
    }

    public String getServer_name() {
        return server_name;
    }

    public String getServer_region() {
        return server_region;
    }

    public String getServer_ip() {
        return server_ip;
    }

    public String getServer_port() {
        return server_port;
    }

    public String getServer_pwd() {
        return server_pwd;
    }

    public String getEncryption() {
        return encryption;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getProtocol_param() {
        return protocol_param;
    }

    public String getConfuse() {
        return confuse;
    }

    public String getConfuse_param() {
        return confuse_param;
    }

    public Integer getNode_class() {
        return node_class;
    }


    public Integer getDefault_server() {
        return default_server;
    }

    /**
     * address and port are separate from server_ip and server_port; nothing in this class copies
     * one pair into the other.
     */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUsers_id() {
        return users_id;
    }

    public void setUsers_id(String users_id) {
        this.users_id = users_id;
    }

    public String getUser_alterId() {
        return user_alterId;
    }

    public void setUser_alterId(String user_alterId) {
        this.user_alterId = user_alterId;
    }

    public String getUser_security() {
        return user_security;
    }

    public void setUser_security(String user_security) {
        this.user_security = user_security;
    }

    public String getUser_network() {
        return user_network;
    }

    public void setUser_network(String user_network) {
        this.user_network = user_network;
    }

    public String getUser_header_type() {
        return user_header_type;
    }

    public void setUser_header_type(String user_header_type) {
        this.user_header_type = user_header_type;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    /**
     * Lists the fields from id through node_type; connect_ip, smooth_flag, attach, users_id and
     * the other user fields, state, address and port do not appear.
     */
    @Override
    public String toString() {
        // String fields are wrapped in single quotes and null ones print as 'null'; for example
        // new ServerInfoData(1, 5, "HK", 30L) starts "ServerInfoData{id=1, server_id=5,
        // server_type=null, server_name='null', server_region='HK'" and ends "delay=30,
        // node_type=null}".
        return "ServerInfoData{" +
                "id=" + id +
                ", server_id=" + server_id +
                ", server_type=" + server_type +
                ", server_name='" + server_name + '\'' +
                ", server_region='" + server_region + '\'' +
                ", server_ip='" + server_ip + '\'' +
                ", server_port='" + server_port + '\'' +
                ", server_pwd='" + server_pwd + '\'' +
                ", encryption='" + encryption + '\'' +
                ", protocol='" + protocol + '\'' +
                ", protocol_param='" + protocol_param + '\'' +
                ", confuse='" + confuse + '\'' +
                ", confuse_param='" + confuse_param + '\'' +
                ", node_class=" + node_class +
                ", default_server=" + default_server +
                ", delay=" + delay +
                ", node_type=" + node_type +
                '}';
    }
}
