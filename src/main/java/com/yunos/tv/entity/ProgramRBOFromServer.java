/*
 * Holds the detail answer as the server sends it and turns it into a ProgramRBO by copying five
 * references. videoGroup starts as an empty list, so it is null only if something sets it so.
 */
package com.yunos.tv.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A programme's detail as the server sends it: the show facts, the price, the page settings, the
 * video groups and the teachers (for courses).
 */
public class ProgramRBOFromServer implements Serializable {
    public ShowFullRBO show;
    public Charge charge;
    public DetailParasRBO paras;
    public ArrayList<VideoGroup> videoGroup = new ArrayList<VideoGroup>();
    public List<PersonRBO> teachers;

    /** A ProgramRBO sharing this record's server fields. */
    public ProgramRBO toProgramRBO() {
        ProgramRBO r = new ProgramRBO();
        r.show = show;
        r.charge = charge;
        r.paras = paras;
        // The list is shared, not copied, so changes made through either object show in both.
        r.videoGroup = videoGroup;
        r.teachers = teachers;
        return r;
    }
}
