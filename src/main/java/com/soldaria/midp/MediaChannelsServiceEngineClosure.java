package com.soldaria.midp;

// Has no members.
class MediaChannelsServiceEngineClosure {}
