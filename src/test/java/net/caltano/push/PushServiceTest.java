package net.caltano.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import net.caltano.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class PushServiceTest extends AppTest {

    private long heartBeats() {
        return ShadowLog.getLogsForTag("PushService").stream().filter(l -> l.msg.equals("HEART_BEAT")).count();
    }

    @Test
    public void startedByTheAppItChecksForUpdatesEveryHalfHour() {
        assertEquals(PushService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(PushService.class).create();
        idleFor(5000);
        assertEquals(1, heartBeats());
        waitForRequest("hlzzx/latest/");
        idleFor(30 * 60 * 1000 - 1000);
        assertEquals(1, heartBeats());
        idleFor(1000);
        assertEquals(2, heartBeats());
    }
}
