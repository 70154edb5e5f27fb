/*
 * Stand-in for PaperParcel's PaperParcelable (not served): a Parcelable whose writeToParcel hands on
 * to the class that PaperParcel's processor generates beside it (PaperParcelHvac for Hvac).
 */
package paperparcel;

import android.os.Parcel;
import android.os.Parcelable;
import java.lang.reflect.Method;

public interface PaperParcelable extends Parcelable {
    @Override
    default int describeContents() {
        return 0;
    }

    @Override
    default void writeToParcel(Parcel dest, int flags) {
        Class<?> type = getClass();
        String name = type.getName();
        int dot = name.lastIndexOf('.');
        try {
            Class<?> generated = Class.forName(name.substring(0, dot + 1) + "PaperParcel" + name.substring(dot + 1), true, type.getClassLoader());
            Method write = generated.getDeclaredMethod("writeToParcel", type, Parcel.class, int.class);
            write.setAccessible(true);
            write.invoke(null, this, dest, flags);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No PaperParcel class for " + name, e);
        }
    }
}
