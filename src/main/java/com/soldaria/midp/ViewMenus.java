package com.soldaria.midp;

/**
 * The menus of one view (menus are handled at the top level of the UI).
 */
interface ViewMenus {
}
