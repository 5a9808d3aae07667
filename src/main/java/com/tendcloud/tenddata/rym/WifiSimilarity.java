/*
 * Compares Wi-Fi scans by the access points they share by BSSID, pairs scans across two lists by
 * that score, and merges paired scans. similarity weights each shared access point by signalFactor
 * and rssiFactor, then discounts strong access points seen in only one scan. match runs similarity
 * on every cross-list pair and keeps the best disjoint pairs, which averageSimilarity and
 * averageSimilarityInto average, the latter also collecting merges and leftovers. MatchConfig
 * holds per-instance limits, while the static tuning values are shared by all instances.
 */
package com.tendcloud.tenddata.rym;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

final class WifiSimilarity {
   private MatchConfig config;
   /**
    * Static, non-final tuning shared by all instances: rssiTolerance and weakExponent shape
    * rssiFactor, strongRssi and strongExponent shape signalFactor, and countExponent shapes the
    * unmatched penalty in similarity.
    */
   private static int rssiTolerance = 2;
   private static int weakExponent = 6;
   private static int strongExponent = 6;
   private static int strongRssi = -40;
   private static int countExponent = 4;

   WifiSimilarity() {
      this(new MatchConfig());
   }

   WifiSimilarity(MatchConfig config) {
      this.config = config;
   }

   /**
    * Returns 1 when the first reading lies within rssiTolerance of the truncated mean of both,
    * falling toward 0 as they diverge; a non-negative reading gives 0. Example: -60 and -71 have
    * mean -65, distance 5 minus 2 leaves 3, (3 - 65)/-65 ≈ 0.954, and its sixth power ≈ 0.75. Only
    * the first reading's distance counts, so swapped arguments give distance 6 and ≈ 0.68.
    */
   double rssiFactor(int rssi1, int rssi2) {
      if (rssi1 >= 0 || rssi2 >= 0) {
         return 0.0D;
      } else {
         double avgRssi = (double)((rssi1 + rssi2) / 2);
         double baseRssi = Math.abs((double)rssi1 - avgRssi);
         if (baseRssi > (double)rssiTolerance) {
            baseRssi -= (double)rssiTolerance;
         } else {
            baseRssi = 0.0D;
         }

         baseRssi += avgRssi;
         baseRssi /= avgRssi;
         return Math.pow(baseRssi, (double)weakExponent);
      }
   }

   /**
    * Returns 0 without a shared BSSID; otherwise the signalFactor-weighted mean of rssiFactor over
    * shared access points, times 1 - (u/(u + 2·shared))^countExponent, where u counts one-sided
    * access points stronger than a threshold. Example: 1 shared and 2 strong one-sided give 1 -
    * 0.5^4 = 0.9375 of the mean.
    */
   double similarity(WifiSimilarity.WifiScan s1, WifiSimilarity.WifiScan s2) {
      Map apMap1 = s1.getApMap(false);
      Map apMap2 = s2.getApMap(false);
      Set strongNoMatch = new HashSet();
      double sumMatchFactors = 0.0D;
      double sumRssiFactors = 0.0D;
      int floorRssi = 0;
      int descent = 0;
      // Scan 1 loop: every reading adds to floorRssi, the do-while skips unmatched entries after
      // recording them, and each shared BSSID updates descent and both sums; once the iterator is
      // exhausted the top branch finishes and returns.
      Iterator it = apMap1.entrySet().iterator();

      while(true) {
         while(true) {
            Entry e;
            WifiSimilarity.AccessPoint ap1;
            WifiSimilarity.AccessPoint ap2;
            do {
               if (!it.hasNext()) {
                  if (descent == 0) {
                     return 0.0D;
                  }

                  it = apMap2.entrySet().iterator();

                  while(it.hasNext()) {
                     e = (Entry)it.next();
                     floorRssi += ((WifiSimilarity.AccessPoint)e.getValue()).getRssi();
                     if (!apMap1.containsKey(e.getKey())) {
                        strongNoMatch.add(e.getValue());
                     }
                  }

                  // Integer mean over both AP lists, counting shared readings once per scan; list
                  // sizes can exceed map sizes when a BSSID repeats.
                  floorRssi /= s1.getAps().size() + s2.getAps().size();
                  // Example: mean -70 gives -70 + 1.2 = -68.8, truncated to -68, and max(-85, -68)
                  // = -68.
                  int threshold = Math.max(this.config.getRssiFloor(), (int)((double)floorRssi + 1.2D));
                  double strongCount = 0.0D;

                  // count unmatched access points whose signal is above the threshold
                  WifiSimilarity.AccessPoint ap;
                  for(Iterator apIt = strongNoMatch.iterator(); apIt.hasNext(); strongCount += ap.getRssi() > threshold?1.0D:0.0D) {
                     ap = (WifiSimilarity.AccessPoint)apIt.next();
                  }

                  return (1.0D - Math.pow(strongCount / (strongCount + (double)(2 * descent)), (double)countExponent)) * (sumMatchFactors / sumRssiFactors);
               }

               e = (Entry)it.next();
               ap1 = (WifiSimilarity.AccessPoint)e.getValue();
               ap2 = (WifiSimilarity.AccessPoint)apMap2.get(e.getKey());
               floorRssi += ap1.getRssi();
               if (ap2 == null) {
                  strongNoMatch.add(ap1);
               }
            } while(ap2 == null);

            ++descent;
            double rssiFactor = this.signalFactor(ap1.getRssi(), ap2.getRssi());
            sumRssiFactors += rssiFactor;
            sumMatchFactors += rssiFactor * this.rssiFactor(ap1.getRssi(), ap2.getRssi());
         }
      }
   }

