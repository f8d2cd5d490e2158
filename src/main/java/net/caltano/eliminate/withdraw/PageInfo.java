/*
 * Holds the history paging state from the "pager" JSON object: the current page index, the last
 * page number max, and a pages string that WithdrawRecordFragment sends back unchanged with each
 * page request.
 */
package net.caltano.eliminate.withdraw;

import net.caltano.json.JsonProperty;

public final class PageInfo {

    public int index;
    public int max;
    public String pages;

    @JsonProperty("index")
    public void setIndex(int index) {
        this.index = index;
    }

    @JsonProperty("max")
    public void setMax(int max) {
        this.max = max;
    }

    @JsonProperty("pages")
    public void setPages(String pages) {
        this.pages = pages;
    }
}
