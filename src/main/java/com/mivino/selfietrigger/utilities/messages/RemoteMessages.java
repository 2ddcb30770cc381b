/*
 * Seven constants, each giving its own body for the abstract perform method, so a caller can act
 * on a constant directly without a switch.
 */
package com.mivino.selfietrigger.utilities.messages;

public enum RemoteMessages {

    TAKE_PHOTO() {
        @Override
        public void perform() {

        }
    },
    SWITCH_CAMERA() {
        @Override
        public void perform() {

        }
    },
    SEND_PREVIEW() {
        @Override
        public void perform() {

        }
    },
    SET_ZOOM() {
        @Override
        public void perform() {

        }
    },
    PHOTO_RECEIVED() {
        @Override
        public void perform() {

        }
    },
    EXIT_REMOTE_SETUP() {
        @Override
        public void perform() {

        }
    },
    PACKET_TRANSFER_COMPLETED() {
        @Override
        public void perform() {

        }
    };

    /**
     * Because perform is abstract, any new constant must supply a body or the enum fails to
     * compile.
     */
    public abstract void perform();
}
