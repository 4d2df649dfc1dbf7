/*
 * Turns an XML field layout into a read-only list of fields, then uses that list to pack a map of
 * values into a fixed-size big-endian body and to unpack a body back into an ordered map. The
 * layout must be parsed first. Encode and decode both walk the list in order with a running
 * offset, so each field's position is the sum of the lengths before it. Every input problem, from
 * a bad document to a value outside its field's range, surfaces as EncodeException, while decode
 * stops early on a short body instead of failing.
 */
package com.calsalio.xml.protocol.coder;

import android.util.Xml;

import com.calsalio.xml.protocol.coder.exception.EncodeException;
import com.calsalio.xml.protocol.coder.utils.StringUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the XML field layout of a protocol document and converts between field values and packet
 * body bytes.
 * <p>
 * Every {@code <field>} element, in document order, is one field of the body:
 * <ul>
 * <li>{@code name}: JSON key of the field. Names starting with "reserved" are written as zeros and
 * left out of decoded JSON and templates. "updateFlag" is the bit mask of changed config fields.</li>
 * <li>{@code length}: width in bytes (1 to 8 for numbers).</li>
 * <li>{@code type}: "number" (default), "string" (UTF-8, zero padded) or "hex" (raw bytes as a hex
 * string).</li>
 * <li>{@code signed}: "true" for two's complement numbers; numbers are unsigned otherwise.</li>
 * </ul>
 * Numbers are big-endian.
 */
public class XmlProtocolCoder {

    /**
     * Encoded and decoded like any other field; only isUpdateFlag singles it out.
     */
    public static final String UPDATE_FLAG = "updateFlag";

    /**
     * Compared against the type attribute after readField trims and lower-cases it, so "NUMBER" in
     * the XML matches.
     */
    private static final String TYPE_NUMBER = "number";
    private static final String TYPE_STRING = "string";
    private static final String TYPE_HEX = "hex";

    /**
     * One field of a packet body.
     */
    public static class Field {
        private final String name;
        private final int length;
        /**
         * Always one of the three type constants, because readField rejects anything else; the
         * default branches in encode and decode therefore mean number.
         */
        private final String type;
        private final boolean signed;

        Field(String name, int length, String type, boolean signed) {
            this.name = name;
            this.length = length;
            this.type = type;
            this.signed = signed;
        }

        public String getName() {
            return name;
        }

        public int getLength() {
            return length;
        }

        /**
         * Prefix match on the trimmed name, so "reservedA" and "reserved2" are both reserved.
         */
        public boolean isReserved() {
            return name.startsWith("reserved");
        }

        public boolean isUpdateFlag() {
            return UPDATE_FLAG.equals(name);
        }

        /**
         * Template value: 0 for numbers, "" for strings and hex.
         */
        public Object emptyValue() {
            // A number template is an Integer 0, while decode returns a Long for the same field.
            return TYPE_NUMBER.equals(type) ? (Object) 0 : "";
        }

        @Override
        public String toString() {
            // Debug form such as temp(2,signed,number).
            return name + "(" + length + (signed ? ",signed" : "") + "," + type + ")";
        }
    }

    /**
     * Parses the layout. A document without fields, a field without name, a bad length or an
     * unknown type is an error.
     */
    public static List<Field> parse(String xml) throws EncodeException {
        // Blank text is rejected before the parser sees it, so the error names the real cause
        // rather than a parser failure.
        if (xml == null || xml.trim().length() == 0) {
            throw new EncodeException("protocol document is empty");
        }
        List<Field> fields = new ArrayList<>();
        try {
            // Only start tags named field are used, at any depth, so wrapper elements and other
            // tags are ignored and fields keep document order.
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "field".equals(parser.getName())) {
                    fields.add(readField(parser));
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // Parser and reader errors are wrapped, so callers only handle EncodeException.
            throw new EncodeException("bad protocol document: " + e.getMessage(), e);
        }
        if (fields.isEmpty()) {
            throw new EncodeException("protocol document has no field");
        }
        // Callers that try to add or remove fields get UnsupportedOperationException.
        return Collections.unmodifiableList(fields);
    }

