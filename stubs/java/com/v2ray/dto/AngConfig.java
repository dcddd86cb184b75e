// Stand-in for com.v2ray.dto.AngConfig: holds the VMess node settings handed to the V2Ray engine stand-in.
package com.v2ray.dto;

/**
 * Holds VMess node settings; only address and port can be read back, and Utils.startVService
 * checks them to report success.
 */
public class AngConfig {

    public static class VmessBean {
        private String address = "";
        private int port;
        private String id = "";
        private int alterId;
        private String security = "";
        private String network = "";
        private int configType;
        private String guid = "";
        private String remarks = "";
        private String headerType = "";
        private int configVersion;
        private String streamSecurity = "";

        public String getAddress() { return address; }
        public int getPort() { return port; }

        public void setAddress(String address) { this.address = address; }
        public void setPort(int port) { this.port = port; }
        public void setId(String id) { this.id = id; }
        public void setAlterId(int alterId) { this.alterId = alterId; }
        public void setSecurity(String security) { this.security = security; }
        public void setNetwork(String network) { this.network = network; }
        public void setConfigType(int configType) { this.configType = configType; }
        public void setGuid(String guid) { this.guid = guid; }
        public void setRemarks(String remarks) { this.remarks = remarks; }
        public void setHeaderType(String headerType) { this.headerType = headerType; }
        public void setConfigVersion(int configVersion) { this.configVersion = configVersion; }
        public void setStreamSecurity(String streamSecurity) { this.streamSecurity = streamSecurity; }
    }
}
