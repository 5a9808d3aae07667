package com.garrira.android.myaccount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Filter and paging state of the H5 invest list: the product types the server answered (column 0
 * of the picker), the invest statuses (column 1) and the page numbers of the last answer.
 */
public class InvestFilterState {
    public final String[] defaultTypeNames = {"全部项目"};
    public final String[] defaultTypeCodes = {"ALL"};
    public String[] typeNames = defaultTypeNames;
    public String[] typeCodes = defaultTypeCodes;
    public Map<String, String> typeNameMap = new HashMap<String, String>();
    public ArrayList<String> typeItems = new ArrayList<String>();
    public ArrayList<String> statusNames = new ArrayList<String>(Arrays.asList("持有中", "申请中", "已结束"));
    public List<String> statusCodes = Arrays.asList("ongoing-new", "request", "settled");
    public PageInfo pageInfo = new PageInfo();

    /** Fills the picker's type column; every type offers the same statuses. */
    public void selectType(int typeIndex) {
        typeItems = new ArrayList<String>(Arrays.asList(typeNames));
    }

    /** Position of a code in column 0 (types) or 1 (statuses); an unknown code gives 0. */
    public int indexOf(int column, String code) {
        List<String> codes = column == 0 ? Arrays.asList(typeCodes) : statusCodes;
        int index = codes.indexOf(code);
        return index < 0 ? 0 : index;
    }

    public static class PageInfo {
        private String currentPage = "1";
        private String nextPage = "";
        private String totalPage = "";
        private String totalCount = "";

        public void reset() {
            currentPage = "1";
            nextPage = "";
            totalPage = "";
            totalCount = "";
        }

        public boolean hasNextPage() {
            try {
                return Integer.parseInt(nextPage) > Integer.parseInt(currentPage)
                        && (totalPage.length() == 0 || Integer.parseInt(currentPage) < Integer.parseInt(totalPage));
            } catch (NumberFormatException e) {
                return false;
            }
        }

        public String getCurrentPage() {
            return currentPage;
        }

        public void setCurrentPage(String currentPage) {
            this.currentPage = currentPage;
        }

        public String getNextPage() {
            return nextPage;
        }

        public void setNextPage(String nextPage) {
            this.nextPage = nextPage;
        }

        public void setTotalPage(String totalPage) {
            this.totalPage = totalPage;
        }

        public void setTotalCount(String totalCount) {
            this.totalCount = totalCount;
        }
    }
}
