package net.cp.android.ui.base;

class GroupEditContactsListBoxAdapter$SyntheticAccessTag {}
