package com.soldaria.midp;

/**
 * Parameters handed to an operation when it is created.
 */
class TCogOperationParameters {
}
