/*
 * numEntries is the count read; rangeEntries holds exactly that many entries.
 */
package com.obvavia.cmp.tcstring

class CMPRangeSection(val numEntries: Int, val rangeEntries: ArrayList<CMPRangeEntry>)
