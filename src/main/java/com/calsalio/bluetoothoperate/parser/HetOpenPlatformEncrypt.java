/*
 * Encrypts and decrypts the body of a frame laid out as a leading byte, a two-byte length, three
 * header bytes, the body and a trailing CRC8 byte. encrypt rebuilds the frame around the
 * ciphertext, while decode decrypts in place; both use the key set by setKey.
 */
package com.calsalio.bluetoothoperate.parser;

import com.calsalio.bluetoothbase.callback.parser.Crypt;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothoperate.utils.CRCUtil;
import com.calsalio.bluetoothoperate.utils.Encrypt;

import java.nio.ByteBuffer;

public class HetOpenPlatformEncrypt implements Crypt {

    private byte[] key;
    private static final int HEADER_LENGTH = 7;

    @Override
    public byte[] encrypt(byte[] head) {

        if (null != head && head.length > HEADER_LENGTH) {
            byte[] body = new byte[head.length - HEADER_LENGTH];
            // The body runs from index 6 up to, but not including, the old CRC byte.
            System.arraycopy(head, HEADER_LENGTH - 1, body, 0, body.length);

            try {
                body = Encrypt.encrypt(key, body);
                ByteBuffer buffer = ByteBuffer.allocate(body.length + HEADER_LENGTH);
                buffer.put(head, 0 , 1);

                // The length counts the three copied header bytes, the body and the CRC. For
                // example, a 16-byte ciphertext gives 20 and a 23-byte frame.
                byte[] betys = ConvertUtil.intToBytesHigh(body.length+4,2);
                buffer.put(betys);
                buffer.put(head, 3 , 3);
                buffer.put(body);

                // The CRC covers every byte after the first and before the CRC itself, so for a
                // 23-byte frame that is indexes 1 to 21.
                byte[] forCrc = new byte[body.length + HEADER_LENGTH - 2];
                System.arraycopy(buffer.array(),1,forCrc,0,forCrc.length);
                byte crc = CRCUtil.calcCrc8(forCrc);
                buffer.put(crc);

                head = buffer.array();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // If encryption throws, the caller gets its own array back unchanged.
        return head;
    }

    @Override
    public void decode(byte[] bytes) {
        // At least one body byte is required, so a frame must be eight bytes or more.
        if(bytes.length<HEADER_LENGTH+1)
            return ;
        byte[] body = new byte[bytes.length - HEADER_LENGTH];
        System.arraycopy(bytes, HEADER_LENGTH - 1, body, 0, body.length);
        try {
            byte[] de = Encrypt.decrypt(key, body);
            // Decrypted bytes overwrite the same positions, so the header and CRC stay as
            // received.
            System.arraycopy(de,0,bytes,HEADER_LENGTH - 1,body.length);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setKey(byte[] key) {
        // setKey must be called with a non-null key before either operation. Cloning means later
        // changes to the caller's array have no effect.
        this.key = key.clone();
    }
}
