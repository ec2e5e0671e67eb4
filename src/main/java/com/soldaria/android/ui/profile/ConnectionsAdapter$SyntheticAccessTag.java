package com.soldaria.android.ui.profile;

/**
 * Has no fields or methods, so it carries no state.
 */
class ConnectionsAdapter$SyntheticAccessTag {
}
