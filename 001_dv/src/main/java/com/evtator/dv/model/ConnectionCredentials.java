/*
 * Holds an address and a port, with value equality so that two instances with the same address and
 * port compare equal and hash alike.
 */
package com.evtator.dv.model;

import java.util.Objects;

/**
 * Address and port of a runtime to connect to.
 */
public class ConnectionCredentials {
    public final String address;
    public final int port;

    public ConnectionCredentials(String address, int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ConnectionCredentials)) {
            return false;
        }
        ConnectionCredentials other = (ConnectionCredentials) o;
        // Objects.equals lets a null address match only another null address.
        return port == other.port && Objects.equals(address, other.address);
    }

    @Override
    public int hashCode() {
        return Objects.hash(address, port);
    }
}
