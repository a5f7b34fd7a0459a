// Stand-in for the Pushwoosh 5.x SDK (not served by any registry): what Pushwoosh's register and
// unregister calls report to (helper.PushWoosh passes lambdas).
package com.pushwoosh.function;

public interface Callback<T, E extends Exception> {
    void process(Result<T, E> result);
}