   /**
    * Best similarity of samp against the list, with each list scan as the first argument; 0 for an
    * empty list.
    */
   double maxSimilarity(WifiSimilarity.WifiScan samp, List p) {
      double maxSim = 0.0D;

      WifiSimilarity.WifiScan ls;
      for(Iterator it = p.iterator(); it.hasNext(); maxSim = Math.max(this.similarity(ls, samp), maxSim)) {
         ls = (WifiSimilarity.WifiScan)it.next();
      }

      return maxSim;
   }

   /**
    * Mean score of the pairs match accepts, ignoring unpaired scans; 0 if either list is empty.
    * With both lists non-empty at least one pair is accepted, so the count is never 0.
    */
   double averageSimilarity(List l1, List l2) {
      double sum = 0.0D;
      if (!l1.isEmpty() && !l2.isEmpty()) {
         List matches = new LinkedList();
         this.match(l1, l2, matches);
         int descent = 0;

         Match m;
         for(Iterator it = matches.iterator(); it.hasNext(); ) {
            m = (Match)it.next();
            if (m.left != null && m.right != null) {
               sum += m.score;
               ++descent;
            }
         }

         sum /= (double)descent;
         return sum;
      } else {
         return sum;
      }
   }

   /**
    * Same average, also appending to l3 each paired merge, then leftover copies only while l3
    * holds fewer than mergeLimit entries, counting ones it already had. Example: empty l3, two
    * pairs and three leftovers give two merges and one copy. With an empty input, l3 gets the
    * originals of both lists and 0 is returned.
    */
   double averageSimilarityInto(List l1, List l2, List l3) {
      double sum = 0.0D;
      if (!l1.isEmpty() && !l2.isEmpty()) {
         List matches = new LinkedList();
         this.match(l1, l2, matches);
         int descent = 0;
         Iterator it = matches.iterator();

         while(it.hasNext()) {
            Match m = (Match)it.next();
            if (m.left != null && m.right != null) {
               sum += m.score;
               ++descent;
               l3.add(this.merge(m.left, m.right));
            } else if (l3.size() < this.config.getMergeLimit()) {
               l3.add(m.left == null?m.right.copy():m.left.copy());
            }
         }

         sum /= (double)descent;
      } else {
         l3.addAll(l1);
         l3.addAll(l2);
      }

      return sum;
   }

   /**
    * Weight from the stronger reading: 1 at or above strongRssi, else ((max + 128)/(strongRssi +
    * 128))^strongExponent; 0 if either reading is non-negative. Example: -62 gives 66/88 = 0.75,
    * and 0.75^6 ≈ 0.18.
    */
   double signalFactor(int rssi1, int rssi2) {
      if (rssi1 < 0 && rssi2 < 0) {
         double val = (double)Math.max(rssi1, rssi2);
         if (val >= (double)strongRssi) {
            return 1.0D;
         } else {
            val += 128.0D;
            val /= (double)(strongRssi + 128);
            val = Math.pow(val, (double)strongExponent);
            return val;
         }
      } else {
         return 0.0D;
      }
   }

