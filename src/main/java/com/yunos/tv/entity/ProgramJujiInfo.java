package com.yunos.tv.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One episode of a programme as the player lists it.
 */
public class ProgramJujiInfo implements Serializable {
    public String around;
    public String fileName;
    public int value;
    public boolean isAround;
    public String watchPoint;
    public boolean needLogin;
    public ArrayList<ProgramSource> source;
}
