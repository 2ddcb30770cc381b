/* Stand-in for Nearby's PayloadTransferUpdate; transfers here complete at once. */
package com.google.android.gms.nearby.connection;

public class PayloadTransferUpdate {
    /**
     * Only SUCCESS is defined here; Nearby also defines FAILURE, IN_PROGRESS and CANCELED.
     */
    public interface Status {
        int SUCCESS = 1;
    }

    private final long mPayloadId;
    private final int mStatus;

    PayloadTransferUpdate(long payloadId, int status) {
        mPayloadId = payloadId;
        mStatus = status;
    }

    public long getPayloadId() {
        return mPayloadId;
    }

    public int getStatus() {
        return mStatus;
    }
}
