package com.soldaria.android.ui.search;
