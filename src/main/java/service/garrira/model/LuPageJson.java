/*
 * Adds page-position fields to the response model; its fillResponse override only delegates to the
 * parent parse.
 */
package service.garrira.model;

public class LuPageJson extends LuJson{
	public String currentPage;
	public String prePage;
	public String nextPage;
	public String pageLimit;
	public String totalPage;
	public String totalCount;
	
	@Override
	public void fillResponse(String jsonStr) {
		super.fillResponse(jsonStr);
	}
}
