package com.soldaria.midp;

/**
 * The items marked in a display list.
 */
class MMarkableList {
}
