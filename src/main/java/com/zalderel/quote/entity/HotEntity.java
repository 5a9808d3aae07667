/*
 * Groups a hot topic's name, brief, id and tags with its stocks. The list starts empty, so it is
 * not null unless reassigned.
 */
package com.zalderel.quote.entity;

import java.util.ArrayList;
import java.util.List;

public class HotEntity {

	public String hotname;

	public String hotbrief;

	public String hotid;

	public String hottags;
	
	public List<StockEntity> stocks = new ArrayList<StockEntity>();

}
