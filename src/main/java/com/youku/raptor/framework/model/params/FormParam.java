package com.youku.raptor.framework.model.params;

/**
 * Display settings shared by the forms (pages) of one raptor context.
 */
public class FormParam {
}
