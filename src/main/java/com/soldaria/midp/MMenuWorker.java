package com.soldaria.midp;

/**
 * Builds the menus of a view (menus are handled at the top level of the UI).
 */
interface MMenuWorker {
}
