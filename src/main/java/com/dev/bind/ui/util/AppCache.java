/*
 * Keeps one in-memory Bundle for the whole process and offers static methods that forward to it,
 * so any caller can store and read typed values by string key without holding a Bundle itself.
 * Values last only as long as the class stays loaded in the process; nothing is saved to storage
 * unless a caller writes the Bundle into a Parcel with writeToParcel. Access-point passwords live
 * in a nested Bundle under one fixed key, keyed by product id as text, so the int and String
 * overloads reach the same entry. All keys share one namespace, so generic puts, remove and clear
 * can replace or drop that nested Bundle too.
 */
package com.dev.bind.ui.util;

import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.util.Size;
import android.util.SizeF;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

public class AppCache {


    /**
     * Created once and never reassigned; clear() and remove() change its contents in place, so
     * every caller sees the same store.
     */
    private static final Bundle bundle;

    /**
     * Key of the nested password Bundle inside the shared store; putting a non-Bundle value under
     * this same key through a generic put replaces it, after which getApPassword returns null for
     * every product.
     */
    private static final String CACHE_KEY_AP_PASSWORD = "ap.password";

    static {
        // Runs once when the class is first loaded, so the store exists before any static method
        // uses it.
        bundle = new Bundle();
    }

    /**
     * Converts the id to text first, so product 1001 and "1001" read and write the same password
     * entry.
     */
    public static void saveApPassword(int productId, String password) {
        saveApPassword(String.valueOf(productId), password);
    }

    public static void saveApPassword(String productId, String password) {
        // Reuses the existing nested Bundle when there is one, so saving a password for one
        // product keeps the passwords already saved for others; only the first save creates it.
        Bundle b = AppCache.bundle.getBundle(CACHE_KEY_AP_PASSWORD);
        if (b == null) {
            b = new Bundle();
        }
        // A second save for the same product id overwrites the earlier password.
        b.putString(productId, password);
        // Needed when the nested Bundle was just created; when it already existed this puts the
        // same object back under the same key.
        AppCache.bundle.putBundle(CACHE_KEY_AP_PASSWORD, b);
    }

    public static String getApPassword(int productId) {
        return getApPassword(String.valueOf(productId));
    }

