/*
 * Carries input-method settings from an EditorInfo to a peer that applies them to an EditText.
 * retrieveAttributes copies the editor's input type, options, action id, action label, hint and
 * current text into the fields. param_encode sends them as three ints then three strings, and
 * param_decode reads them back in that order before assignAttributesToEditText applies them. The
 * same six fields also travel through a Parcel, in a fixed order shared by writeToParcel and
 * readFromParcel.
 */
package com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.nio.ByteBuffer;

/**
 * 开始输入，配置输入法
 */
public class IdcRawPacket_Ime_StartInput extends BaseIdcPacket implements Parcelable {
    /**********************************************************************************************/

    private int mInputType;

    private int mOptions;

    private int mActionId;

    private String mActionLabel;

    private String mHintText;

    private String mExistedText;

    /**********************************************************************************************/

    public IdcRawPacket_Ime_StartInput() {
        super(10600);
    }

    @Override public void param_preEncode() {
    }

    /**
     * The three ints take 12 bytes, and the strings add their encoded sizes. No preEncode step is
     * needed, since nothing is derived.
     */
    @Override public int param_length() {
        return 12 /*4byte(sizeof(int)) + 4byte + 4byte*/
                + PacketUtil.getStringEncodeSize(mActionLabel) + PacketUtil.getStringEncodeSize(mHintText)
                + PacketUtil.getStringEncodeSize(mExistedText);
    }

    @Override public void param_encode(ByteBuffer buf) {
        buf.putInt(mInputType);
        buf.putInt(mOptions);
        buf.putInt(mActionId);
        PacketUtil.encodeStringToByteBuffer(mActionLabel, buf);
        PacketUtil.encodeStringToByteBuffer(mHintText, buf);
        PacketUtil.encodeStringToByteBuffer(mExistedText, buf);
    }

    /**
     * The order must mirror param_encode exactly, because each field is read by position and not
     * by key.
     */
    @Override public boolean param_decode(ByteBuffer buf) {
        mInputType = buf.getInt();
        mOptions = buf.getInt();
        mActionId = buf.getInt();
        mActionLabel = PacketUtil.decodeStringFromByteBuffer(buf);
        mHintText = PacketUtil.decodeStringFromByteBuffer(buf);
        mExistedText = PacketUtil.decodeStringFromByteBuffer(buf);
        return true;
    }

    @Override public String param_toString() {
        return "inputType=0x" + Integer.toHexString(mInputType) + ", options=0x" + Integer.toHexString(mOptions)
                + ", action id: " + mActionId + ", action lable: " + mActionLabel + ", hint: " + mHintText;
    }

    public void retrieveAttributes(EditorInfo ei, String existedText) {
        mInputType = ei.inputType;
        mOptions = ei.imeOptions;
        mActionId = ei.actionId;
        // Label and hint are copied only when valid. Otherwise the previous field value stays,
        // which is null on a new instance.
        if (StrUtil.isValidCharSequence(ei.actionLabel)) {
            mActionLabel = ei.actionLabel.toString();
        }
        if (StrUtil.isValidCharSequence(ei.hintText)) {
            mHintText = ei.hintText.toString();
        }
        mExistedText = existedText;
    }

    public void assignAttributesToEditText(EditText et) {
        assignAttributesToEditText(et.getContext(), et);
    }

    public void assignAttributesToEditText(Context ctx, EditText et) {
        et.setInputType(mInputType);
        et.setImeOptions(mOptions);
        et.setHint(mHintText);
        // The action id is applied only together with a valid label, since setImeActionLabel takes
        // both.
        if (StrUtil.isValidStr(mActionLabel)) {
            et.setImeActionLabel(mActionLabel, mActionId);
        }
        et.setText(mExistedText);
    }

    /**********************************************************************************************/

    private IdcRawPacket_Ime_StartInput(Parcel in) {
        readFromParcel(in);
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match readFromParcel, which reads the values back by position.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mInputType);
        dest.writeInt(mOptions);
        dest.writeInt(mActionId);
        dest.writeString(mActionLabel);
        dest.writeString(mHintText);
        dest.writeString(mExistedText);
    }

    private void readFromParcel(Parcel in) {
        mInputType = in.readInt();
        mOptions = in.readInt();
        mActionId = in.readInt();
        mActionLabel = in.readString();
        mHintText = in.readString();
        mExistedText = in.readString();
    }

    /**
     * Android builds instances from a Parcel through this static CREATOR, which routes to the
     * private Parcel constructor.
     */
    public static final Parcelable.Creator<IdcRawPacket_Ime_StartInput> CREATOR = new Parcelable.Creator<IdcRawPacket_Ime_StartInput>() {
        @Override
        public IdcRawPacket_Ime_StartInput createFromParcel(Parcel in) {
            return new IdcRawPacket_Ime_StartInput(in);
        }

        @Override
        public IdcRawPacket_Ime_StartInput[] newArray(int size) {
            return new IdcRawPacket_Ime_StartInput[size];
        }
    };
}
