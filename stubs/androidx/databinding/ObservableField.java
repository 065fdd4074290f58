// A small stand-in for the data-binding runtime: a single observable value.
package androidx.databinding;

import java.io.Serializable;

/**
 * Holds one value and tells its callbacks (field id 0, {@code BR._all}) when {@link #set} stores a
 * different object. As in data binding, "different" means a different reference: setting the
 * same object again notifies nobody.
 */
public class ObservableField<T> extends BaseObservable implements Serializable {

    private static final long serialVersionUID = 1L;

    private T mValue;

    /** Starts empty (null). */
    public ObservableField() {
    }

    /** Starts with the given value. */
    public ObservableField(T value) {
        mValue = value;
    }

    public T get() {
        return mValue;
    }

    public void set(T value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }

    @Override
    public String toString() {
        return "ObservableField(" + mValue + ")";
    }
}
