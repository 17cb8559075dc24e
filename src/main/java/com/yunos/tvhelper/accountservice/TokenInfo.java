/*
 * Parcelable carrier for a login id, a kp and an access token, passed from the service to clients
 * through IAccountService and IRemoteServiceCallback. writeToParcel and readFromParcel must keep
 * the same field order, and CREATOR rebuilds instances on the receiving side.
 */
package com.yunos.tvhelper.accountservice;

import android.os.Parcel;
import android.os.Parcelable;

public class TokenInfo implements Parcelable {
    
    public String mLoginId;
    
    public String mKP;
    
    public String mAccessToken;
    
    public TokenInfo() { 
    }
    
    public TokenInfo(Parcel source) {
        readFromParcel(source);
    }
    
    public TokenInfo(String loginId, String kp, String accessToken) {
        this.mLoginId = loginId;
        this.mKP = kp;
        this.mAccessToken = accessToken;
    }
    
    @Override
    public String toString() {
        return super.toString() + ", mLoginId=" + mLoginId
            + ", mAppKey=" + ", mKP=" + mKP
            + ", mAccessToken=" + mAccessToken
            ;
    }
    
    /**
     * Requires kp and the access token to be non-null and non-empty; loginId is not checked. So
     * ("", "k", "t") is available, but ("id", "", "t") is not.
     */
    public boolean isAvailable() {
        return this.mKP != null && this.mKP.length() != 0
                && this.mAccessToken != null && this.mAccessToken.length() != 0;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Reads in the order writeToParcel writes: loginId, kp, access token. Changing the order on
     * one side only swaps fields on the other.
     */
    public void readFromParcel(Parcel source) {
        this.mLoginId = source.readString();
        this.mKP = source.readString();
        this.mAccessToken = source.readString();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mLoginId);
        dest.writeString(this.mKP);
        dest.writeString(this.mAccessToken);
    }
    
    /**
     * Used by Proxy.loadToken to unparcel replies; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<TokenInfo> CREATOR
        = new Parcelable.Creator<TokenInfo>() {
        
        @Override
        public TokenInfo createFromParcel(Parcel source) {
            return new TokenInfo(source);
        }

        @Override
        public TokenInfo[] newArray(int size) {
            return new TokenInfo[size];
        }
        
    };

}
