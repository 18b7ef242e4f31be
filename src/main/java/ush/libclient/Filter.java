/*
 * Describes each search-form filter and hands out the view ids the form uses for it. Each factory
 * method picks one type and fills only what that type uses: conditions for text and topic filters,
 * XML tags for list and big-list filters, and a second post name for interval filters. Each
 * construction advances one shared static counter, so a filter's id depends on the order in which
 * filters are created, and getMaxId covers every view id handed out so far. Titles and texts come
 * from string resources looked up by name, and callers set and clear the active flag through
 * setActive and reset.
 */
package ush.libclient;

import java.util.ArrayList;
import java.util.List;

/**
 * A search filter of the search form: its type, the names it is posted and
 * sorted under, its conditions or list values, and the ids of its views.
 * Each filter's views take the ids getId() .. getId() + ID_STEP - 1.
 */
class Filter {
    /**
     * The type decides how getValueArray and getValueListId read values: only LIST and BIGLIST use
     * the value list, and every other type reads the conditions array.
     */
    public enum FilterType {
        FILTERTYPE_TEXT, FILTERTYPE_TOPIC, FILTERTYPE_STRING, FILTERTYPE_INTEGER,
        FILTERTYPE_INTERVAL, FILTERTYPE_LIST, FILTERTYPE_BIGLIST, FILTERTYPE_CHECKBOX
    }

    public static class ListValue {
        private final String id;
        private final String text;

