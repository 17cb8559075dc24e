/*
 * Keeps INodeParser objects keyed by node level and node type, so a parser can be found for a node
 * of a given level and type. Each instance holds its own map, and getParser falls back to the
 * lazily created general factory when the instance has no entry. All three public operations
 * reject a level refused by ENode.isValidLevel or an empty type, logging a warning. Unlike the
 * item and component factories, registering again under the same key replaces the earlier parser.
 */
package com.youku.raptor.framework.model.factory;

import android.text.TextUtils;

import com.youku.raptor.foundation.utils.Log;
import com.youku.raptor.framework.model.entity.ENode;
import com.youku.raptor.framework.model.interfaces.INodeParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理业务所有的INodeParser的创建和销毁
 */
public class NodeParserFactory {

    private static final String TAG = "NodeParserFactory";

    protected static NodeParserFactory sGeneralFactory;

    /**
     * 每一种数据类型需要一个INodeParser来解析数据Node树，mNodeParsers的key值由(nodeLevel + '@' + nodeType)组成
     * 详见{@link #getKey(int, String)}
     */
    private Map<String, INodeParser> mNodeParsers = new HashMap<>();

    public NodeParserFactory() {}

    /**
     * Adds the other factory's entries to this factory's map. A null argument leaves it empty.
     */
    public NodeParserFactory(NodeParserFactory other) {
        if (other != null) {
            this.mNodeParsers.putAll(other.mNodeParsers);
        }
    }

    /**
     * Created under a class lock on the first call. Later calls return the same instance without
     * locking.
     */
    public static NodeParserFactory getGeneralFactory() {
        if (sGeneralFactory == null) {
            synchronized (NodeParserFactory.class) {
                if (sGeneralFactory == null) {
                    sGeneralFactory = new NodeParserFactory();
                }
            }
        }
        return sGeneralFactory;
    }

    /**
     * 注册数据Node树解析器，用来解析数据Node树，执行协议字段的数据解析任务
     * @param nodeLevel 数据Node的层级
     * @param nodeType List类型或Item类型
     * @param nodeParser 解析器对象对象，其功能由开发人员实现
     */
    public void registerParser(int nodeLevel, String nodeType, INodeParser nodeParser) {
        if (!ENode.isValidLevel(nodeLevel) || TextUtils.isEmpty(nodeType) || nodeParser == null) {
            Log.w(TAG, "registerParser, params invalid, nodeLevel: "
                    + nodeLevel + ", nodeType: " + nodeType + ", nodeParser: " + nodeParser);
            return;
        }
        String key = getKey(nodeLevel, nodeType);
        // HashMap.put replaces any parser already stored under this key.
        mNodeParsers.put(key, nodeParser);
    }

    public void unregisterParser(int nodeLevel, String nodeType) {
        if (!ENode.isValidLevel(nodeLevel) || TextUtils.isEmpty(nodeType)) {
            Log.w(TAG, "removeParser, params invalid, nodeLevel: "
                    + nodeLevel + ", nodeType: " + nodeType);
            return;
        }
        // Removes only from this instance. The general factory may still answer getParser for the
        // same key.
        mNodeParsers.remove(getKey(nodeLevel, nodeType));
    }

    public INodeParser getParser(int nodeLevel, String nodeType) {
        if (!ENode.isValidLevel(nodeLevel) || TextUtils.isEmpty(nodeType)) {
            Log.w(TAG, "getParser, params invalid, nodeLevel: "
                    + nodeLevel + ", nodeType: " + nodeType);
            return null;
        }
        String key = getKey(nodeLevel, nodeType);
        // Level 1 with type "list" gives the key "1@list". The general factory is tried only if
        // this map has no entry for it.
        INodeParser nodeParser = mNodeParsers.get(key);
        if (nodeParser == null) {
            nodeParser = getGeneralFactory().mNodeParsers.get(key);
        }
        if (nodeParser != null) {
            return nodeParser;
        }
        Log.w(TAG, "Fail to getParser with key: " + key);
        return null;
    }

    /**
     * Clears only this instance's parsers. The general factory's parsers still serve as the
     * fallback.
     */
    public void release() {
        mNodeParsers.clear();
    }

    private String getKey(int nodeLevel, String nodeType) {
        // Level 2 with type "0" gives "2@0". The same type at another level gets a separate key.
        return nodeLevel + "@" + nodeType;
    }

}
