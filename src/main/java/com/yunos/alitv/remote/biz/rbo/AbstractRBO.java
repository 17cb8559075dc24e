/*
 * Base class for response business objects. It makes them serializable and gives them a
 * reflection-built toString in short-prefix style, listing each declared field as name=value.
 */
package com.yunos.alitv.remote.biz.rbo;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Response Business Object 抽象类
 *
 */
public abstract class AbstractRBO implements Serializable {
    /** serialVersionUID */    
	private static final long serialVersionUID = 1609135391216744492L;

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.SHORT_PREFIX_STYLE);
	}

}
