/*
 * Stand-in for the Taobao login SDK (login4android; the maker's sign-in service, not served and
 * not rebuilt).
 */
package com.taobao.login4android.constants;

public class LoginConstants {
    public enum LoginSuccessType {
        LoginTypeSimLogin("simLogin"),
        LoginTypePassword("password"),
        LoginTypeSms("sms");

        private final String mType;

        LoginSuccessType(String type) {
            mType = type;
        }

        public String getType() {
            return mType;
        }
    }
}
