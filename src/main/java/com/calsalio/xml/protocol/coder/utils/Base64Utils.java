/*
 * Turns any object into a Base64 string through Java serialization and back again. getBase64Data
 * writes the object with ObjectOutputStream and encodes the bytes, while getBase64Object decodes
 * the string and reads the bytes with ObjectInputStream, so a string made by one is read by the
 * other.
 */
package com.calsalio.xml.protocol.coder.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * <b>说明：</b>本类提供了一系列静态方法，用于完成 对象的Base64编码和解码，一般不需要客户关注<br>
 */
public class Base64Utils {

    /**
     * 对象编码：将一个对象转换为base64编码的字符串.
     *
     * @param object 需编码对象.
     * @return base64编码后的字符串.
     */
    public static String getBase64Data(Object object) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        ObjectOutputStream out = null;

        String objectVal = null;

        try {

            out = new ObjectOutputStream(baos);

            // The object graph must be Serializable; otherwise writeObject throws an IOException,
            // which is printed and makes the method return null.
            out.writeObject(object);

            // Base64.DEFAULT wraps output lines, so the returned string may contain newlines.
            objectVal = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));

        } catch (IOException e) {

            e.printStackTrace();

        } finally {

            try {

                baos.close();

                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {

                e.printStackTrace();

            }
        }
        return objectVal;
    }

    /**
     * base64解码：将一个base64编码的字符串还原成一个对象.
     *
     * @param string 需解码的字符串.
     * @param clazz  需还原的类型.
     * @return 还原后的对象.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getBase64Object(String string, Class<T> clazz) {

        byte[] buffer = Base64.decode(string, Base64.DEFAULT);

        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);

        ObjectInputStream ois = null;

        T t = null;

        try {
            ois = new ObjectInputStream(bais);

            // clazz only fixes T; the cast is unchecked, so a mismatched type surfaces as a
            // ClassCastException where the caller uses the result.
            t = (T) ois.readObject();

        } catch (StreamCorruptedException e) {

            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

        } catch (ClassNotFoundException e) {

            e.printStackTrace();

        } finally {

            try {

                bais.close();

                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {

                e.printStackTrace();

            }
        }
        // Null when reading the stream or looking up the class failed; each failure is printed,
        // not thrown.
        return t;
    }


}
