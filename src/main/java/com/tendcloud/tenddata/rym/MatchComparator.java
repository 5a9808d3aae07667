/*
 * Comparator for WifiSimilarity.Match that puts higher scores first; WifiSimilarity.match uses it
 * to rank candidate pairs.
 */
package com.tendcloud.tenddata.rym;

import java.util.Comparator;

class MatchComparator implements Comparator {
   final WifiSimilarity owner;


   MatchComparator(WifiSimilarity owner) {
      this.owner = owner;
   }

   // sorts by descending score
   public int compareByScore(WifiSimilarity.Match m1, WifiSimilarity.Match m2) {
      // Example: scores 0.9 and 0.4 give -1, so 0.9 sorts first; equal scores give 0.
      return m1.score == m2.score?0:(m1.score < m2.score?1:-1);
   }

   @Override
   public int compare(Object first, Object second) {
      return this.compareByScore((WifiSimilarity.Match)first, (WifiSimilarity.Match)second);
   }
}
