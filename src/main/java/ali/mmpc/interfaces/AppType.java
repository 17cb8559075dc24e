/*
 * Constant names are lower case, so name() and valueOf() use these exact spellings.
 */
package ali.mmpc.interfaces;

/**
 * The application a conference belongs to: video chat, home monitoring (sf), remote assistance.
 */
public enum AppType {
    vc,
    sf,
    ra,
}
