/*
 * Reads MessagePack bytes into an object of a given class by reflection. deserialize reads one
 * Value and passes it to convertValue, which picks a conversion from the value's kind and the
 * target class. Maps become new instances through toObject, which sets the public fields named by
 * the map keys. Arrays become typed Java arrays through toArray, each element converted
 * recursively. Errors are printed, not thrown: a failed read or instantiation yields null, and a
 * failing field is skipped, leaving its default.
 */
package com.zallarix.pushservice.sdk.util;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Map;

import com.zallarix.pushservice.sdk.log.PushLog;

import org.msgpack.MessagePack;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.MapValue;
import org.msgpack.type.Value;

public class MessageDeserializer {

    public static <T> T deserialize(byte[] data, Class<T> cls) {
        MessagePack messagePack = new MessagePack();
        Value value;
        try {
            value = messagePack.read(data);
            // The cast is unchecked, so a top-level value that is not a map of cls fails only
            // where the caller assigns the result.
            return (T) convertValue(value, cls);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Object toArray(ArrayValue arrayValue, Class clz) {
        Value[] values = arrayValue.getElementArray();
        // clz is the component type taken from the field's array class; each converted element is
        // stored with Array.set.
        Object objects = Array.newInstance(clz, arrayValue.size());
        for (int i = 0; i < values.length; ++i) {
            Array.set(objects, i, convertValue(values[i], clz));
        }
        return objects;
    }

    private static <T> T toObject(MapValue mapValue, Class<T> clz) {
        try {
            // Needs an accessible no-argument constructor; PushMessage and CommonContentMessage
            // have only the default one.
            T object = clz.newInstance();

            for (Map.Entry<Value, Value> entry : mapValue.entrySet()) {
                // Keys must be raw values that exactly match a public field name, including
                // inherited ones. An unknown key throws NoSuchFieldException inside the inner try
                // and is skipped.
                String key = entry.getKey().asRawValue().getString();
                Field field;
                try {
                    PushLog.debug("Field key: " + key);
                    field = clz.getField(key);
                    Object value = convertValue(entry.getValue(), field.getType());
                    field.set(object, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for nil and for integers whose target is not byte, int or long, such as a short
     * field. Floats always become Double, which only double or Object fields accept.
     */
    private static Object convertValue(Value value, Class clz) {
        Object object = null;

        if (value.isBooleanValue()) {
            object = value.asBooleanValue().getBoolean();
        } else if (value.isFloatValue()) {
            object = value.asFloatValue().getDouble();
        } else if (value.isIntegerValue()) {
            if (clz.equals(byte.class) || clz.equals(Byte.class)) {
                // Keeps the low 8 bits: 200 becomes (byte) -56.
                object = (byte) (value.asIntegerValue().getInt() & 0xFF);
            } else if (clz.equals(int.class) || clz.equals(Integer.class)) {
                object = value.asIntegerValue().getInt();
            } else if (clz.equals(long.class) || clz.equals(Long.class)) {
                object = value.asIntegerValue().getLong();
            }
        } else if (value.isRawValue()) {
            // A byte[] field (the encrypted payload) takes the raw bytes; any other takes the text.
            object = clz.equals(byte[].class) ? value.asRawValue().getByteArray() : value.asRawValue().getString();
        } else if (value.isMapValue()) {
            // Nested maps recurse with the field's class, for example commonContentMessage inside
            // PushMessage.
            object = toObject(value.asMapValue(), clz);
        } else if (value.isArrayValue()) {
            object = toArray(value.asArrayValue(), clz.getComponentType());
        }

        return object;
    }
}
