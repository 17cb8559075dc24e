/*
 * Generic serializable wrapper for a service answer: a success flag, a code and a message
 * alongside a payload of type T.
 */
package com.yunos.tv.dao.mtop.common;

import java.io.Serializable;

/**
 * The common envelope of the video service's mtop answers: a status and the payload.
 */
public class YoukuMtopCommonResult<T> implements Serializable {
    public boolean success;
    public String code;
    public String msg;
    public T data;
}
