/*
 * Checks the filter model, the address setting, the URL check and the XML helpers under
 * Robolectric, without the network. Filter lists are loaded from inline XML. The tests then check
 * how filters share out view ids, what texts and ids their conditions and value lists give, how a
 * typed address is normalised, and what the DOM helpers return for bad or incomplete input.
 */
package ush.libclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void filtersTakeSeparateIdRangesBelowTheSortViews() {
        SearchFormFilters filters = SearchFormFilters.getFilterList();
        // The list names four filters, but only three come back from iteration, so the unknown
        // name is dropped while loading still reports success.
        assertTrue(filters.loadActiveFilters("<DocSearchForm><FilterList><Filter>Author</Filter>"
                + "<Filter>Topic</Filter><Filter>Language</Filter><Filter>Unknown</Filter></FilterList></DocSearchForm>"));
        List<Integer> ids = new ArrayList<Integer>();
        for (Filter filter : filters) {
            // Every pair of filter ids is at least 10 apart, so each filter owns a block of ten
            // view ids; SearchTest reaches controls at id+1 and id+3 inside that block.
            for (int id : ids)
                assertTrue(Math.abs(filter.getId() - id) >= 10);
            // The whole block, up to id+9, must stay at or below getMaxId, because the sort
            // spinners are placed just above it.
            assertTrue(filter.getId() + 9 <= Filter.getMaxId());
            ids.add(filter.getId());
        }
        assertEquals(3, ids.size());
        // Ids follow the order of the XML list, so the second id is Topic's.
        assertEquals(filters.getFilterByXmlName("Topic"), filters.getFilterById(ids.get(1)));
    }

    @Test
    public void conditionsAndListValuesGiveTheirTextsAndIds() {
        SearchFormFilters filters = SearchFormFilters.getFilterList();
        // The entry with id 8 has blank text, and the expected array below has no entry for it.
        filters.loadActiveFilters("<DocSearchForm><FilterList><Filter>Language</Filter></FilterList>"
                + "<LanguageList><Language id=\"7\">English</Language><Language id=\"8\"> </Language></LanguageList></DocSearchForm>");
        Filter author = filters.getFilterByXmlName("Author");
        assertArrayEquals(new String[]{"starts with", "contains words", "contains text"}, author.getValueArray());
        // A condition's index maps to a server-side id: index 1 of Author gives
        // "authorContainsWords", and index 1 of Topic gives "topic".
        assertEquals("authorContainsWords", author.getValueListId(1));
        assertTrue(author.isSortable());
        assertEquals("Author:", author.getTitle());
        assertEquals("topic", filters.getFilterByXmlName("Topic").getValueListId(1));

        Filter language = filters.getFilterByXmlName("Language");
        // An " any" entry is put in front of the server's list, and its id is "0".
        assertArrayEquals(new String[]{" any", "English"}, language.getValueArray());
        assertEquals("0", language.getValueListId(0));
        assertEquals("7", language.getValueListId(1));
        assertFalse(language.isSortable());
        // Author was not in this FilterList, so it is inactive, though its texts are still
        // available.
        assertFalse(author.isActive());
        // A form with no FilterList makes loading fail.
        assertFalse(filters.loadActiveFilters("<DocSearchForm>"));
    }

    @Test
    public void addressGetsItsSchemeAndClosingSlash() {
        // An empty address stays empty; no scheme is added to it.
        Settings.putStringPreference("address", "");
        assertEquals("", Settings.getAddress());
        Settings.putStringPreference("address", " lib.example.org/cat ");
        assertEquals("http://lib.example.org/cat/", Settings.getAddress());
        Settings.putStringPreference("address", "https://lib.example.org:8443/cat");
        assertEquals("https://lib.example.org:8443/cat/", Settings.getAddress());
        // Both the scheme and the closing slash are removed, while the port is kept.
        assertEquals("lib.example.org:8443/cat", Settings.getAddressNoPrefix());
        assertTrue(Global.isValidURL(Settings.getAddress()));
        // A host containing a space and a non-HTTP scheme are both rejected.
        assertFalse(Global.isValidURL("http://bad address/"));
        assertFalse(Global.isValidURL("ftp://lib.example.org/"));
    }

    @Test
    public void parserAnswersNullForBadXmlAndEmptyForMissingData() {
        // Unclosed or non-XML input gives null rather than an exception.
        assertNull(XmlParserDOM.parse("<Document><Card>"));
        assertNull(XmlParserDOM.parse("not xml"));
        Element root = XmlParserDOM.parse("<R><L><I>a</I><I>&lt;b&gt;</I></L></R>");
        // The texts of every L/I element are joined with "<br>", and the decoded "&lt;b&gt;" is
        // not escaped again.
        assertEquals("a<br><b>", XmlParserDOM.getDataListHtml(root, new String[]{"L", "I"}));
        assertEquals("", XmlParserDOM.getData(root, new String[]{"L", "Missing"}));
        // Input with trailing non-digits gives 0, not the 12 at its start.
        assertEquals(0, Global.toInt("12a"));
    }
}
