/*
 * Serializable holder of a rating text and review texts; the list starts empty rather than null,
 * so callers can add or iterate without a null check.
 */
package com.yunos.tv.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Short reviews of a programme from the film-review site, with its rating.
 */
public class DoubanComments implements Serializable {
    public String score;
    public List<String> comments = new ArrayList<String>();
}
