/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.transport.SwitchableRouterImpl for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.transport;

import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.transport.spi.InitializationException;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/** A router that can be switched on and off as the network comes and goes. */
public class SwitchableRouterImpl implements Router {

    public static class RouterLockAcquisitionException extends Exception {
        public RouterLockAcquisitionException(String msg) {
            super(msg);
        }
    }

    private final UpnpServiceConfiguration configuration;
    private final ProtocolFactory protocolFactory;
    private final ReentrantReadWriteLock routerLock = new ReentrantReadWriteLock(true);
    protected final Lock readLock = routerLock.readLock();
    protected final Lock writeLock = routerLock.writeLock();
    private volatile boolean enabled;

    public SwitchableRouterImpl(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory) {
        this.configuration = configuration;
        this.protocolFactory = protocolFactory;
    }

    public UpnpServiceConfiguration getConfiguration() { return configuration; }
    public ProtocolFactory getProtocolFactory() { return protocolFactory; }
    public boolean isEnabled() { return enabled; }

    /** Turns the router on; false when it already was. */
    public boolean enable() throws RouterLockAcquisitionException {
        if (lock(writeLock) < 0) {
            return false;
        }
        try {
            if (enabled) {
                return false;
            }
            // Only the flag is set here, while Cling starts its network transports at this point
            // and sends a start failure to handleStartFailure.
            enabled = true;
            return true;
        } catch (InitializationException e) {
            handleStartFailure(e);
            return false;
        } finally {
            unlock(writeLock);
        }
    }

    /** Turns the router off; false when it already was. */
    public boolean disable() throws RouterLockAcquisitionException {
        if (lock(writeLock) < 0) {
            return false;
        }
        try {
            if (!enabled) {
                return false;
            }
            enabled = false;
            return true;
        } finally {
            unlock(writeLock);
        }
    }

    public void shutdown() {
        // Only the flag is cleared here, while Cling also shuts the running transports down.
        enabled = false;
    }

    public void handleStartFailure(InitializationException ex) {
        enabled = false;
    }

    protected int getLockTimeoutMillis() {
        return 6000;
    }

    /** Takes the lock (again, if this thread holds it); 1 when taken. */
    protected int lock(Lock lock) throws RouterLockAcquisitionException {
        try {
            if (lock.tryLock(getLockTimeoutMillis(), TimeUnit.MILLISECONDS)) {
                return 1;
            }
            throw new RouterLockAcquisitionException("router lock not taken in " + getLockTimeoutMillis() + " ms");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RouterLockAcquisitionException("interrupted while taking the router lock");
        }
    }

    protected void unlock(Lock lock) {
        lock.unlock();
    }
}
