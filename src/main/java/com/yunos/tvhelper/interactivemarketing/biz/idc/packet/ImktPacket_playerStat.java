/*
 * Receives the player_stat message and turns its data object into program id, sequence id,
 * duration, position and a player-state enum. A missing programId or sequence, or an out-of-range
 * playState, makes decode fail. Encoding sends an empty data object.
 */
package com.yunos.tvhelper.interactivemarketing.biz.idc.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.interactivemarketing.api.ImktPublic;

import org.json.JSONException;
import org.json.JSONObject;

public class ImktPacket_playerStat extends BaseImktPacket
{
    private String tag()
    {
        return LogEx.tag(this);
    }
    ////////////////////////////// DATA MEMBER //////////////////////
    public String mSeqId;
    public String mGlbProgId;
    public int mDuration;
    public int mPos;
    public ImktPublic.ImktPlayerStat mPlayerStat;
    ////////////////////////////// INIT/UNINIT //////////////////////
    public ImktPacket_playerStat()
    {
        super("player_stat");
    }
    ////////////////////////////// OVERRIDE
    @Override
    protected void param_pre_encode(JSONObject jObj) throws JSONException
    {
        super.param_pre_encode(jObj);
    }

    @Override
    protected boolean param_decode(JSONObject jObj) throws JSONException
    {
        // Example: playState -1 maps to ordinal 0 and playState 2 to ordinal 3, so the check
        // accepts values from -1 up to the enum size minus 2.
        int playerStat = jObj.optInt("playState", 0);// default value is 0
        if (!((playerStat + 1 >= 0) && (playerStat + 1 < ImktPublic.ImktPlayerStat.values().length))) {
            // Thrown as JSONException so BaseImktPacket.decode logs it and returns false.
            throw new JSONException("invalid player state: " + playerStat);
        }

        mGlbProgId = jObj.getString("programId"); // must have this
        mSeqId = jObj.getString("sequence"); // must have this
        // Missing duration or position decode as 0.
        mDuration = jObj.optInt("duration");
        mPos = jObj.optInt("position");
        mPlayerStat = ImktPublic.ImktPlayerStat.values()[playerStat + 1]; // enum ordinal is playState + 1
        return true;
    }

    @Override
    protected String param_desc()
    {
        return super.param_desc() + ", prog id: " + mGlbProgId + ", seq id: " + mSeqId
                + ", duration: " + mDuration + ", pos: " + mPos + ", stat: " + mPlayerStat;
    }
}