   /**
    * New scan with s2's timestamp and count. Shared BSSIDs come first with s2's fields and the
    * integer mean RSSI, exempt from both limits; one-sided access points follow strongest first
    * until the list reaches resultLimit or an RSSI below rssiFloor appears.
    */
   WifiSimilarity.WifiScan merge(WifiSimilarity.WifiScan s1, WifiSimilarity.WifiScan s2) {
      Map apMap1 = s1.getApMap(false);
      Map apMap2 = s2.getApMap(false);
      // Ascending keys put the strongest first: -45 keys as 45, ahead of -70 at 70, and a second
      // -70 becomes 70.0001.
      SortedMap res = new TreeMap();
      WifiSimilarity.WifiScan merge = new WifiSimilarity.WifiScan();
      merge.setTimestamp(s2.getTimestamp());
      merge.setCount(s2.getCount());
      LinkedList apList = new LinkedList();
      merge.setAps(apList);
      Iterator it = apMap1.entrySet().iterator();

      while(it.hasNext()) {
         Entry e = (Entry)it.next();
         WifiSimilarity.AccessPoint ap1 = (WifiSimilarity.AccessPoint)e.getValue();
         WifiSimilarity.AccessPoint ap2 = (WifiSimilarity.AccessPoint)apMap2.get(e.getKey());
         if (ap2 == null) {
            // unmatched access points are keyed by negated RSSI, nudged to keep keys unique
            double key;
            for(key = (double)(-ap1.getRssi()); res.containsKey(Double.valueOf(key)); key += 1.0E-4D) {
               ;
            }

            res.put(Double.valueOf(key), ap1);
         } else {
            byte rssi = (byte)((ap1.getRssi() + ap2.getRssi()) / 2);
            apList.add(new WifiSimilarity.AccessPoint(ap2.getSsid(), ap2.getBssid(), rssi, ap2.getChannel(), ap2.getQuality()));
         }
      }

      it = apMap2.entrySet().iterator();

      while(it.hasNext()) {
         Entry e = (Entry)it.next();
         if (!apMap1.containsKey(e.getKey())) {
            double key;
            for(key = (double)(-((WifiSimilarity.AccessPoint)e.getValue()).getRssi()); res.containsKey(Double.valueOf(key)); key += 1.0E-4D) {
               ;
            }

            res.put(Double.valueOf(key), e.getValue());
         }
      }

      Iterator resIt = res.entrySet().iterator();

      while(resIt.hasNext()) {
         Entry entry = (Entry)resIt.next();
         // The cast truncates toward zero, dropping the nudge: -70.0001 becomes -70.
         byte rssi = (byte)((int)(-(Double)entry.getKey()));
         // Entries arrive strongest first, so after the first one below rssiFloor every later one
         // is weaker too.
         if(apList.size() >= this.config.getResultLimit() || rssi < this.config.getRssiFloor()) {
            break;
         }

         apList.add(entry.getValue());
      }

      return merge;
   }

   /**
    * Greedy pairing: scores every l1–l2 combination, sorts descending and accepts a pair while
    * both scans are unused; e.g. A–X 0.9, A–Y 0.8, B–X 0.7, B–Y 0.1 yield A–X, then B–Y. pairs is
    * cleared, then gets accepted pairs in score order, unused l1 scans with a null right, then
    * unused l2 scans with a null left, each scored 0.
    */
   void match(List l1, List l2, List pairs) {
      ArrayList matches = new ArrayList();
      // WifiScan does not override equals, so membership is by identity and a scan listed twice
      // counts once.
      Set ss1 = new HashSet();
      Set ss2 = new HashSet();
      Iterator m = l1.iterator();

      WifiSimilarity.WifiScan s;
      WifiSimilarity.WifiScan pair;
      Iterator it;
      double sim;
      while(m.hasNext()) {
         pair = (WifiSimilarity.WifiScan)m.next();

         for(it = l2.iterator(); it.hasNext(); matches.add(new WifiSimilarity.Match(pair, s, sim))) {
            s = (WifiSimilarity.WifiScan)it.next();
            // ss2 fills only inside the l1 loop, so an empty l1 leaves l2's scans out of pairs.
            ss2.add(s);
            sim = this.similarity(pair, s);
         }

         ss1.add(pair);
      }

      Collections.sort(matches, new MatchComparator(this));
      pairs.clear();
      m = matches.iterator();

      while(m.hasNext()) {
         WifiSimilarity.Match candidate = (WifiSimilarity.Match)m.next();
         if(ss1.contains(candidate.left) && ss2.contains(candidate.right)) {
            ss1.remove(candidate.left);
            ss2.remove(candidate.right);
            pairs.add(candidate);
         }
      }

      // Leftovers follow HashSet order, not list order.
      it = ss1.iterator();

      while(it.hasNext()) {
         pair = (WifiSimilarity.WifiScan)it.next();
         pairs.add(new WifiSimilarity.Match(pair, (WifiSimilarity.WifiScan)null, 0.0D));
      }

      it = ss2.iterator();

      while(it.hasNext()) {
         pair = (WifiSimilarity.WifiScan)it.next();
         pairs.add(new WifiSimilarity.Match((WifiSimilarity.WifiScan)null, pair, 0.0D));
      }

   }

   /**
    * mergeLimit caps leftovers in averageSimilarityInto, resultLimit caps merged AP lists, and
    * rssiFloor bounds both the similarity threshold and merge output from below.
    */
   static class MatchConfig {
      private int sizeLimit = 10;
      private int mergeLimit = 3;
      private int resultLimit = 50;
      private int rssiFloor = -85;
      static final int DEFAULT_SIZE_LIMIT = 10;
      static final int DEFAULT_MERGE_LIMIT = 3;
      static final int DEFAULT_RESULT_LIMIT = 50;
      static final int DEFAULT_RSSI_FLOOR = -85;

