package com.galtato.library.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GcmMessageTest {

    @Test
    public void readsAPushPayload() {
        Bundle push = new Bundle();
        // Every value arrives as a string, and GcmMessage parses the numbers itself.
        push.putString("c", "8000");
        push.putString("i", "m1");
        push.putString("t", "Title");
        push.putString("d", "http://example.org");
        push.putString("p", "0.5");
        push.putString("o", "2");
        push.putString("s", "2.7");
        // aps is a JSON string whose alert, badge and sound fill their own fields. Here sound is
        // absent and stays null.
        push.putString("aps", "{\"alert\":\"Hi\",\"badge\":3}");
        GcmMessage message = new GcmMessage(push);
        assertEquals(8000, message.code);
        assertEquals("m1", message.msgId);
        assertEquals("Title", message.title);
        // There is no "m" key, so msg stays null.
        assertNull(message.msg);
        assertEquals("http://example.org", message.data);
        assertEquals(0.5f, message.portion, 0);
        assertEquals(2, message.orientation);
        // "2.7" becomes 2, so the fraction is cut off, not rounded.
        assertEquals(2, message.speed);
        assertEquals("Hi", message.alert);
        assertEquals(3, message.badge);
        assertNull(message.sound);
    }

    @Test
    public void missingSlideValuesAndABadCodeGiveTheDefaults() {
        Bundle push = new Bundle();
        // An unparsable code gives 0. Empty or missing slide values give -1. Invalid aps JSON
        // leaves alert null.
        push.putString("c", "eight");
        push.putString("p", "");
        push.putString("aps", "not json");
        GcmMessage message = new GcmMessage(push);
        assertEquals(0, message.code);
        assertEquals(-1f, message.portion, 0);
        assertEquals(-1, message.orientation);
        assertEquals(-1, message.speed);
        assertNull(message.alert);
    }
}
