package net.cp.applink;

/**
 * Task state for each retry.
 */
public enum AppLinkTask$State {
    /**
     * Each value names one stage a task can be in across its attempts.
     */
    INIT, ERROR_STANDARD_PARAMS, EXECUTING, RETRYING, ERROR, DONE
}
