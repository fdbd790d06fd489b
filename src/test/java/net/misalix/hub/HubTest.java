/*
 * Tests Hub delivery by channel. Recorder logs each message as "channel:msg", so the lists show
 * which listener got what, and on which channel.
 */
package net.misalix.hub;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HubTest {

    static class Recorder implements Hub.Listener<String> {
        final List<String> got = new ArrayList<String>();

        @Override
        public boolean receiveMessage(int channel, String msg) {
            got.add(channel + ":" + msg);
            return true;
        }
    }

    @Test
    public void deliversOnlyOnSubscribedChannelsToEverySubscriber() {
        Hub hub = new Hub();
        Recorder a = new Recorder();
        Recorder b = new Recorder();
        hub.subscribe(a, 8, 9);
        hub.subscribe(b, 8, 150);
        hub.subscribe(a, 8);

        hub.sendMessage("pause", 8);
        hub.sendMessage("resume", 9);
        // A null message is still delivered and logs as "null".
        hub.sendMessage(null, 150);
        // Channel 2 has no subscriber, so the message reaches no one.
        hub.sendMessage("nobody", 2);

        // a handled 8 first (returned true) and b still got it; a's second subscribe adds nothing
        assertEquals("[8:pause, 9:resume]", a.got.toString());
        assertEquals("[8:pause, 150:null]", b.got.toString());
    }

    @Test
    public void listenerMaySendAndSubscribeWhileReceiving() {
        final Hub hub = new Hub();
        final Recorder late = new Recorder();
        Recorder hp = new Recorder();
        hub.subscribe(hp, 2);
        hub.subscribe(new Hub.Listener<String>() {
            @Override
            public boolean receiveMessage(int channel, String msg) {
                // While "hit" is being delivered, this listener subscribes another listener and
                // sends a second message.
                hub.subscribe(late, 60);
                hub.sendMessage("0.6", 2);
                return true;
            }
        }, 60);

        hub.sendMessage("hit", 60);

        // hp gets the message sent from inside the listener, and late also receives "hit", the
        // message being delivered when it subscribed.
        assertEquals("[2:0.6]", hp.got.toString());
        assertEquals("[60:hit]", late.got.toString());
    }
}
