/*
 * Plain data with public fields; nothing here checks or fills them.
 */
package com.youku.loginguide;

/**
 * One sign-in entry of the login guide: the sign-in type it starts, its icon, and what its click
 * reports (control name, spm, page name).
 */
public class LoginItem {
    public String aType;
    public int resid;
    public String arg1;
    public String spm;
    public String pageName;
}
