/*
 * Parses a SPARQL results document and checks getValue on it: the literal's text comes back with
 * &amp; decoded, a missing element name gives null, and a plain-text error body gives null from
 * XMLfromString.
 */
package com.renralio.artgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.w3c.dom.Element;

public class XMLFunctionTest {

    @Test
    public void readsTheLiteralOfAResultAndGivesNullForNoneOrNoXml() {
        Element sparql = XMLFunction.XMLfromString("<sparql xmlns=\"http://www.w3.org/2005/sparql-results#\"><results>"
                + "<result><binding name=\"abstract\"><literal xml:lang=\"en\">A &amp; B</literal></binding></result>"
                + "</results></sparql>").getDocumentElement();
        assertEquals("A & B", XMLFunction.getValue((Element) sparql.getElementsByTagName("result").item(0), "literal"));
        assertNull(XMLFunction.getValue(sparql, "uri"));
        assertNull(XMLFunction.XMLfromString("Virtuoso 37000 Error SP030: SPARQL compiler"));
    }
}
