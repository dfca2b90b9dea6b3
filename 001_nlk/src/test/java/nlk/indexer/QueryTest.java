package nlk.indexer;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * How CMQuery rewrites what a user types into the query on the index.
 */
public class QueryTest {

  private static String rewrite(String q) {
    return CMQuery.getWildcardWordQuery(q).toString("words");
  }

  @Test
  public void shortWordsBecomePrefixesLongerOnesInfixes() {
    assertEquals("*concept* maps*", rewrite("concept maps"));
    assertEquals("rain*", rewrite("rain"));
    assertEquals("biol*", rewrite("biol*"));
  }

  @Test
  public void quotedPhrasesAndWordsAreExact() {
    assertEquals("\"water cycle\"", rewrite("\"water cycle\""));
    assertEquals("rain", rewrite("\"rain\""));
  }

  @Test
  public void fieldsSignsAndGroups() {
    assertEquals("title:*river* -cmProp:x*", rewrite("title:river"));
    assertEquals("-rain* +*water*", rewrite("-rain +water"));
    assertEquals("+title:map* +*concept*", rewrite("title:map AND words:concept"));
    // a word after an inner group stays in the group that encloses it
    assertEquals("+(a* +(bb* dd*) cc*)", rewrite("+(a +(bb dd) cc)"));
  }
}
