/*
 * Static logging wrappers over android.util.Log with the tag RYMLog; info, debug, error and
 * errorMessage write only while RYMAgent.LOG_ON is true, and ignore and the Noop methods discard
 * their arguments.
 */
package com.tendcloud.tenddata.rym;

import android.util.Log;

class Logger {
   static void info(String s) {
      if(RYMAgent.LOG_ON) {
         Log.i("RYMLog", s);
      }

   }

   static void error(String s, Throwable throwable) {
      if(RYMAgent.LOG_ON) {
         Log.e("RYMLog", s, throwable);
      }
   }

   static void ignore(Throwable throwable) {
   }

   static void infoNoop(String ... messages) {
   }

   static void debug(String s) {
      if(RYMAgent.LOG_ON) {
         Log.d("RYMLog", s);
      }
   }

   static void debugNoop(String ... messages) {
   }

   static void errorMessage(String s) {
      if(RYMAgent.LOG_ON) {
         Log.e("RYMLog", s);
      }
   }

   static void errorNoop(String ... messages) {
   }
}
