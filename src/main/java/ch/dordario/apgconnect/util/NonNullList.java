package ch.dordario.apgconnect.util;

import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * This is special list that does not allow null values to be added.
 */
public class NonNullList<E> extends ArrayList<E> {

    @Override
    public boolean add(@Nullable final E o) {
        // Nulls are dropped silently with false. addAll and set do not pass through this check.
        if (o == null) {
            return false;
        }
        return super.add(o);
    }

}
