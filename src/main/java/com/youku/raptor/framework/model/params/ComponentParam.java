package com.youku.raptor.framework.model.params;

/**
 * Display settings shared by the components of one raptor context.
 */
public class ComponentParam {
}
