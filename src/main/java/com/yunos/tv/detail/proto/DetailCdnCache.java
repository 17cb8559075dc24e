/*
 * Wraps a single string, content, as a Wire protobuf message under field tag 1, with a copy
 * constructor and equality based only on that string.
 */
package com.yunos.tv.detail.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public class DetailCdnCache extends Message {

    @ProtoField(tag = 1, type = Datatype.STRING)
    public String content;

    public DetailCdnCache() {
    }

    public DetailCdnCache(DetailCdnCache dc) {
        super(dc);
        content = dc.content;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof DetailCdnCache)) {
            return false;
        }
        DetailCdnCache vi = (DetailCdnCache) obj;
        // Message's equals helper treats two null contents as equal and a null against a non-null
        // as unequal.
        return equals(content, vi.content);
    }
}
