package com.mrocker.push.service;

/** Stand-in for the MRocker push SDK's notification builder (outside SDK): no members are called. */
public class PushBasicNotificationBuilder {
}
