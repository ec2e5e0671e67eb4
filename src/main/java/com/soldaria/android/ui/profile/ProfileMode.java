/*
 * Two modes for profile screens: read-only viewing or modification.
 */
package com.soldaria.android.ui.profile;

public enum ProfileMode { View, Modify }
