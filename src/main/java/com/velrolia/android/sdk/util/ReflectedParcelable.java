package com.velrolia.android.sdk.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A Parcelable that writes the fields of its subclasses by reflection, so that the creative
 * properties can travel in the Bundles the JavaScriptBridge sends to the AditionView without each
 * of them writing its fields by hand.
 */
public abstract class ReflectedParcelable implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        for (Class<?> c = getClass(); c != ReflectedParcelable.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(this);
                    if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
                        dest.writeValue(value);
                    } else {
                        dest.writeString(value.toString());
                    }
                } catch (IllegalAccessException e) {
                    Log.e(e);
                }
            }
        }
    }
}