      int getSizeLimit() {
         return this.sizeLimit;
      }

      void setSizeLimit(int sizeLimit) {
         this.sizeLimit = sizeLimit;
      }

      int getMergeLimit() {
         return this.mergeLimit;
      }

      void setMergeLimit(int mergeLimit) {
         this.mergeLimit = mergeLimit;
      }

      int getResultLimit() {
         return this.resultLimit;
      }

      void setResultLimit(int resultLimit) {
         this.resultLimit = resultLimit;
      }

      int getRssiFloor() {
         return this.rssiFloor;
      }

      void setRssiFloor(int rssiFloor) {
         this.rssiFloor = rssiFloor;
      }
   }

   class Pair2 {
      Object first;
      Object second;

      Pair2(Object first, Object second) {
         this.first = first;
         this.second = second;
      }
   }

   /**
    * One result of match: left from the first list, right from the second; an unpaired scan has a
    * null partner and score 0.
    */
   class Match {
      WifiSimilarity.WifiScan left;
      WifiSimilarity.WifiScan right;
      double score;

      Match(WifiSimilarity.WifiScan left, WifiSimilarity.WifiScan right, double score) {
         this.left = left;
         this.right = right;
         this.score = score;
      }
   }

   /**
    * Inner class: each instance belongs to an enclosing WifiSimilarity, which copy reuses.
    */
   class WifiScan {
      private List aps;
      private long timestamp;
      private int count;
      private Map apMap;

      WifiScan() {
      }

      int getCount() {
         return this.count;
      }

      /**
       * Rebuilds the BSSID map only when it is absent or refresh is true, a later duplicate BSSID
       * replacing an earlier one; calls in this class pass false, so a list changed after the
       * first call goes unseen until a refresh. aps must be set first.
       */
      Map getApMap(boolean refresh) {
         if(this.apMap != null && !refresh) {
            return this.apMap;
         } else {
            this.apMap = new HashMap();

            WifiSimilarity.AccessPoint ap;
            for(Iterator it = this.aps.iterator(); it.hasNext(); this.apMap.put(ap.getBssid(), ap)) {
               ap = (WifiSimilarity.AccessPoint)it.next();
            }

            return this.apMap;
         }
      }

      void setCount(int count) {
         this.count = count;
      }

      void setTimestamp(long timestamp) {
         this.timestamp = timestamp;
      }

      void setAps(List aps) {
         this.aps = aps;
      }

      long getTimestamp() {
         return this.timestamp;
      }

      List getAps() {
         return this.aps;
      }

      /**
       * Deep-copies the access points; the map is rebuilt lazily on the copy.
       */
      WifiSimilarity.WifiScan copy() {
         WifiSimilarity.WifiScan scan = WifiSimilarity.this.new WifiScan();
         scan.setCount(this.count);
         scan.setTimestamp(this.timestamp);
         LinkedList aps = new LinkedList();
         Iterator it = this.aps.iterator();

         while(it.hasNext()) {
            WifiSimilarity.AccessPoint ap = (WifiSimilarity.AccessPoint)it.next();
            aps.add(ap.copy());
         }

         scan.setAps(aps);
         return scan;
      }
   }

   /**
    * RSSI, channel and quality are bytes; the no-arg constructor starts RSSI at -127.
    */
   class AccessPoint {
      private String ssid;
      private String bssid;
      private byte rssi;
      private byte channel;
      private byte quality;

      AccessPoint() {
         this.ssid = "";
         this.bssid = "00:00:00:00:00:00";
         this.rssi = -127;
         this.channel = 1;
         this.quality = 1;
      }

      AccessPoint(String ssid, String bssid, byte rssi, byte channel, byte quality) {
         this.ssid = ssid;
         this.bssid = bssid;
         this.rssi = rssi;
         this.channel = channel;
         this.quality = quality;
      }

      String getSsid() {
         return this.ssid;
      }

      void setRssi(byte rssi) {
         this.rssi = rssi;
      }

      void setSsid(String ssid) {
         this.ssid = ssid;
      }

      String getBssid() {
         return this.bssid;
      }

      void setChannel(byte channel) {
         this.channel = channel;
      }

      void setBssid(String bssid) {
         this.bssid = bssid;
      }

      byte getRssi() {
         return this.rssi;
      }

      void setQuality(byte quality) {
         this.quality = quality;
      }

      byte getChannel() {
         return this.channel;
      }

      byte getQuality() {
         return this.quality;
      }

      WifiSimilarity.AccessPoint copy() {
         return WifiSimilarity.this.new AccessPoint(this.ssid, this.bssid, this.rssi, this.channel, this.quality);
      }
   }
}
