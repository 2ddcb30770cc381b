/*
 * Three argument-free lifecycle callbacks: started, stopped and connected.
 */
package com.mivino.selfietrigger.connection;

public interface ConnectionListener {
    void onStarted();

    void onStopped();

    void onConnected();
}
