// Replacement for the Fetch download library (not served here): why a request or download failed.
package com.tonyodev.fetch2;

public enum Error {
    REQUEST_NOT_VALID, REQUEST_ALREADY_EXISTS, HTTP_ERROR, CONNECTION_FAILED
}
