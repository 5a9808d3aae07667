/*
 * Request record consumed by TaskHandler; a null payload makes it a flush rather than a send.
 */
package com.tendcloud.tenddata.rym;

final class Task {
   String appId = null;
   String appKey = null;
   String channel = null;
   String deviceId = null;
   String userId = null;
   byte[] payload = null;
   Object extra = null;
   boolean isSync = false;
   int mode = 0;
}
