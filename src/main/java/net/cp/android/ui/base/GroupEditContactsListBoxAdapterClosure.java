package net.cp.android.ui.base;

class GroupEditContactsListBoxAdapterClosure {}
