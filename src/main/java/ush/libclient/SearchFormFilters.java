package ush.libclient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.w3c.dom.Element;

/**
 * Contains array of elements of type Filter that defines search filters.
 * It can load them from xml and provide an Iterator for this list.
 */
class SearchFormFilters implements Iterable<Filter> {
  private static SearchFormFilters filters = null;    // Unique instance of SearchFormFilters
  /**
   * Filter list
   */
  private Filter[] filterArray;

  public static SearchFormFilters getFilterList() {
  	if (filters == null)
          filters = new SearchFormFilters();
  	return filters;
  }

  private SearchFormFilters() {
    // Load default filters values
    Filter.NO_CONDITION_TEXT = Global.getString(R.string.spinnerfilter_no_conditions);
      String[] authorcond = {"authorBegins", Global.getString(R.string.textfilter_starts_with),
    		  "authorContainsWords", Global.getString(R.string.textfilter_contains_words),
    		  "authorContainsText",  Global.getString(R.string.textfilter_contains_text) };
    String[] namecond = {"begins", Global.getString(R.string.textfilter_starts_with),
      "contains", Global.getString(R.string.textfilter_contains_words),
      "containsText", Global.getString(R.string.textfilter_contains_text) };
    String[] topiccond = {"tree", Global.getString(R.string.topicfilter_tree),
        "topic", Global.getString(R.string.topicfilter_topic) };
    
    filterArray = new Filter[] {
      Filter.createTextFilter("Author", authorcond, "author", "author_cond", "author",
          100, false),  // Author search filter
      Filter.createTextFilter("Title", namecond, "name_value", "name_cond", "name",
          100, false),  // Name search filter
      Filter.createTopicFilter("Topic", topiccond, "topic_path", "topic_cond", false), // Topic search filter,
      Filter.createListFilter("Language", "LanguageList", "Language", "language", "", true),  // Language filter,
      Filter.createListFilter("DocumentType", "DocTypeList", "DocType", "doc_type", "doc_type", true),  // Document type
      Filter.createIntervalFilter("PublicationYear", "year_from", "year_to", "publ_year", 4, true),  // Publication year
      Filter.createStringFilter("PublicationPlace", "public_place", "", 100, true),  // Publication place
      Filter.createStringFilter("Publisher", "publisher", "", 100, true),   // Publisher
      Filter.createStringFilter("UDC", "udc", "", 100, true),   // UDC
      Filter.createStringFilter("ISBN", "isbn", "", 100, true),   // ISBN
      Filter.createStringFilter("Cipher", "cipher", "", 100, true),   // Cipher
      Filter.createStringFilter("Annotation", "annotation", "", 100, true),   // Annotation
      Filter.createCheckBoxFilter("HasFile", "has_file", "on", "", false),             // Has file on server
      Filter.createBigListFilter("Discipline", "DisciplineList", "Discipline", "discipline", "", false), // Discipline filter
    };
  }

  /**
   * Get Filter from list by index
   * @param i
   * @return Filter instance
   */
  public Filter getFilter(int i) {
    return filterArray[i];
  }

  /**
   * Get Filter from list by id
   * @param id
   * @return Filter instance or null if there is no filter with specified id
   */
  public Filter getFilterById(int id) {
    for (int i = 0; i < filterArray.length; i++) {
      if (filterArray[i].getId() == id) return filterArray[i];
    }
    return null;
  }

  /**
   * Get Filter from list by name in XML
   * @param xmlName
   * @return Filter instance or null if there is no filter with such name in XML
   */
  public Filter getFilterByXmlName(String xmlName) {
    for (int i = 0; i < filterArray.length; i++) {
    	if (filterArray[i].getXmlName().equals(xmlName)) return filterArray[i];
    }
    return null;
  }

  /**
   * Return number of active filters from list
   * @return number of active filters
   */
  public int size() {
	int cnt = 0;
	for (int i = 0; i < filterArray.length; ++i) {
		if (filterArray[i].isActive())
			++cnt;
	}
    return cnt;
  }

  /**
   * Create iterator over active filters of SearchFormFilters list
   * @return Iterator
   */
  public Iterator<Filter> iterator() {
    return new Iterator<Filter>() {
      private int index = -1;

      @Override
      public Filter next() throws NoSuchElementException {
          for (int i = index + 1; i < filterArray.length; ++i) {
        	  if (filterArray[i].isActive()) {
        		  index = i;
                  return filterArray[i];
        	  }
          }
          throw new NoSuchElementException();
      }
      @Override
      public boolean hasNext() {
          for (int i = index + 1; i < filterArray.length; ++i) {
        	  if (filterArray[i].isActive())
        		  return true;
          }
          return false;
      }
      @Override
      public void remove() throws UnsupportedOperationException {
    	  throw new UnsupportedOperationException();
      }
    };
  }

  private static void loadListValues(Filter filter, Element root) {
    String text;
    List<Filter.ListValue> list = new ArrayList<Filter.ListValue>();
    list.add(new Filter.ListValue("0", " " + Filter.NO_CONDITION_TEXT));
    List<Element> il = XmlParserDOM.getChildrenByTagName(root, filter.getXmlValueListTag());
    for (Element el: il) {
      List<Element> vl = XmlParserDOM.getChildrenByTagName(el, filter.getXmlValueItemTag());
      for (Element le: vl) {
        text = XmlParserDOM.getElementText(le).trim();
        if (!text.equals(""))
          list.add(new Filter.ListValue(le.getAttribute("id"), text));
      }
    }
    filter.setValueList(list);
  }

  /**
   * Load values from XML to set
   * This procedure reset active values, sets active filters from FilerList
   * It loads values for active list filters
   * @param xml XML document
   * @return False if cannot parse xml file
   */
  public boolean loadActiveFilters(String xml) {
      int i;
      for (i = 0; i < filterArray.length; ++i) {
    	  filterArray[i].reset();
      }
      Element root = XmlParserDOM.parse(xml);
      if (root == null) return false;
      List<Element> ul = XmlParserDOM.getChildrenByTagName(root, "FilterList");
      for (Element el: ul) {
    	  List<Element> vl = XmlParserDOM.getChildrenByTagName(el, "Filter");
    	  for (Element e: vl) {
            Filter filter = getFilterByXmlName(XmlParserDOM.getElementText(e));
            if (filter != null)
              filter.setActive();
    	  }
      }
      // Load values for active list filters
      for (i = 0; i < filterArray.length; ++i) {
		  if (filterArray[i].isActive() && filterArray[i].isListFilter()) {
	          loadListValues(filterArray[i], root);
		  }
	  }
      return true;
  }
};
