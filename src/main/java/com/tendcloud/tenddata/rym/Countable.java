/*
 * Declares one accessor for an integer count.
 */
package com.tendcloud.tenddata.rym;

interface Countable {
   int getCount();
}
