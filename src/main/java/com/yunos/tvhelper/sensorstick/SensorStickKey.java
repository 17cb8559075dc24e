/*
 * Shared types for the on-screen stick: a listener that receives press and release events, the key
 * values with an integer code each, the event that carries a type and a value, and a pairing of a
 * view id with a key value.
 */
package com.yunos.tvhelper.sensorstick;

public class SensorStickKey {

    public static interface SensorStickKeyListener {

        public void onSensorStickButtonEvent(SensorStickKeyEvent event);
    }

    public static enum SensorStickKeyValue {

        invalid(-1),
        up(103),
        down(108),
        left(105),
        right(106),
        x(307),
        y(304),
        a(28),
        b(1),
        l1(308),
        r1(309),
        select(296),
        start(312),;

        public int mKeyCode;

        private SensorStickKeyValue(int keyCode) {
            mKeyCode = keyCode;
        }
    }

    public static class SensorStickKeyEvent {

        public SensorStickEventType mEventType;

        public SensorStickKeyValue mKeyVal;

        @Override
        public String toString() {
            return  "event: " + mEventType + ", key value: " + mKeyVal;
        }
    }

    public static enum SensorStickEventType {
        key_down,
        key_up,
    }

    /**
     * SensorStickKeyGroupView.initKeyPairs looks up mKeyId as the id of a child view.
     */
    public static class SensorStickKeyPair {

        public int mKeyId;

        public SensorStickKeyValue mKeyValue;

        public SensorStickKeyPair(int keyId, SensorStickKeyValue emKeyValue) {
            mKeyId = keyId;
            mKeyValue = emKeyValue;
        }
    }
}
