/*
 * Keeps the current account token in memory and persists it through the secure storage helper. The
 * in-memory token is guarded by mTokenLock, and each get and set goes through a new Token built
 * from the given one. getSavedToken rebuilds a Token from JSON in secure storage. When secure
 * storage has no token, it falls back to the older shared-preferences keys, and if that old token
 * is available it writes it to secure storage and moves the related preference values across.
 * isLogin requires both a stored login time still inside the expiry window and an available
 * in-memory token.
 */
package com.yunos.lib.tvhelperengine.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.yunos.account.dao.Token;
import com.yunos.lib.tvhelperengine.security.SecurityGuardStorageUtil;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class TokenManager {
    private static String TAG = "tvhelper";
    
    private static Token mToken;
    private final static Object mTokenLock = new Object();
 
    public static final String YUN_OS_TOKEN_OLD = "login_token";
    public static final String YUN_OS_LOGIN_TIME_OLD = "login_time";

    public static final String YUN_OS_TOKEN = "yun_os_token";
    public static final String YUN_OS_TOKEN_EXPIRE_TIME= "expireIn_time";
    public static final String CURRENT_LOGIN_ACCOUNT = "curr_login_account";
    public static final String MTOP_SSO_TOKEN = "mtop_sso_token";
    public static final String MTOP_LOGIN_TIME = "mtop_login_time";
    public static final String YUN_OS_LOGIN_TIME = "yun_os_login_time";
    public static final String TAOBAO_LOGIN_PASS = "taobao_password";
    
    /**
     * Read once when the class is first initialized, so the instance present at that moment is
     * used for the whole process.
     */
    private static SecurityGuardStorageUtil storageUtil = SecurityGuardStorageUtil.getInst();

    public static Token getToken() {
        synchronized (mTokenLock) {
            // Returns a new Token built from the shared one, or null when none has been set.
            return (mToken != null) ? new Token(mToken) : null;
        }
    }

    public static void setToken(Token token) {
        synchronized(mTokenLock) {
            // Replaces the shared token under the lock with a new Token built from the argument.
            mToken = new Token(token);
        }
    }

    public static boolean isTokenAvailable() {
        synchronized (mTokenLock) {
            // With no token set, the token counts as unavailable.
            return mToken != null ? mToken.isAvailable() : false;
        }
    }
    
    public static Token getSavedToken(Context context) {
        // Set only when the token came from the legacy preferences, which later triggers the move
        // into secure storage.
        Boolean storageMigrate = false;
        String json_str = storageUtil.getFromSG(YUN_OS_TOKEN);
        long expireIn_time = 0L;
        
        // A missing or empty secure-storage entry falls back to the legacy preferences file named
        // after the package.
        if((json_str == null) || (json_str.length() == 0)) {
            SharedPreferences share = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // The legacy token key is removed right after it is read, so this fallback yields a
            // token at most once, even when that token turns out to be unusable.
            json_str = share.getString(YUN_OS_TOKEN_OLD, "");
            
            //clear sp data after compatibility process
            clearSavedSPToken(context);

            storageMigrate = true;          
            // In preferences the expiry is stored as a long; the secure-storage branch below
            // parses it from a string instead.
            expireIn_time = share.getLong(YUN_OS_TOKEN_EXPIRE_TIME, 0L);
        } else {
            String expreTimeStr = storageUtil.getFromSG(YUN_OS_TOKEN_EXPIRE_TIME);
            if (expreTimeStr != null && expreTimeStr.length() > 0) {
                try {
                    // An expiry string that cannot be parsed is ignored and leaves the expiry at
                    // 0.
                    expireIn_time = Long.valueOf(expreTimeStr);
                } catch (Exception e) {
                }
            }
        }

        if ( (json_str != null) && (json_str.length() > 0) ) {
            Token token = new Token();
            Class c = token.getClass();

            try {
                JSONObject jsonObject = new JSONObject(json_str);
                Field[] fb = c.getFields();  
 
                // Only public String fields are restored. A field saved as null is left out of the
                // JSON and stays null here.
                for (int i = 0; i < fb.length; i++) {  
                    Class<?> cl = fb[i].getType();  
                    String key = fb[i].getName();  
                    Field f = c.getField(key);  

                    if (cl == String.class) {
                        f.set(token, jsonObject.opt(key));
                    }
                }

                // The expiry is applied after the reflective field copy, because it is not one of
                // the String fields restored above.
                token.setExpireIn(expireIn_time);
                
                // Only an available token is returned. Otherwise the result is null, and a legacy
                // token is not migrated.
                if (true == token.isAvailable()) {
                    if(storageMigrate) {
                        // Migration writes the token JSON and its expiry to secure storage, then
                        // moves login time, account and password. Later reads take the
                        // secure-storage branch, so this runs only on the first successful read.
                        saveToken(token, context);
                        storageUtil.save2SG(YUN_OS_TOKEN_EXPIRE_TIME, Long.toString(expireIn_time));
                        migrateData2SG(context);
                    }

                    return token;
                }
            } catch (Exception e) {
                // Malformed JSON or a reflection failure is logged and ends in a null result.
                e.printStackTrace();
            }  
        }

        return null;
    }

    /**
     * Serializes every public String and Long field into JSON under YUN_OS_TOKEN; org.json drops
     * keys whose value is null. A null token clears the stored login keys instead.
     */
    private static void saveToken(Token token, Context context) {
        JSONObject jsonObject = new JSONObject();

        if (token != null) {
            Class c = token.getClass();

            try {
                Field[] fb = c.getFields();  

                for (int i = 0; i < fb.length; i++) {  
                    Class<?> cl = fb[i].getType();  
                    String key = fb[i].getName();  
                    Field f = c.getField(key);  

                    if (cl == String.class) {
                        String value = (String)f.get(token);
                        jsonObject.put(key, value);
                    } else if (cl == Long.class) {
                        Long value = (Long)f.get(token);
                        jsonObject.put(key, value);
                    }
                }
                    storageUtil.save2SG(YUN_OS_TOKEN, jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            clearSavedToken(context);
        }
    }

    public static void logout(Context context) {
        // An empty Token is kept in memory rather than null, so getToken still returns a non-null
        // Token after logout.
        setToken(new Token());
        saveToken(null, context);  
    }
    
    public static boolean isLogin(Context context) {
        // The stored login time must still lie inside 90% of the expiry window, and the in-memory
        // token must be available.
        return !CheckTokenTimeOut(context) && isTokenAvailable();
    }

    /**
     * Removes the token, MTOP values, login time and password. The expiry and current-account keys
     * are left in place.
     */
    public static void clearSavedToken(Context context) {
        storageUtil.removeFromSG(YUN_OS_TOKEN);
        storageUtil.removeFromSG(MTOP_LOGIN_TIME);
        storageUtil.removeFromSG(MTOP_SSO_TOKEN);
        storageUtil.removeFromSG(YUN_OS_LOGIN_TIME);
        storageUtil.removeFromSG(TAOBAO_LOGIN_PASS);
    }

    //clear sp token data after compatibility process
    public static void clearSavedSPToken(Context context) {
        SharedPreferences share = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.remove(YUN_OS_TOKEN_OLD);
        editor.commit();
    }

    public static void saveTokenAndLoginTime(Context context, Token token) {
        saveToken(token, context);
        if(token != null) {
            storageUtil.save2SG(YUN_OS_TOKEN_EXPIRE_TIME, token.getExpireIn());
            storageUtil.save2SG(YUN_OS_LOGIN_TIME, System.currentTimeMillis());
        } else {
            // A null token writes zero expiry and login time, which makes CheckTokenTimeOut report
            // a timeout.
            storageUtil.save2SG(YUN_OS_TOKEN_EXPIRE_TIME, 0L);
            storageUtil.save2SG(YUN_OS_LOGIN_TIME, 0L);
        }
    }
 
    /**
     * Returns true (timed out) when the login time or the expiry is missing or zero, when the
     * elapsed time is negative, or when it has reached 90% of the expiry. Example: expireIn 3600
     * gives a limit of 3240 s, so a login 3000 s ago gives false and one 3300 s ago gives true.
     */
    private static boolean CheckTokenTimeOut(Context context) {
        long loginTime = 0;
        long expireIn = 0;
        try {    
                // A missing or non-numeric login time throws here before expireIn is read, so both
                // stay 0 and the result is a timeout.
                loginTime = Long.valueOf(storageUtil.getFromSG(YUN_OS_LOGIN_TIME));
                
                expireIn = (mToken == null)?0: mToken.getExpireIn();            
        } catch (Exception e) {
                loginTime = 0L;  
        }
        
        if(loginTime > 0 && expireIn > 0) {
            long currentTime = System.currentTimeMillis();
            // Elapsed milliseconds are converted to whole seconds so they can be compared with
            // expireIn.
            long nowTime = (currentTime - loginTime)/1000;        
            // Multiplies before dividing in long arithmetic, so 100 gives 90 and 7 gives 6.
            long exprieInTime = expireIn * 9 / 10;
            
            // A negative elapsed time, from a login time later than the current clock, also counts
            // as timed out.
            if(nowTime >=0 && nowTime < exprieInTime) {
                return false;
            } else {
                return true;
            }        
        } else {
            return true;
        }
    }

    /**
     * Copies login time, account and password from the legacy preferences into secure storage,
     * then removes them with one commit. Missing values are written as "0" or an empty string.
     */
    private static void migrateData2SG(Context context) {
        SharedPreferences share = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
                
        Log.d(TAG, "migrateData2SG begins...");     
        
        storageUtil.save2SG(YUN_OS_LOGIN_TIME, Long.toString(share.getLong(YUN_OS_LOGIN_TIME_OLD, 0L)));
        storageUtil.save2SG(CURRENT_LOGIN_ACCOUNT, share.getString(CURRENT_LOGIN_ACCOUNT, ""));
        storageUtil.save2SG(TAOBAO_LOGIN_PASS, share.getString(TAOBAO_LOGIN_PASS, ""));
        
        editor.remove(YUN_OS_LOGIN_TIME_OLD);
        editor.remove(CURRENT_LOGIN_ACCOUNT);
        editor.remove(TAOBAO_LOGIN_PASS);
        
        editor.commit();
        
        Log.d(TAG, "migrateData2SG ends...");
        
    }
}
