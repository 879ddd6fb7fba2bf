/*
 * Tests security messaging against the stub server that Host installs: a send without the server
 * gives no reply, a send with it is delivered once bound, and each reply goes only to the callback
 * of its own send.
 */
package com.prinodor.qm.securitylibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elvano.host.Host;
import com.prinodor.qm.security_messenger_core.SecurityServiceHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    private final List<ReadData> replies = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The connection is process-wide, so one test covers the send without and then with the server. */
    @Test
    public void replyOfTheServerReachesTheCallback() {
        assertFalse(SecurityServiceHelper.isSecurityServicePackageInstalled(activity));
        assertNull(SecurityServiceHelper.createIntentToBindService(activity));
        Security.SendSecurityMessage(activity, replies::add, 1, 5, new byte[]{1});
        // Idling the main looper delivers anything that was queued, so an empty list afterwards
        // shows that nothing came back.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("nothing is sent without the server", replies.isEmpty());

        Host.installSecurityServer(RuntimeEnvironment.getApplication());
        Security.SendSecurityMessage(activity, replies::add, 1, 5, new byte[]{1});
        // Both the bind and the reply arrive through the main looper, so the reply is seen only
        // after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the first send goes out once bound", 1, replies.size());
        assertEquals(5, replies.get(0).getCmd());

        List<ReadData> other = new ArrayList<>();
        // Sent with a command name instead of a number, and into a separate list, to check that
        // the reply is routed to this caller.
        Security.SendSecurityMessage(activity, other::add, 7, "getToken", new byte[]{4, 2});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a reply reaches its own caller only", 1, replies.size());
        assertEquals(1, other.size());
        assertEquals(7, other.get(0).getContextId());
        // The stub server echoes contextId, cmd, name and body, and the named send's cmd reads
        // back as -1.
        assertEquals(-1, other.get(0).getCmd());
        // The body comes back byte for byte.
        assertArrayEquals(new byte[]{4, 2}, other.get(0).getBody());
    }
}
