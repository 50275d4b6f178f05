// Stand-in for the maker's server configuration class, which no registry serves:
// holds the host, port and timeout of one server, members called by this project only.
package com.talriro.caps;

public class ServerConfig {

    private final String host;
    private final short port;

    public ServerConfig(String host, short port, int timeout) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public short getPort() {
        return port;
    }
}
