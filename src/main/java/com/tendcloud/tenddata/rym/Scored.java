/*
 * Declares one accessor for an integer score.
 */
package com.tendcloud.tenddata.rym;

interface Scored {
   int getScore();
}
