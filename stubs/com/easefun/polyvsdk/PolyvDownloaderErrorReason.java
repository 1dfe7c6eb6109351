/*
 * Replacement for the Polyv video SDK's download failure: only the types that the replacement raises.
 */
package com.easefun.polyvsdk;

public class PolyvDownloaderErrorReason {
    public enum ErrorType {
        /** The server could not be reached, or the connection broke. */
        NETWORK_ERROR(1),
        /** The server answered with an error status. */
        HTTP_ERROR(2),
        /** The file could not be written to the download dir. */
        WRITE_FILE_ERROR(3);

        private final int code;

        ErrorType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private final ErrorType type;

    public PolyvDownloaderErrorReason(ErrorType type) {
        this.type = type;
    }

    public ErrorType getType() {
        return type;
    }
}
