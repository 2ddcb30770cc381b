/*
 * One-constant enum; name() and toString() both give NOTIFICATION.
 */
package com.mivino.selfietrigger.utilities;

public enum IntentValues {

    NOTIFICATION
}
