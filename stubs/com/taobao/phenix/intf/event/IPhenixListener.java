// Stub: event listener of the maker's image loader (not served); true consumes the event.
package com.taobao.phenix.intf.event;

public interface IPhenixListener<T> {
    boolean onHappen(T event);
}
