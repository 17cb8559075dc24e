/*
 * Builds a CommonCmd action invocation on a given service, filling in the InstanceID and
 * CommandData inputs at construction. Success only writes a fine-level log entry, and the class is
 * abstract, so subclasses supply the rest of the handling. The nested constants name command types
 * and keys for composing CommandData.
 */
package org.teleal.cling.support.avtransport.callback;

import java.util.logging.Logger;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Perform a CommonCmd action.
 */
public abstract class CommonCmd extends ActionCallback {
    private static Logger log = Logger.getLogger(Seek.class.getName());

    /**
     * Keys and command types used in the CommandData of a CommonCmd action.
     */
    public static class CommonCmdParameter {

        public static final String Command_Type = "Command_Type";
        public static final String Preload_URL = "Preload_URL";
        public static final String Preload_MetaData = "Preload_MetaData";
        public static final String Preload_MIME = "Preload_MIME";
        public static final String Type_Preload = "Preload";
        public static final String Zoom_Scale = "Zoom_Scale";
        public static final String Zoom_Scale_PosX = "Zoom_Scale_PosX";
        public static final String Zoom_Scale_PosY = "Zoom_Scale_PosY";
        public static final String Type_Zoom = "Zoom";
    }

    public CommonCmd(Service service, String commandData) {
        // Defaults the instance to 0.
        this(new UnsignedIntegerFourBytes(0L), service, commandData);
    }

    public CommonCmd(UnsignedIntegerFourBytes instanceId, Service service, String commandData) {
        // The invocation is bound to the service's action named exactly "CommonCmd".
        super(new ActionInvocation(service.getAction("CommonCmd")));
        getActionInvocation().setInput("InstanceID", instanceId);
        getActionInvocation().setInput("CommandData", commandData);
    }

    @Override
    public void success(ActionInvocation invocation) {
        log.fine("Execution successful");
    }
}
