package com.yunos.tv.entity;

import java.io.Serializable;

/**
 * A person attached to a programme record (kept when the record travels in a Parcel).
 */
public class PersonalInfo implements Serializable {
    public String personId;
    public String name;
}
