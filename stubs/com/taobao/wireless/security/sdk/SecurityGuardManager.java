// Stub: stand-in for the maker's security guard SDK (not served). Fixed keys and data come from
// the asset secguard_static.properties ("appkey.<index>", "extra.<name>"). Run-time values live in
// the preferences file "secguard_dynamic"; dynamic encryption is AES-GCM with a random key made on
// first use and kept there; static encryption is AES-GCM keyed by the SHA-256 of the named
// extra-data entry. Request signatures are HMAC-SHA1 (hex) over the parameters sorted by name
// ("k=v" joined by "&", then "&type=<requestType>"), keyed by "extra.secret.<appKey>" or, when that
// is absent, by the app key itself.
package com.taobao.wireless.security.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.taobao.wireless.security.sdk.datacollection.IDataCollectionComponent;
import com.taobao.wireless.security.sdk.dynamicdataencrypt.IDynamicDataEncryptComponent;
import com.taobao.wireless.security.sdk.dynamicdatastore.IDynamicDataStoreComponent;
import com.taobao.wireless.security.sdk.initialize.IInitializeComponent;
import com.taobao.wireless.security.sdk.securesignature.ISecureSignatureComponent;
import com.taobao.wireless.security.sdk.staticdataencrypt.IStaticDataEncryptComponent;
import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityGuardManager {
    private static final String STATIC_ASSET = "secguard_static.properties";
    private static final String DYNAMIC_SP = "secguard_dynamic";
    private static final String SPK_DYNAMIC_KEY = "__dynamic_key";
    private static final String SPK_NICK = "__nick";

    private static SecurityGuardManager sInst;

    private final Context mCtx;
    private final Properties mStatic = new Properties();

    private SecurityGuardManager(Context ctx) {
        mCtx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        try (InputStream in = mCtx.getAssets().open(STATIC_ASSET)) {
            mStatic.load(in);
        } catch (Exception e) {
            mStatic.clear();
        }
    }

    public static synchronized SecurityGuardManager getInstance(Context ctx) {
        if (sInst == null && ctx != null) {
            sInst = new SecurityGuardManager(ctx);
        }
        return sInst;
    }

    public static IInitializeComponent getInitializer() {
        return new IInitializeComponent() {
            @Override
            public int initialize(Context ctx) {
                return getInstance(ctx) != null ? 0 : -1;
            }
        };
    }

    private SharedPreferences dynamicSp() {
        return mCtx.getSharedPreferences(DYNAMIC_SP, Context.MODE_PRIVATE);
    }

    /** No risk-control service here: no risk token is issued. */
    public com.taobao.wireless.security.sdk.securitybody.ISecurityBodyComponent getSecurityBodyComp() {
        return new com.taobao.wireless.security.sdk.securitybody.ISecurityBodyComponent() {
            @Override
            public String getSecurityBodyData(String timestamp, String appKey) {
                return null;
            }
        };
    }

    public IStaticDataStoreComponent getStaticDataStoreComp() {
        return new IStaticDataStoreComponent() {
            @Override
            public String getAppKeyByIndex(int index) {
                return mStatic.getProperty("appkey." + index);
            }

            @Override
            public String getExtraData(String key) {
                return mStatic.getProperty("extra." + key);
            }
        };
    }

    public IDynamicDataStoreComponent getDynamicDataStoreComp() {
        return new IDynamicDataStoreComponent() {
            @Override
            public boolean putString(String key, String value) {
                return dynamicSp().edit().putString("v." + key, value).commit();
            }

            @Override
            public String getString(String key) {
                return dynamicSp().getString("v." + key, null);
            }

            @Override
            public void removeString(String key) {
                dynamicSp().edit().remove("v." + key).commit();
            }
        };
    }

    public IDynamicDataEncryptComponent getDynamicDataEncryptComp() {
        return new IDynamicDataEncryptComponent() {
            @Override
            public String dynamicEncrypt(String plain) {
                return encrypt(dynamicKey(), plain);
            }

            @Override
            public String dynamicDecrypt(String cipher) {
                return decrypt(dynamicKey(), cipher);
            }
        };
    }

    public IStaticDataEncryptComponent getStaticDataEncryptComp() {
        return new IStaticDataEncryptComponent() {
            @Override
            public String staticSafeEncrypt(String keyName, String plain) {
                return encrypt(staticKey(keyName), plain);
            }

            @Override
            public String staticSafeDecrypt(String keyName, String cipher) {
                return decrypt(staticKey(keyName), cipher);
            }
        };
    }

    public ISecureSignatureComponent getSecureSignatureComp() {
        return new ISecureSignatureComponent() {
            @Override
            public String signRequest(SecurityGuardParamContext ctx) {
                if (ctx == null || ctx.appKey == null || ctx.appKey.isEmpty()) {
                    return null;
                }
                StringBuilder sb = new StringBuilder();
                if (ctx.paramMap != null) {
                    Map<String, String> sorted = new TreeMap<>();
                    for (Object e : ctx.paramMap.entrySet()) {
                        Map.Entry<?, ?> en = (Map.Entry<?, ?>) e;
                        sorted.put(String.valueOf(en.getKey()), String.valueOf(en.getValue()));
                    }
                    for (Map.Entry<String, String> en : sorted.entrySet()) {
                        sb.append(en.getKey()).append('=').append(en.getValue()).append('&');
                    }
                }
                sb.append("type=").append(ctx.requestType);
                String secret = mStatic.getProperty("extra.secret." + ctx.appKey, ctx.appKey);
                try {
                    Mac mac = Mac.getInstance("HmacSHA1");
                    mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
                    byte[] raw = mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8));
                    StringBuilder hex = new StringBuilder();
                    for (byte b : raw) {
                        hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
                    }
                    return hex.toString();
                } catch (Exception e) {
                    return null;
                }
            }
        };
    }

    public IDataCollectionComponent getDataCollectionComp() {
        return new IDataCollectionComponent() {
            @Override
            public boolean setNick(String nick) {
                return dynamicSp().edit().putString(SPK_NICK, nick).commit();
            }

            @Override
            public String getNick() {
                return dynamicSp().getString(SPK_NICK, null);
            }
        };
    }

    private synchronized byte[] dynamicKey() {
        String stored = dynamicSp().getString(SPK_DYNAMIC_KEY, null);
        if (stored != null) {
            return Base64.decode(stored, Base64.NO_WRAP);
        }
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        dynamicSp().edit().putString(SPK_DYNAMIC_KEY, Base64.encodeToString(key, Base64.NO_WRAP)).commit();
        return key;
    }

    private byte[] staticKey(String keyName) {
        String secret = mStatic.getProperty("extra." + keyName);
        if (secret == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
            byte[] key = new byte[16];
            System.arraycopy(digest, 0, key, 0, key.length);
            return key;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Base64 of IV (12 bytes) followed by the AES-GCM output; null on any failure.
     */
    private static String encrypt(byte[] key, String plain) {
        if (key == null || plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] out = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(ByteBuffer.allocate(iv.length + out.length).put(iv).put(out).array(),
                    Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    private static String decrypt(byte[] key, String cipher) {
        if (key == null || cipher == null) {
            return null;
        }
        try {
            byte[] all = Base64.decode(cipher, Base64.NO_WRAP);
            if (all.length <= 12) {
                return null;
            }
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, all, 0, 12));
            return new String(c.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
