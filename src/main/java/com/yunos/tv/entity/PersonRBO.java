package com.yunos.tv.entity;

import java.io.Serializable;

/**
 * A person shown with a programme (actor, director, teacher) and the programme it links to.
 */
public class PersonRBO implements Serializable {
    public String personId;
    public String name;
    public String picUrl;
    public String role;
    public String programId;
}
