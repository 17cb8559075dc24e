/*
 * Plain serializable holder of one match's team names, goal counts and time text, with no
 * behaviour of its own.
 */
package com.yunos.tv.entity;

import java.io.Serializable;

/**
 * The match a sports programme shows: the teams and the score.
 */
public class CompetitionInfo implements Serializable {
    public String homeTeamName;
    public String guestTeamName;
    public int homeTeamGoal;
    public int guestTeamGoal;
    public String matchTime;
}
