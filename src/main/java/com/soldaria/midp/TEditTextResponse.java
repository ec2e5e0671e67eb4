package com.soldaria.midp;

/**
 * The user's answer to an edit-text prompt of an operation.
 */
class TEditTextResponse extends TStandardResponse {
}
