/*
 * Checks MessageDeserializer.deserialize, which fills PushMessage's fields from a MessagePack map
 * by key. The first test packs a seven-entry map by hand, with an unknown key and a nested map,
 * and checks every known field. The second passes a byte that is not valid MessagePack and expects
 * null rather than an exception.
 */
package com.zallarix.pushservice.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zallarix.pushservice.sdk.shared.data.PushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MessageDeserializerTest {
    @Test
    public void mapBecomesTheMessageWithItsRawPayloadBytes() throws Exception {
        // 0xff and 0x80 cannot start a UTF-8 character, so getting the same bytes back shows the
        // payload is kept raw, not turned into text.
        byte[] payload = {(byte) 0xff, 0, (byte) 0x80, 'x'};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Packer packer = new MessagePack().createPacker(out);
        // The count 7 must equal the number of key and value pairs written below, nested map
        // included.
        packer.writeMapBegin(7);
        packer.write("packageName").write("com.telvelor.m3a5");
        packer.write("style").write(2);
        packer.write("isGroup").write(true);
        packer.write("date").write(1700000000123L);
        packer.write("payload").write(payload);
        // The unknown key sits before the nested map, so skipping it must not throw off the keys
        // after it.
        packer.write("unknownField").write("skipped");
        // The nested two-entry map fills commonContentMessage.
        packer.write("commonContentMessage").writeMapBegin(2).write("notificationTitle").write("Hi").write("silent").write(true)
                .writeMapEnd();
        packer.writeMapEnd();

        PushMessage message = MessageDeserializer.deserialize(out.toByteArray(), PushMessage.class);
        assertEquals("com.telvelor.m3a5", message.packageName);
        assertEquals(2, message.style);
        assertTrue(message.isGroup);
        assertEquals(1700000000123L, message.date);
        assertArrayEquals(payload, message.payload);
        assertEquals("Hi", message.commonContentMessage.notificationTitle);
        assertTrue(message.commonContentMessage.silent);
    }

    @Test
    public void bytesThatAreNotMessagePackGiveNull() {
        // 0xc1 is the one byte value MessagePack never uses.
        assertNull(MessageDeserializer.deserialize(new byte[]{(byte) 0xc1}, PushMessage.class));
    }
}
