/*
 * Person response with related shows and persons, whose validation step also rewrites height for
 * display.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.ArrayList;

public class MtopTvAssistGetPersonInfoResp implements MtopPublic.IMtopDo {
    public static class RefPerson {
        public String name;

        public String thumbUrl;

        public String personId;

        public String postUrl;

    }

    public static class RefShow {
        public String showVthumbUrl;

        public String programId;

        public String showThumbUrl;

        public String showId;

        public String showName;

    }

    public String height;

    public ArrayList<RefShow> refShows;

    public String personDesc;

    public ArrayList<String> nationalityList;

    public String homeplace;

    public ArrayList<String> occupationList;

    public String name;

    public ArrayList<String> personTypeList;

    public String id;

    public String posterUrl;

    public String birthday;

    public String thumbUrl;

    public ArrayList<RefPerson> refPersons;

    @Override
    public boolean checkValidMtopDo() {
        // A positive integer string becomes the hundreds, then 米, then the remainder: "175" gives
        // 175/100=1 and 175%100=75, so "1米75". Zero or negative values stay as they are; a
        // non-numeric string makes Integer.parseInt throw NumberFormatException out of this
        // method.
        if (this.height != null && this.height.length() > 0) {
            int heightInt = Integer.parseInt(this.height);
            if (heightInt > 0) {
                this.height = String.valueOf(heightInt / 100) + "米" + String.valueOf(heightInt % 100);
            }
        }

        // Once rewritten, height no longer parses, so this method must run only once per response.
        return true;
    }
}
