/*
 * Pairs a peer's InetAddress with a port, and is Serializable so that one instance can go through
 * Java serialization in one piece.
 */
package com.telrevan.filetransfer.sharefiles.model;

import java.io.Serializable;
import java.net.InetAddress;

public class PeerAddress implements Serializable {

    InetAddress address;
    int port;

    public PeerAddress(InetAddress address, int port) {
        this.address = address;
        this.port = port;
    }

    public InetAddress getAddress() {
        return address;
    }

    public int getPort() { return port; }

}
