/*
 * States for ConnectionsService.setState; UNKNOWN is both the starting and the reset state.
 */
package com.mivino.selfietrigger.connection.nearby;

public enum ConnectionState {
    UNKNOWN, ADVERTISING, DISCOVERING, CONNECTED
}
