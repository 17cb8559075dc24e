/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.UpnpServiceImpl for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.controlpoint.SubscriptionCallback;
import org.teleal.cling.model.message.header.UpnpHeader;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryImpl;
import org.teleal.cling.standin.RendererStandin;
import org.teleal.cling.transport.Router;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The UPnP stack: a registry, a control point that runs callbacks on a thread pool, and a router.
 * A search finds the TV renderer stand-in when the setting names its host (RendererStandin).
 */
public class UpnpServiceImpl implements UpnpService {
    private final UpnpServiceConfiguration configuration;
    private final RegistryImpl registry = new RegistryImpl();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final ProtocolFactory protocolFactory;
    private final Router router;

    private final ControlPoint controlPoint = new ControlPoint() {
        public Registry getRegistry() {
            return registry;
        }

        public void execute(ActionCallback callback) {
            callback.setControlPoint(this);
            executor.execute(callback);
        }

        public void execute(SubscriptionCallback callback) {
            callback.setControlPoint(this);
            executor.execute(callback);
        }

        public void search() {
            search(null);
        }

        // The search type is ignored and no multicast search goes out; only the renderer named by
        // the setting is added to the registry. Cling instead sends an SSDP search for that type
        // on the network.
        public void search(UpnpHeader searchType) {
            executor.execute(new Runnable() {
                public void run() {
                    RendererStandin tv = RendererStandin.fromSetting(registry);
                    if (tv != null) {
                        registry.addDevice(tv.getDevice());
                    }
                }
            });
        }
    };

    public UpnpServiceImpl(UpnpServiceConfiguration configuration) {
        this.configuration = configuration;
        this.protocolFactory = new ProtocolFactory() {
            public UpnpService getUpnpService() {
                return UpnpServiceImpl.this;
            }
        };
        this.router = createRouter(protocolFactory);
    }

    protected Router createRouter(ProtocolFactory protocolFactory) {
        return new org.teleal.cling.transport.SwitchableRouterImpl(configuration, protocolFactory);
    }

    public UpnpServiceConfiguration getConfiguration() { return configuration; }
    public ProtocolFactory getProtocolFactory() { return protocolFactory; }
    public Registry getRegistry() { return registry; }
    public ControlPoint getControlPoint() { return controlPoint; }
    public Router getRouter() { return router; }

    public void shutdown() {
        registry.shutdown();
        router.shutdown();
        executor.shutdownNow();
    }
}
