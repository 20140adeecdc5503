// Replacement for the Fetch download library's callback type (the library is not served here).
package com.tonyodev.fetch2core;

public interface Func<R> {
    void call(R result);
}
