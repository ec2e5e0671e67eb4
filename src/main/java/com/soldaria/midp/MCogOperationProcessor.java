package com.soldaria.midp;

/**
 * Processes the items of an operation run by a CCogOperationEngine.
 */
interface MCogOperationProcessor {
}
