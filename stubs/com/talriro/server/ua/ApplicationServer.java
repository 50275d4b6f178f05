// Stand-in for the UA permission server's client entry point, which no registry serves.
// It does not connect anywhere: getFunctions() hands out UAServer, a plain in-process
// stand-in for the server that answers from a small data file (see UAServer).
package com.talriro.server.ua;

import org.omg.CORBA.COMM_FAILURE;

public class ApplicationServer {

    /** System property naming the stand-in's data file. */
    public static final String DATA_FILE_PROPERTY = "ua.stub.data";

    private static final String DEFAULT_DATA_FILE = "stubs/ua-server-data.properties";

    private static String nodeId;
    private static short port;
    private static UAServer server;

    /** Setting the node starts the stand-in from its data file again. */
    public static synchronized void setNodeId(String node) {
        nodeId = node;
        server = null;
    }

    public static synchronized void setPort(short aPort) {
        port = aPort;
    }

    public static synchronized String getNodeId() {
        return nodeId;
    }

    public static synchronized short getPort() {
        return port;
    }

    public static synchronized UAServer getFunctions() {
        if (nodeId == null || nodeId.isEmpty()) {
            throw new COMM_FAILURE("No UA server node is set");
        }
        if (server == null) {
            server = new UAServer(System.getProperty(DATA_FILE_PROPERTY, DEFAULT_DATA_FILE));
        }
        return server;
    }
}