    /**
     * Reads the attributes of the current start tag without advancing the parser; the loop in
     * parse moves on with next().
     */
    private static Field readField(XmlPullParser parser) throws EncodeException {
        String name = parser.getAttributeValue(null, "name");
        String lengthText = parser.getAttributeValue(null, "length");
        String type = parser.getAttributeValue(null, "type");
        String signed = parser.getAttributeValue(null, "signed");
        if (name == null || name.trim().length() == 0) {
            throw new EncodeException("field without name at line " + parser.getLineNumber());
        }
        name = name.trim();
        int length;
        try {
            // A missing length becomes "", which fails like any non-number such as "two".
            length = Integer.parseInt(lengthText == null ? "" : lengthText.trim());
        } catch (NumberFormatException e) {
            throw new EncodeException("field " + name + " has no valid length: " + lengthText);
        }
        // A missing type means number, and " Hex " becomes "hex".
        type = type == null ? TYPE_NUMBER : type.trim().toLowerCase();
        if (!TYPE_NUMBER.equals(type) && !TYPE_STRING.equals(type) && !TYPE_HEX.equals(type)) {
            throw new EncodeException("field " + name + " has unknown type " + type);
        }
        // Checked after the type, so the 8-byte limit, which keeps a number within a long, applies
        // only to numbers; string and hex fields may be any positive width.
        if (length <= 0 || (TYPE_NUMBER.equals(type) && length > 8)) {
            throw new EncodeException("field " + name + " has invalid length " + length);
        }
        // Anything but a case-insensitive "true", including a missing attribute, makes the field
        // unsigned.
        return new Field(name, length, type, "true".equalsIgnoreCase(signed));
    }

    /**
     * Size of a body in this layout.
     */
    public static int bodyLength(List<Field> fields) {
        // Fields of 1, 2 and 4 bytes give 7; encode sizes its buffer with this, and decode needs
        // this many bytes to read every field.
        int total = 0;
        for (Field field : fields) {
            total += field.length;
        }
        return total;
    }

    /**
     * Writes every field in order. A missing or null value is written as zero (empty text).
     */
    public static byte[] encode(List<Field> fields, Map<String, ?> values) throws EncodeException {
        // A new array is all zero, so skipped fields and the unused tail of short strings and hex
        // values stay zero without extra writes.
        byte[] body = new byte[bodyLength(fields)];
        int offset = 0;
        for (Field field : fields) {
            // Any value in the map for a reserved field is ignored, so reserved fields are always
            // written as zero.
            Object value = field.isReserved() ? null : values.get(field.name);
            if (value != null) {
                switch (field.type) {
                    case TYPE_STRING:
                        putString(field, value, body, offset);
                        break;
                    case TYPE_HEX:
                        putHex(field, value, body, offset);
                        break;
                    default:
                        putNumber(field, toLong(field, value), body, offset);
                        break;
                }
            }
            // Advanced for every field, written or not, so later fields keep their fixed offsets.
            offset += field.length;
        }
        return body;
    }

    /**
     * Reads the fields that fit completely in body; reserved fields are skipped. Numbers come back
     * as Long, strings and hex as String.
     */
    public static Map<String, Object> decode(List<Field> fields, byte[] body) {
        Map<String, Object> values = new LinkedHashMap<>();
        // A null body yields an empty map rather than an error.
        if (body == null) {
            return values;
        }
        int offset = 0;
        for (Field field : fields) {
            // Decoding ends at the first field that does not fully fit. With fields of 2 and 4
            // bytes and a 5-byte body, only the first is returned.
            if (offset + field.length > body.length) {
                break;
            }
            if (!field.isReserved()) {
                switch (field.type) {
                    case TYPE_STRING: {
                        int end = offset;
                        // Text stops at the first zero byte, matching the padding encode writes; a
                        // field with no zero uses all its bytes.
                        while (end < offset + field.length && body[end] != 0) {
                            end++;
                        }
                        values.put(field.name, new String(body, offset, end - offset, StandardCharsets.UTF_8));
                        break;
                    }
                    case TYPE_HEX: {
                        StringBuilder sb = new StringBuilder();
                        for (int i = offset; i < offset + field.length; i++) {
                            // Each byte is masked to 0..255 and printed as two upper-case digits,
                            // so 0x0A gives "0A".
                            sb.append(String.format("%02X", StringUtil.binaryToDecimal8(body[i])));
                        }
                        values.put(field.name, sb.toString());
                        break;
                    }
                    default:
                        // Stored as a Long even for one-byte fields.
                        values.put(field.name, readNumber(field, body, offset));
                        break;
                }
            }
            offset += field.length;
        }
        return values;
    }

    /**
     * The value is sign-extended only for signed fields, so 0xFF reads as 255 unsigned and as -1
     * signed.
     */
    private static long readNumber(Field field, byte[] body, int offset) {
        long value = 0;
        for (int i = 0; i < field.length; i++) {
            // Each step shifts the earlier bytes up by one byte, so 0x01 0x02 gives 0x0102 = 258.
            value = (value << 8) | StringUtil.binaryToDecimal8(body[offset + i]);
        }
        // An 8-byte value already fills the long, so its top bit is the sign without extension.
        if (field.signed && field.length < 8) {
            int shift = 64 - 8 * field.length;
            // Moves the field's top bit to bit 63, then shifts back arithmetically. For one byte
            // 0xFF the shift is 56 and the result is -1.
            value = (value << shift) >> shift;
        }
        return value;
    }

