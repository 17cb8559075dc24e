/*
 * Types shared by the joystick views: the listener they call, the mutable event they fill in
 * before each call, the down and up event types, a pairing of a view ID with a key value, and the
 * key values themselves, each holding an int code.
 */
package com.yunos.tvhelper.joystick;

public class JoystickKey {

    public static interface JoystickKeyListener {
        public void onJoystickButtonEvent(JoystickKeyEvent event);
    }

    public static class JoystickKeyEvent {
        public JoystickKeyEventType mEventType;
        public JoystickKeyValue mKeyVal;

        @Override
        public String toString() {
            return "event: " + mEventType + ", key value: " + mKeyVal;
        }
    }

    public static enum JoystickKeyEventType {
        key_down,
        key_up;
    }

    /**
     * mKeyId is a view ID that JoystickKeyGroupView.initKeyPairs looks up among its children.
     */
    public static class JoystickKeyPair {
        public JoystickKeyPair(int keyId, JoystickKeyValue emKeyValue) {
            mKeyId = keyId;
            mKeyValue = emKeyValue;
        }

        public int mKeyId;
        public JoystickKeyValue mKeyValue;
    }

    public static enum JoystickKeyValue {
        /**
         * invalid stands for no key; the arrows panel gives it to its centre state.
         */
        invalid(-1),
        up(103),
        down(108),
        left(105),
        right(106),
        x(307),
        y(304),
        a(306),
        b(305),
        l1(308),
        r1(309),
        select(296),
        start(312);

        JoystickKeyValue(int keyCode) {
            mKeyCode = keyCode;
        }
        public int mKeyCode;
    };

}
