/*
 * Maps component type strings to ComponentCreator objects and uses them to build and validate
 * Component instances from ENode data. Each instance keeps its own creator map. Every lookup
 * checks that map first and falls back to the lazily created general factory from
 * getGeneralFactory, so the general factory serves as a shared default registry. The copy
 * constructor starts a new factory with another factory's entries. Registering a type that is
 * already present keeps the earlier creator.
 */
package com.youku.raptor.framework.model.factory;

import android.text.TextUtils;

import com.youku.cloudview.utils.ArrayMap;
import com.youku.raptor.foundation.utils.Log;
import com.youku.raptor.framework.RaptorContext;
import com.youku.raptor.framework.model.Component;
import com.youku.raptor.framework.model.entity.ENode;

/**
 * Component工厂类，用来创建和管理业务里面的所有Component
 */
public class ComponentFactory {

    private static final String TAG = "ComponentFactory";

    /**
     * Shared fallback registry. It is created on the first getGeneralFactory call and is consulted
     * by every instance's lookups.
     */
    protected static ComponentFactory sGeneralFactory;
    private ArrayMap<String, ComponentCreator> mComponentCreators = new ArrayMap<>();

    public ComponentFactory() {}

    /**
     * Adds the given factory's entries to this factory's own map. A null argument leaves the
     * factory empty.
     */
    public ComponentFactory(ComponentFactory paramComponentFactory) {
        if (paramComponentFactory != null) {
            mComponentCreators.putAll(paramComponentFactory.mComponentCreators);
        }
    }

    /**
     * Creates the instance under a class lock on first use. The outer null check skips locking
     * once the instance exists.
     */
    public static ComponentFactory getGeneralFactory() {
        if (sGeneralFactory == null) {
            synchronized (ComponentFactory.class) {
                if (sGeneralFactory == null) {
                    sGeneralFactory = new ComponentFactory();
                }
            }
        }
        return sGeneralFactory;
    }

    /**
     * Returns null when the context or node is null, when the node is not a component node, or
     * when neither this factory nor the general one has a creator for the node type.
     */
    public Component createComponent(RaptorContext context, ENode componentNode) {
        if (context != null && componentNode != null && componentNode.isComponentNode()) {
            ComponentCreator componentCreator = getComponentCreator(componentNode.type);
            if (componentCreator != null) {
                return componentCreator.createComponent(context);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Only a registered type can be valid. The final decision is delegated to the creator's
     * isValid.
     */
    public boolean isComponentDataValid(ENode componentData) {
        if (componentData != null && componentData.isComponentNode()) {
            ComponentCreator componentCreator = getComponentCreator(componentData.type);
            if (componentCreator != null) {
                return componentCreator.isValid(componentData);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * First registration wins, so a second call for the same type is ignored. To replace a
     * creator, call unregisterComponent first. An empty type or a null creator is silently
     * ignored.
     */
    public void registerComponent(String type, ComponentCreator creator) {
        if (TextUtils.isEmpty(type) || creator == null) {
            return;
        }
        if (!mComponentCreators.containsKey(type)) {
            mComponentCreators.put(type, creator);
        }
    }

    public void unregisterComponent(String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        if (mComponentCreators.containsKey(type)) {
            mComponentCreators.remove(type);
        }
    }

    /**
     * Clears only this instance's creators. Called on the general factory, it removes the shared
     * fallback seen by every instance.
     */
    public void release() {
        mComponentCreators.clear();
    }

    /**
     * For example, if this factory has no creator for "x" but the general factory does, the
     * general one's creator is returned. A miss in both logs a warning and yields null.
     */
    private ComponentCreator getComponentCreator(String type) {
        ComponentCreator creator = mComponentCreators.get(type);
        if (creator == null) {
            creator = getGeneralFactory().mComponentCreators.get(type);
        }
        if (creator != null) {
            return creator;
        }
        Log.w(TAG, "Fail to getComponentCreator with type: " + type);
        return null;
    }

}