    private static void putNumber(Field field, long value, byte[] body, int offset) throws EncodeException {
        // For widths under 8 bytes, a signed 2-byte field allows -32768..32767 and an unsigned one
        // 0..65535.
        if (field.length < 8) {
            int bits = 8 * field.length;
            long min = field.signed ? -(1L << (bits - 1)) : 0;
            long max = field.signed ? (1L << (bits - 1)) - 1 : (1L << bits) - 1;
            if (value < min || value > max) {
                throw new EncodeException("value " + value + " of " + field.name + " is out of range " + min + ".." + max);
            }
        } else if (!field.signed && value < 0) {
            throw new EncodeException("value " + value + " of " + field.name + " must not be negative");
        }
        // Two's complement: the low bytes of the long are the field's bytes, -2 in one byte is 0xFE.
        for (int i = 0; i < field.length; i++) {
            // Bytes are written from the most significant end, so 0x0102 in two bytes writes 0x01,
            // then 0x02.
            body[offset + i] = (byte) StringUtil.binaryToDecimal8(value >> (8 * (field.length - 1 - i)));
        }
    }

    private static void putString(Field field, Object value, byte[] body, int offset) throws EncodeException {
        // Any value is turned into text, so a number 42 is stored as the characters "42".
        byte[] text = String.valueOf(value).getBytes(StandardCharsets.UTF_8);
        // Measured in UTF-8 bytes, not characters; text of exactly field.length bytes fills the
        // field with no terminating zero.
        if (text.length > field.length) {
            throw new EncodeException("text of " + field.name + " is longer than " + field.length + " bytes");
        }
        System.arraycopy(text, 0, body, offset, text.length);
    }

    private static void putHex(Field field, Object value, byte[] body, int offset) throws EncodeException {
        String hex = String.valueOf(value).trim();
        // After the optional prefix is dropped, digits are paired from the left, so "0x0A0B"
        // writes 0x0A, then 0x0B.
        if (hex.startsWith("0x") || hex.startsWith("0X")) {
            hex = hex.substring(2);
        }
        // A shorter value fills the first bytes and leaves the rest zero; an odd digit count
        // cannot be split into whole bytes and is refused.
        if (hex.length() % 2 != 0 || hex.length() / 2 > field.length) {
            throw new EncodeException("hex value of " + field.name + " does not fit " + field.length + " bytes: " + value);
        }
        for (int i = 0; i < hex.length() / 2; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            // Character.digit gives -1 for a non-hex character. Bytes written before the bad pair
            // stay in body, but the exception ends encode.
            if (high < 0 || low < 0) {
                throw new EncodeException("hex value of " + field.name + " is not hex: " + value);
            }
            body[offset + i] = (byte) ((high << 4) | low);
        }
    }

    /**
     * Accepts numbers, booleans (1/0) and text holding a decimal or 0x-prefixed hex integer. A
     * fraction is an error.
     */
    public static long toLong(Field field, Object value) throws EncodeException {
        try {
            // Checked first, so a Boolean never reaches BigDecimal.
            if (value instanceof Boolean) {
                return ((Boolean) value) ? 1 : 0;
            }
            // Whole-number boxed types convert directly; Double, Float, BigDecimal and anything
            // else go through their text.
            if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
                return ((Number) value).longValue();
            }
            String text = String.valueOf(value).trim();
            if ("true".equalsIgnoreCase(text)) {
                return 1;
            }
            if ("false".equalsIgnoreCase(text)) {
                return 0;
            }
            if (text.startsWith("0x") || text.startsWith("0X")) {
                // "0x1F" gives 31; a value beyond Long.MAX_VALUE fails with NumberFormatException.
                return Long.parseLong(text.substring(2), 16);
            }
            if (text.startsWith("-0x") || text.startsWith("-0X")) {
                // A minus before the prefix negates the hex value, so "-0x10" gives -16.
                return -Long.parseLong(text.substring(3), 16);
            }
            // Exact forms such as "1e3" and "2.0" give 1000 and 2; "2.5" makes longValueExact
            // throw ArithmeticException.
            return new BigDecimal(text).longValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            // Both parse failures and fractions end here; whether the value fits its field is
            // checked later in putNumber.
            throw new EncodeException("value of " + field.name + " is not an integer: " + value);
        }
    }
}
