/*
 * Serializable holder of one cast or crew person's id, name, picture address and role text.
 */
package com.yunos.tv.entity;

import java.io.Serializable;

/**
 * A person in a programme's cast or crew.
 */
public class EActor implements Serializable {
    public String personId;
    public String name;
    public String picUrl;
    public String role;
}
