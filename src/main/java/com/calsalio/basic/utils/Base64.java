package com.calsalio.basic.utils;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * <p>描述：对象与Base64字符串互转</p>
 * Objects are written with Java serialization and the bytes are kept as a Base64 string, so a
 * Serializable model can be stored in SharedPreferences.
 */
public class Base64 {

    /**
     * Returns null for a null object or one that cannot be serialized.
     */
    public static String objBase64Str(Object obj) {
        if (obj == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.flush();
            return android.util.Base64.encodeToString(bos.toByteArray(), android.util.Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns null for an empty string or one that does not hold a serialized object.
     */
    public static Object strBase64Obj(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        ObjectInputStream ois = null;
        try {
            byte[] bytes = android.util.Base64.decode(str, android.util.Base64.DEFAULT);
            ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
