package com.soldaria.midp;

/**
 * The user's answer to a select-an-item prompt of an operation.
 */
class TSelectItemResponse extends TStandardResponse {
}
