/*
 * One constant whose toString returns its stored key text rather than relying on name().
 */
package com.mivino.selfietrigger.utilities;

public enum IntentKeys {

    SOURCE("SOURCE");

    String key;
    IntentKeys(String key){
        this.key=key;
    }

    @Override
    public String toString() {
        return key;
    }
}
