// Stub: the maker's app-launch timing record (not served); the app's start code fills in the
// phases (uptime milliseconds, 0 while unknown).
package com.youku.ott.perf;

public class AppLaunchStatics extends LaunchStatics {
    public static AppLaunchStatics stInstance = new AppLaunchStatics();

    public long processCreate;
    public long appAttachBegin;
    public long appAttachEnd;
    public long multidexBegin;
    public long multidexEnd;
    public long appOnCreateBegin;
    public long appOnCreateEnd;
    public long initBegin;
    public long initEnd;
    public long appEntryBegin;
    public long appEntryEnd;
}
