/*
 * Checks the dispatcher's handler list for one message key. Handlers run in registration order,
 * duplicates included. Removing one handler drops only its first registration, removing the
 * message drops all of them, and a key with no handlers dispatches to nothing.
 */
package com.taldetra.ar.fancytrip.framework;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageDispatchTest {

    @Test
    public void handlersRunInOrderAndUnregisterRemovesOneOrAll() {
        MessageDispatch<String> d = new MessageDispatch<>();
        final StringBuilder log = new StringBuilder();
        MessageDispatch.IMessageHandler<String> a = (m, p) -> log.append("a").append(p);
        MessageDispatch.IMessageHandler<String> b = (m, p) -> log.append("b").append(p);
        d.registerMsgHandler("m", a);
        d.registerMsgHandler("m", b);
        // The same handler is registered twice, so it is called twice per dispatch.
        d.registerMsgHandler("m", a);
        d.DispathMessage("m", 1);
        assertEquals("a1b1a1", log.toString());

        log.setLength(0);
        // Only the first "a" goes, which leaves "b" and then the second "a", so the log reads
        // b2a2.
        d.unregisterMsgHandler("m", a);
        d.DispathMessage("m", 2);
        assertEquals("b2a2", log.toString());

        log.setLength(0);
        d.unregisterMsg("m");
        d.DispathMessage("m", 3);
        // A key that was never registered must also dispatch without error.
        d.DispathMessage("other", 4);
        assertEquals("", log.toString());
    }
}
