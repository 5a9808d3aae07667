/*
 * Handler on the given Looper that runs Task messages: it records the task in the static
 * Dispatcher.currentTask, flushes the Dispatcher when the payload is null, and otherwise clears
 * Session.suspended and passes the task's fields to Dispatcher.send. Messages without a Task are
 * ignored, and every Throwable is swallowed.
 */
package com.tendcloud.tenddata.rym;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class TaskHandler extends Handler {
   TaskHandler(Looper looper) {
      super(looper);
   }

   @Override
   public void handleMessage(Message msg) {
      try {
         if(msg.obj == null || !(msg.obj instanceof Task)) {
            return;
         }

         Dispatcher.currentTask = (Task)msg.obj;
         int t = Dispatcher.currentTask.mode;
         if(Dispatcher.currentTask.payload == null) {
            Dispatcher.getInstance().flush();
            return;
         }

         Session.suspended = false;
         Dispatcher.getInstance().send(Dispatcher.currentTask.appId, Dispatcher.currentTask.appKey, Dispatcher.currentTask.channel, Dispatcher.currentTask.userId, Dispatcher.currentTask.payload, Dispatcher.currentTask.extra, t, Dispatcher.currentTask.isSync);
      } catch (Throwable e) {
         ;
      }

   }
}
