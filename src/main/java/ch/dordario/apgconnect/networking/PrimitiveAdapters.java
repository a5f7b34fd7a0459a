/*
 * Moshi adapters that let JSON null fill primitive fields: a null boolean, double or int decodes
 * as false, 0.0 or 0 instead of failing.
 */
package ch.dordario.apgconnect.networking;

import com.squareup.moshi.FromJson;

/**
 * Converts from Java Object Types to Primitives.
 *
 */
class PrimitiveAdapters {

    @FromJson
    public boolean booleanFromJson(Boolean val) {
        if (val == null)
            return false;
        return val;
    }

    @FromJson
    public double doubleFromJson(Double val) {
        if (val == null)
            return 0.0d;
        return val;
    }

    @FromJson
    public int intFromJson(Integer val) {
        if (val == null)
            return 0;
        return val;
    }

}
