/*
 * Holds a parsed update-check response and decides whether it can be accepted. checkValid inspects
 * the fields only when the response offers a newer version or marks the current one as needUpdate
 * or mustUpdate. In that case it requires intro, sha1, sign and url, a version above the installed
 * one, and a matching signature. verifyResult recomputes an MD5 over url, ver and sha1 and
 * compares it with the RSA-decrypted sign.
 */
package com.yunos.tvhelper.utils.update;

import com.yunos.lego.LegoApp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.utils.cipher.CipherUtils;
import com.yunos.tvhelper.utils.http.OkHttpDef;
import com.yunos.tvhelper.utils.securityguard.SecurityGuard;

import java.security.GeneralSecurityException;

public class CheckUpdateRespDo implements OkHttpDef.IOkHttpDo {
    public String url;
    public String sign;
    public String sha1;
    public int ver;
    public String curVerStatus;
    public String intro;

    private static final String NEED_UPDATE = "needUpdate";
    private static final String MUST_UPDATE = "mustUpdate";

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public boolean checkValid() {
        // A response with no newer ver and no needUpdate or mustUpdate status skips every check
        // and counts as valid; the status comparison ignores case.
        if (this.haveUpdate() || (StrUtil.isValidStr(this.curVerStatus) && (this.curVerStatus.equalsIgnoreCase(NEED_UPDATE)
                || this.curVerStatus.equalsIgnoreCase(MUST_UPDATE)))) {

            if (!StrUtil.isValidStr(this.intro)) {
                LogEx.e(tag(), "no intro");
                return false;
            }

            if (!StrUtil.isValidStr(this.sha1)) {
                LogEx.e(tag(), "no sha1");
                return false;
            }

            if (!StrUtil.isValidStr(this.sign)) {
                LogEx.e(tag(), "no sign");
                return false;
            }

            if (!StrUtil.isValidStr(this.url)) {
                LogEx.e(tag(), "no url");
                return false;
            }

            // A response marked needUpdate whose ver is not above LegoApp.verCode() is rejected
            // here, e.g. ver 10 against installed 10. This also guarantees the haveUpdate
            // assertion in verifyResult holds.
            if (this.ver <= LegoApp.verCode()) {
                LogEx.e(tag(), "invalid ver, should bigger than current");
                return false;
            }

            // Runs last, so the key lookup and decryption happen only after every required field
            // is present.
            if (!this.verifyResult()) {
                LogEx.e(tag(), "perform verify failed");
                return false;
            }
        }

        return true;
    }

    @Override
    public String toString() {
        return "status: " + this.curVerStatus + ", url: " + this.url + ", ver: " + this.ver;
    }

    /**
     * Compares only ver with the installed version code; it does not check any other field.
     */
    public boolean haveUpdate() {
        return this.ver > LegoApp.verCode();
    }

    /**
     * decrypts the sign with the updater public key and compares it to the md5 of url + ver + sha1
     */
    private boolean verifyResult() {
        AssertEx.logic(this.haveUpdate());

        try {
            String publicKey = SecurityGuard.getInst().staticDataStore().getExtraData("UPDATER_PUBLIC_KEY");
            String sign_de1 = CipherUtils.RSA.decrypt(this.sign, publicKey);
            // The int is appended in decimal, so url "u", ver 12 and sha1 "ab" hash the string
            // "u12ab".
            String sign_de2 = CipherUtils.MD5.md5(this.url + this.ver + this.sha1);
            // The comparison ignores case, so upper- and lower-case digests match.
            return sign_de1.equalsIgnoreCase(sign_de2);
        } catch (GeneralSecurityException e) {
            // A decryption or hashing failure falls through to false, the same as a mismatch.
            LogEx.w(tag(), "GeneralSecurityException: " + e.toString());
        }

        return false;
    }
}
