/*
 * Converts objects to Base64 text and back. getBase64Data writes an object with Java serialization
 * and Base64-encodes the bytes, and getBase64Object decodes such text and deserializes it. Both
 * methods print stream errors, swallow them and return null.
 */
package com.calsalio.udp.wifi.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class Base64Utils {

    public static String getBase64Data(Object object) {
        String objectVal = null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            // An object that cannot be serialized throws NotSerializableException, which is an
            // IOException, so the method returns null.
            objectVal = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                baos.close();
                if (oos != null)
                    oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return objectVal;
    }

    public static <T> T getBase64Object(String value, Class<T> classofT) {
        // Malformed Base64 makes decode throw IllegalArgumentException, and the catches below do
        // not cover it.
        byte[] base64 = Base64.decode(value, Base64.DEFAULT);

        // 一个字节数组待输入流
        ByteArrayInputStream bais = new ByteArrayInputStream(base64);
        ObjectInputStream ois = null;

        T object = null;

        try {
            ois = new ObjectInputStream(bais);
            // The cast is unchecked, so an object of another type only fails with
            // ClassCastException where the caller uses the result.
            object = (T) ois.readObject();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                bais.close();
                if (ois != null)
                    ois.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return object;
    }
}