        public ListValue(String id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    public static String NO_CONDITION_TEXT = "";

    /**
     * Ids are ID_STEP apart, so each filter owns a block of ten view ids. The first filter gets id
     * 10 and views 10 to 19, and the second gets id 20 and views 20 to 29.
     */
    static final int ID_STEP = 10;
    /**
     * All filters share this counter and nothing here resets it, so ids keep growing across every
     * filter created in the process.
     */
    private static int lastId = 0;

    private final int id;
    private final FilterType type;
    private final String xmlName;
    private final String postName;
    private final String postName2;
    private final String postCondName;
    private final String sortName;
    private final boolean extra;
    /**
     * A flat array read two entries at a time: an even index holds the id posted to the server,
     * and the next odd index holds its title.
     */
    private String[] conditions = new String[0];   // pairs {id, title, ...}
    private String xmlValueListTag = "";
    private String xmlValueItemTag = "";
    private List<ListValue> valueList = new ArrayList<ListValue>();
    private boolean active;

    private Filter(FilterType type, String xmlName, String postName, String postName2,
                   String postCondName, String sortName, boolean extra) {
        // The counter is raised before it is read, so no filter gets id 0.
        lastId += ID_STEP;
        this.id = lastId;
        this.type = type;
        this.xmlName = xmlName;
        this.postName = postName;
        this.postName2 = postName2;
        this.postCondName = postCondName;
        this.sortName = sortName;
        this.extra = extra;
    }

    public static Filter createTextFilter(String xmlName, String[] conditions, String postName,
                                          String postCondName, String sortName, int maxLength, boolean extra) {
        Filter filter = new Filter(FilterType.FILTERTYPE_TEXT, xmlName, postName, "", postCondName, sortName, extra);
        filter.conditions = conditions;
        return filter;
    }

    public static Filter createTopicFilter(String xmlName, String[] conditions, String postName,
                                           String postCondName, boolean extra) {
        Filter filter = new Filter(FilterType.FILTERTYPE_TOPIC, xmlName, postName, "", postCondName, "", extra);
        filter.conditions = conditions;
        return filter;
    }

    public static Filter createListFilter(String xmlName, String valueListTag, String valueItemTag,
                                          String postName, String sortName, boolean extra) {
        Filter filter = new Filter(FilterType.FILTERTYPE_LIST, xmlName, postName, "", "", sortName, extra);
        filter.xmlValueListTag = valueListTag;
        filter.xmlValueItemTag = valueItemTag;
        return filter;
    }

    public static Filter createBigListFilter(String xmlName, String valueListTag, String valueItemTag,
                                             String postName, String sortName, boolean extra) {
        Filter filter = new Filter(FilterType.FILTERTYPE_BIGLIST, xmlName, postName, "", "", sortName, extra);
        filter.xmlValueListTag = valueListTag;
        filter.xmlValueItemTag = valueItemTag;
        return filter;
    }

    public static Filter createIntervalFilter(String xmlName, String postName, String postName2,
                                              String sortName, int maxLength, boolean extra) {
        return new Filter(FilterType.FILTERTYPE_INTERVAL, xmlName, postName, postName2, "", sortName, extra);
    }

    public static Filter createStringFilter(String xmlName, String postName, String sortName,
                                            int maxLength, boolean extra) {
        return new Filter(FilterType.FILTERTYPE_STRING, xmlName, postName, "", "", sortName, extra);
    }

    public static Filter createCheckBoxFilter(String xmlName, String postName, String postCondName,
                                              String sortName, boolean extra) {
        return new Filter(FilterType.FILTERTYPE_CHECKBOX, xmlName, postName, "", postCondName, sortName, extra);
    }

    // The highest id that a filter's views can take
    public static int getMaxId() {
        // After three filters lastId is 30, so this gives 30 + 10 - 1 = 39, the top of the third
        // filter's block.
        return lastId + ID_STEP - 1;
    }

    /**
     * Builds a field name from xmlName and the suffix and reads it from R.string by reflection.
     * For xmlName "Title" and suffix "_filter_title" it looks up R.string.Title_filter_title. When
     * no such field exists, xmlName itself is returned.
     */
    private String getResourceString(String suffix) {
        try {
            return Global.getString(R.string.class.getField(xmlName + suffix).getInt(null));
        } catch (ReflectiveOperationException e) {
            return xmlName;
        }
    }

    public String getTitle() {
        return getResourceString("_filter_title");
    }

    public String getText() {
        return getResourceString("_filter_text");
    }

    // Condition titles of a text or topic filter, value texts of a list filter
    public String[] getValueArray() {
        String[] values;
        if (isListFilter()) {
            values = new String[valueList.size()];
            for (int i = 0; i < values.length; i++)
                values[i] = valueList.get(i).text;
        } else {
            // Integer division drops the last entry of an odd-length array. Conditions
            // {"0","any","1","exact"} give {"any","exact"}.
            values = new String[conditions.length / 2];
            for (int i = 0; i < values.length; i++)
                values[i] = conditions[2 * i + 1];
        }
        return values;
    }

    public String getValueListId(int i) {
        // Index i matches index i of getValueArray, so with the conditions above getValueListId(1)
        // returns "1".
        return isListFilter() ? valueList.get(i).id : conditions[2 * i];
    }

    /**
     * Only the reference is stored, so later changes the caller makes to the list show up in this
     * filter.
     */
    public void setValueList(List<ListValue> valueList) {
        this.valueList = valueList;
    }

    public int getId() {
        return id;
    }

    public FilterType getType() {
        return type;
    }

    public String getXmlName() {
        return xmlName;
    }

    public String getXmlValueListTag() {
        return xmlValueListTag;
    }

    public String getXmlValueItemTag() {
        return xmlValueItemTag;
    }

    public String getPostName() {
        return postName;
    }

    public String getPostName2() {
        return postName2;
    }

    public String getPostCondName() {
        return postCondName;
    }

    public String getSortName() {
        return sortName;
    }

    public boolean isSortable() {
        // An empty sort name marks a filter that cannot be sorted. createTopicFilter always passes
        // an empty one, so topic filters are never sortable.
        return !sortName.equals("");
    }

    public boolean isExtra() {
        return extra;
    }

    public boolean isListFilter() {
        // Both list kinds share the value-list storage, so getValueArray and getValueListId treat
        // them alike.
        return type == FilterType.FILTERTYPE_LIST || type == FilterType.FILTERTYPE_BIGLIST;
    }

    public void reset() {
        active = false;
    }

    public void setActive() {
        active = true;
    }

    public boolean isActive() {
        return active;
    }
}
