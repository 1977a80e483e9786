/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * the masks of the six bytes of the STATUS field. Only the mask the project reads is named.
 */
package com.caltarex.jstandard.beans.quote;

public class Status {

    public enum STATUS_BYTE_ONE {
        ;
        private final short value;

        STATUS_BYTE_ONE(int value) {
            this.value = (short) value;
        }

        public Short getValue() {
            return value;
        }
    }

    public enum STATUS_BYTE_TWO {
        ;
        private final short value;

        STATUS_BYTE_TWO(int value) {
            this.value = (short) value;
        }

        public Short getValue() {
            return value;
        }
    }

    public enum STATUS_BYTE_THREE {
        ;
        private final short value;

        STATUS_BYTE_THREE(int value) {
            this.value = (short) value;
        }

        public Short getValue() {
            return value;
        }
    }

    public enum STATUS_BYTE_FOUR {
        ;
        private final short value;

        STATUS_BYTE_FOUR(int value) {
            this.value = (short) value;
        }

        public Short getValue() {
            return value;
        }
    }

    public enum STATUS_BYTE_FIVE {
        ;
        private final short value;

        STATUS_BYTE_FIVE(int value) {
            this.value = (short) value;
        }

        public Short getValue() {
            return value;
        }
    }

    public enum STATUS_BYTE_SIX {
        /** The update is a trade (otherwise a bid/ask update). */
        WROSRTTRADE(0x01);

        private final short value;

        STATUS_BYTE_SIX(int value) {
            this.value = (short) value;
        }

        public Short getValue() {
            return value;
        }
    }
}
