/* Stand-in for Nearby's Strategy; between the clients of one process every strategy acts alike. */
package com.google.android.gms.nearby.connection;

public class Strategy {
    public static final Strategy P2P_STAR = new Strategy();

    private Strategy() {
    }
}
