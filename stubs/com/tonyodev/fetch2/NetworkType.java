// Replacement for the Fetch download library (not served here): the networks a request may use.
package com.tonyodev.fetch2;

public enum NetworkType {
    ALL, WIFI_ONLY
}
