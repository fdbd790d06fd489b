package net.misalix.hub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Message hub: a message sent on a channel reaches every listener subscribed to that channel, in
 * the order they subscribed. Other listeners never see it.
 */
public class Hub {

    public interface Listener<T> {
        /**
         * @return whether the listener handled the message
         */
        boolean receiveMessage(int channel, T msg);
    }

    private final Map<Integer, List<Listener<?>>> channels = new HashMap<Integer, List<Listener<?>>>();

    public void subscribe(Listener<?> listener, int... ids) {
        for (int id : ids) {
            List<Listener<?>> list = channels.get(id);
            if (list == null) {
                list = new ArrayList<Listener<?>>();
                channels.put(id, list);
            }
            if (!list.contains(listener)) list.add(listener);
        }
    }

    @SuppressWarnings("unchecked")
    public void sendMessage(Object msg, int channel) {
        List<Listener<?>> list = channels.get(channel);
        if (list == null) return;
        // by index: a listener may subscribe or send again while the message is delivered
        for (int i = 0; i < list.size(); i++) {
            ((Listener<Object>) list.get(i)).receiveMessage(channel, msg);
        }
    }
}