    /**
     * Returns null both when the product has no saved password and when no password was ever
     * saved: in the second case getBundle gives null, the chained getString throws
     * NullPointerException, and the catch prints its stack trace before falling through to the
     * null return.
     */
    public static String getApPassword(String productId) {
        try {
            return AppCache.bundle.getBundle(CACHE_KEY_AP_PASSWORD).getString(productId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Drops every entry, including all saved access-point passwords.
     */
    public static void clear() {
        bundle.clear();
    }

    /**
     * Removing the password key drops all saved passwords at once; a key that is absent changes
     * nothing.
     */
    public static void remove(String key) {
        bundle.remove(key);
    }

    /**
     * Copies every entry from the given Bundle into the store, replacing values whose keys already
     * exist.
     */
    public static void putAll(Bundle map) {
        bundle.putAll(map);
    }

    public static boolean hasFileDescriptors() {
        return bundle.hasFileDescriptors();
    }

    public static void putByte(String key, byte value) {
        bundle.putByte(key, value);
    }

    public static void putChar(String key, char value) {
        bundle.putChar(key, value);
    }

    public static void putShort(String key, short value) {
        bundle.putShort(key, value);
    }

    public static void putFloat(String key, float value) {
        bundle.putFloat(key, value);
    }

    public static void putCharSequence(String key,
                                       CharSequence value) {
        bundle.putCharSequence(key, value);
    }

    public static void putParcelable(String key,
                                     Parcelable value) {
        bundle.putParcelable(key, value);
    }

    /**
     * Below API 21 the value is silently not stored, and getSize then returns null.
     */
    public static void putSize(String key, Size value) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            bundle.putSize(key, value);
        }
    }

    /**
     * Same rule as putSize: the value is not stored below API 21.
     */
    public static void putSizeF(String key, SizeF value) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            bundle.putSizeF(key, value);
        }
    }

    public static void putParcelableArray(String key,
                                          Parcelable[] value) {
        bundle.putParcelableArray(key, value);
    }

    public static void putParcelableArrayList(String key,
                                              ArrayList<? extends Parcelable> value) {
        bundle.putParcelableArrayList(key, value);
    }

    public static void putSparseParcelableArray(String key,
                                                SparseArray<? extends Parcelable> value) {
        bundle.putSparseParcelableArray(key, value);
    }

    public static void putIntegerArrayList(String key,
                                           ArrayList<Integer> value) {
        bundle.putIntegerArrayList(key, value);
    }

    public static void putStringArrayList(String key,
                                          ArrayList<String> value) {
        bundle.putStringArrayList(key, value);
    }

    public static void putCharSequenceArrayList(String key,
                                                ArrayList<CharSequence> value) {
        bundle.putCharSequenceArrayList(key, value);
    }

    public static void putSerializable(String key,
                                       Serializable value) {
        bundle.putSerializable(key, value);
    }

    public static void putByteArray(String key, byte[] value) {
        bundle.putByteArray(key, value);
    }

    public static void putShortArray(String key,
                                     short[] value) {
        bundle.putShortArray(key, value);
    }

    public static void putCharArray(String key, char[] value) {
        bundle.putCharArray(key, value);
    }

    public static void putFloatArray(String key,
                                     float[] value) {
        bundle.putFloatArray(key, value);
    }

    public static void putCharSequenceArray(String key,
                                            CharSequence[] value) {
        bundle.putCharSequenceArray(key, value);
    }

    public static void putBundle(String key, Bundle value) {
        bundle.putBundle(key, value);
    }

    public static void putBinder(String key, IBinder value) {
        bundle.putBinder(key, value);
    }

    public static byte getByte(String key) {
        return bundle.getByte(key);
    }

    /**
     * The byte from the Bundle is boxed into a Byte here, so the default also comes back boxed
     * when the key is missing.
     */
    public static Byte getByte(String key, byte defaultValue) {
        return bundle.getByte(key, defaultValue);
    }

    public static char getChar(String key) {
        return bundle.getChar(key);
    }

    public static char getChar(String key, char defaultValue) {
        return bundle.getChar(key, defaultValue);
    }

    public static short getShort(String key) {
        return bundle.getShort(key);
    }

    public static short getShort(String key, short defaultValue) {
        return bundle.getShort(key, defaultValue);
    }

    public static float getFloat(String key) {
        return bundle.getFloat(key);
    }

    public static float getFloat(String key, float defaultValue) {
        return bundle.getFloat(key, defaultValue);
    }

    public static CharSequence getCharSequence(String key) {
        return bundle.getCharSequence(key);
    }

    public static CharSequence getCharSequence(String key, CharSequence defaultValue) {
        return bundle.getCharSequence(key, defaultValue);
    }

    /**
     * Returns null below API 21 as well as when the key is missing, so callers cannot tell the two
     * cases apart.
     */
    public static Size getSize(String key) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return bundle.getSize(key);
        }
        return null;
    }

    public static SizeF getSizeF(String key) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return bundle.getSizeF(key);
        }
        return null;
    }

    public static Bundle getBundle(String key) {
        return bundle.getBundle(key);
    }

    /**
     * The result type is inferred from the caller's assignment; if the stored Parcelable is of
     * another class, the ClassCastException is raised at the caller, not here.
     */
    public static <T extends Parcelable> T getParcelable(String key) {
        return bundle.getParcelable(key);
    }

    public static Parcelable[] getParcelableArray(String key) {
        return bundle.getParcelableArray(key);
    }

    public static <T extends Parcelable> ArrayList<T> getParcelableArrayList(String key) {
        return bundle.getParcelableArrayList(key);
    }

    public static <T extends Parcelable> SparseArray<T> getSparseParcelableArray(String key) {
        return bundle.getSparseParcelableArray(key);
    }

    public static Serializable getSerializable(String key) {
        return bundle.getSerializable(key);
    }

    public static ArrayList<Integer> getIntegerArrayList(String key) {
        return bundle.getIntegerArrayList(key);
    }

    public static ArrayList<String> getStringArrayList(String key) {
        return bundle.getStringArrayList(key);
    }

    public static ArrayList<CharSequence> getCharSequenceArrayList(String key) {
        return bundle.getCharSequenceArrayList(key);
    }

    public static byte[] getByteArray(String key) {
        return bundle.getByteArray(key);
    }

    public static short[] getShortArray(String key) {
        return bundle.getShortArray(key);
    }

    public static char[] getCharArray(String key) {
        return bundle.getCharArray(key);
    }

    public static float[] getFloatArray(String key) {
        return bundle.getFloatArray(key);
    }

    public static CharSequence[] getCharSequenceArray(String key) {
        return bundle.getCharSequenceArray(key);
    }

    public static IBinder getBinder(String key) {
        return bundle.getBinder(key);
    }

    /**
     * Forwards to the store, so the answer reflects whatever is stored at the moment of the call,
     * such as whether any file descriptors are held.
     */
    public static int describeContents() {
        return bundle.describeContents();
    }

    /**
     * Writes the current contents into the parcel; readFromParcel is the matching read, so the two
     * let the store travel through a Parcel.
     */
    public static void writeToParcel(Parcel parcel, int flags) {
        bundle.writeToParcel(parcel, flags);
    }

    /**
     * Reads Bundle data from the parcel into the shared store, so the parcel must be positioned at
     * data written by a Bundle, for example by writeToParcel.
     */
    public static void readFromParcel(Parcel parcel) {
        bundle.readFromParcel(parcel);
    }

    public static int size() {
        return bundle.size();
    }

    public static boolean isEmpty() {
        return bundle.isEmpty();
    }

    public static boolean containsKey(String key) {
        return bundle.containsKey(key);
    }

    /**
     * Returns the stored value whatever its type, or null when the key is missing.
     */
    public static Object get(String key) {
        return bundle.get(key);
    }

    /**
     * The parameter shadows the static field, so the field is reached through the class name;
     * below API 21 the call does nothing.
     */
    public static void putAll(PersistableBundle bundle) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            AppCache.bundle.putAll(bundle);
        }
    }

    /**
     * The keys include the password key once any access-point password has been saved.
     */
    public static Set<String> keySet() {
        return bundle.keySet();
    }

    public static void putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
    }

    public static void putInt(String key, int value) {
        bundle.putInt(key, value);
    }

    public static void putLong(String key, long value) {
        bundle.putLong(key, value);
    }

    public static void putDouble(String key, double value) {
        bundle.putDouble(key, value);
    }

    public static void putString(String key, String value) {
        bundle.putString(key, value);
    }

    public static void putBooleanArray(String key, boolean[] value) {
        bundle.putBooleanArray(key, value);
    }

    public static void putIntArray(String key, int[] value) {
        bundle.putIntArray(key, value);
    }

    public static void putLongArray(String key, long[] value) {
        bundle.putLongArray(key, value);
    }

    public static void putDoubleArray(String key,
                                      double[] value) {
        bundle.putDoubleArray(key, value);
    }

    public static void putStringArray(String key,
                                      String[] value) {
        bundle.putStringArray(key, value);
    }

    /**
     * When the key is missing or holds another type this returns false; the other getters without
     * a default act the same way, giving 0 for numbers and null for objects and arrays.
     */
    public static boolean getBoolean(String key) {
        return bundle.getBoolean(key);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return bundle.getBoolean(key, defaultValue);
    }

    public static int getInt(String key) {
        return bundle.getInt(key);
    }

    /**
     * Falls back to the given default only when no int is stored under the key, e.g.
     * getInt("count", 5) gives 5 on an empty store.
     */
    public static int getInt(String key, int defaultValue) {
        return bundle.getInt(key, defaultValue);
    }

    public static long getLong(String key) {
        return bundle.getLong(key);
    }

    public static long getLong(String key, long defaultValue) {
        return bundle.getLong(key, defaultValue);
    }

    public static double getDouble(String key) {
        return bundle.getDouble(key);
    }

    public static double getDouble(String key, double defaultValue) {
        return bundle.getDouble(key, defaultValue);
    }

    public static String getString(String key) {
        return bundle.getString(key);
    }

    /**
     * The default is returned when the key is missing, holds a value that is not a String, or maps
     * to null.
     */
    public static String getString(String key,
                                   String defaultValue) {
        return bundle.getString(key, defaultValue);
    }

    public static boolean[] getBooleanArray(String key) {
        return bundle.getBooleanArray(key);
    }


    public static int[] getIntArray(String key) {
        return bundle.getIntArray(key);
    }

    public static long[] getLongArray(String key) {
        return bundle.getLongArray(key);
    }


    public static double[] getDoubleArray(String key) {
        return bundle.getDoubleArray(key);
    }

    /**
     * Returns null when the key is missing or holds another type.
     */
    public static String[] getStringArray(String key) {
        return bundle.getStringArray(key);
    }


}
