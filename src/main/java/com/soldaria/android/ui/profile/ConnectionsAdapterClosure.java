package com.soldaria.android.ui.profile;

class ConnectionsAdapterClosure {
}
