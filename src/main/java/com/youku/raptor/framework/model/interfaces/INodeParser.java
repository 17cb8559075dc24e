package com.youku.raptor.framework.model.interfaces;

import com.youku.raptor.framework.model.entity.ENode;

/**
 * Parses the data of one node type (registered per level and type in NodeParserFactory).
 */
public interface INodeParser {
    /** Fills the node's parsed data; returns the node, or null when it cannot be used. */
    ENode parseNode(ENode node);
}
