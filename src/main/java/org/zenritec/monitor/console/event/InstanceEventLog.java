/*
 * Listens to every application event and appends Spring Boot application events, context events
 * and web server start events, as class simple name and timestamp, to a list kept for the
 * instance's life. Every occurrence is kept, so an event type that happens twice appears twice.
 */
package org.zenritec.monitor.console.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.boot.context.event.SpringApplicationEvent;
import org.springframework.boot.web.context.WebServerInitializedEvent;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ApplicationContextEvent;

/** The lifecycle events of this application instance, in the order they happened, with their time. */
public class InstanceEventLog implements ApplicationListener<ApplicationEvent> {

    /**
     * Copy-on-write: each append copies the list and readers iterate without locking; nothing is
     * ever removed.
     */
    private final List<InstanceEvent> events = new CopyOnWriteArrayList<>();

    @Override
    public void onApplicationEvent(ApplicationEvent event) {
        if (event instanceof SpringApplicationEvent || event instanceof ApplicationContextEvent
                || event instanceof WebServerInitializedEvent) {
            // The timestamp is the event's creation time in epoch milliseconds.
            events.add(new InstanceEvent(event.getClass().getSimpleName(), event.getTimestamp()));
        }
    }

    public List<InstanceEvent> getEvents() {
        // Returns the live list, not a copy.
        return events;
    }

    public static class InstanceEvent {

        private final String type;
        private final long timestamp;

        public InstanceEvent(String type, long timestamp) {
            this.type = type;
            this.timestamp = timestamp;
        }

        public String getType() {
            return type;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
