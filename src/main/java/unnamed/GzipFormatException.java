package unnamed;

import java.io.IOException;

/**
 * Thrown by GzipReader when a gzip header is damaged or cut short.
 */
public final class GzipFormatException extends IOException {
    public GzipFormatException(String message) {
        super(message);
    }
}
