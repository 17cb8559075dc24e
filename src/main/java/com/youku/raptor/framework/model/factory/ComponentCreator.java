/*
 * Base for per-type component makers: isValid screens a node's data, and createComponent, which
 * each subclass supplies, builds a component for a raptor context.
 */
package com.youku.raptor.framework.model.factory;

import com.youku.raptor.framework.RaptorContext;
import com.youku.raptor.framework.model.Component;
import com.youku.raptor.framework.model.entity.ENode;

/**
 * Makes the component of one type (registered in ComponentFactory).
 */
public abstract class ComponentCreator {

    public boolean isValid(ENode componentData) {
        return componentData != null && componentData.isComponentNode() && componentData.isValid();
    }

    public abstract Component createComponent(RaptorContext raptorContext);
}
