/*
 * Serializable wrapper around a list of server node descriptions. Each Info holds a server's id,
 * type codes, name, region, IP, port, password, cipher and protocol settings, extra options,
 * attach text and an expiry string. All fields are public and set directly, with no setters or
 * checks.
 */
package com.hw.houwang.bean;

import java.io.Serializable;
import java.util.List;

public class NodeInfoData implements Serializable {

    /**
     * Null until assigned; toString then prints node_info=null.
     */
    public List<Info> node_info;

    @Override
    public String toString() {
        return "NodeInfoData{" +
                "node_info=" + node_info +
                '}';
    }

    /**
     * Info is a non-static inner class. Each instance holds a hidden reference to an enclosing
     * NodeInfoData, and serializing an Info also serializes that outer object. Creating one
     * directly needs an outer instance, as in outer.new Info().
     */
    public class Info implements Serializable {
        public int server_id;
        public int server_type;
        public int node_type;
        public String server_name;
        public String server_region;
        public String server_ip;
        public int smooth_flag;
        /**
         * The port is a String while the id and type fields are ints, so any numeric use needs
         * parsing by the caller.
         */
        public String server_port;
        public String server_pwd;
        public String encryption;
        public String protocol;
        public String protocol_param;
        public String confuse;
        public String confuse_param;
        public int connect_ip;
        public String attach;
        public String expired_at;

        /**
         * Prints every field in declaration order, server_pwd included.
         */
        @Override
        public String toString() {
            return "Info{" +
                    "server_id=" + server_id +
                    ", server_type=" + server_type +
                    ", node_type=" + node_type +
                    ", server_name='" + server_name + '\'' +
                    ", server_region='" + server_region + '\'' +
                    ", server_ip='" + server_ip + '\'' +
                    ", smooth_flag=" + smooth_flag +
                    ", server_port='" + server_port + '\'' +
                    ", server_pwd='" + server_pwd + '\'' +
                    ", encryption='" + encryption + '\'' +
                    ", protocol='" + protocol + '\'' +
                    ", protocol_param='" + protocol_param + '\'' +
                    ", confuse='" + confuse + '\'' +
                    ", confuse_param='" + confuse_param + '\'' +
                    ", connect_ip=" + connect_ip +
                    ", attach='" + attach + '\'' +
                    ", expired_at='" + expired_at + '\'' +
                    '}';
        }
    }
}
