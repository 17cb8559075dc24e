/*
 * Callback contract through which a recognizer reports two things: whether its service and RPC
 * channel are reachable, and the outcome of each recognition. The outcome is a numeric status plus
 * a plain holder for the texts returned.
 */
package com.taobao.speech.asr;

/**
 * Results of a recognizer. Status of onRecognizingResult: 0 recognized, 1 recognizer error,
 * 2 recording error, 3 cancelled by the user, 4 nothing recognized.
 */
public interface RecognizeListener {

    /**
     * Interface constants are implicitly public static final, so callers can compare the status
     * argument against these names instead of bare numbers.
     */
    int STATUS_OK = 0;
    int STATUS_RECOGNIZER_ERROR = 1;
    int STATUS_RECORDING_ERROR = 2;
    int STATUS_CANCELLED = 3;
    int STATUS_NOTHING = 4;

    void onServiceStatChanged(boolean isAvailable, boolean isRpcAvailable);

    void onRecognizingResult(int status, RecognizedResult result);

    /**
     * Every field is public and mutable with no accessors, so any holder of the object can change
     * what later readers see.
     */
    class RecognizedResult {
        /** the best recognized text */
        public String recognizedString;
        /** every candidate text, best first */
        public String[] results;
        /** the dialog service's answer, empty when it gave none */
        public String nlpString;
        /** the service's raw result */
        public String result;
        /** request id */
        public String uid;
    }
}
