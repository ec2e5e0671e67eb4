package com.soldaria.midp;

// Has no members.
class MediaChannelsServiceEngine$SyntheticAccessTag {}
