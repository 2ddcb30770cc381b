/* Stand-in for Play services' Nearby entry point. */
package com.google.android.gms.nearby;

import com.google.android.gms.nearby.connection.Connections;

public class Nearby {
    public static final Object CONNECTIONS_API = new Object();
    public static final Connections Connections = new Connections();
}
