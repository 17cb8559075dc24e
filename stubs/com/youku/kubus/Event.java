/*
 * Stand-in for Youku's kubus event bus (maker's library, not served): an event.
 */
package com.youku.kubus;

public class Event {
    public String type;
    public Object data;
}
