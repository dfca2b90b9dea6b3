package org.soldanor.spell.dictionary;

import java.util.List;

/**
 * Basic interface to a spell dictionary.
 *
 * Dictionary contains a list of known words, and allows
 * modification of that list of known words. It also
 * allows checking words against its list, and provides
 * a list of suggestions when a word is not known.
 *
 */
public interface SpellDictionary {
    /**
     * Method to add a word
     *
     * @param word - the word to add
     *
     * @exception SpellDictionaryException if the word cannot
     * be added.
     */
    public void addWord(String word) throws SpellDictionaryException;

    /**
     * Method to check to see if a word is spelled correctly
     */
    public boolean isCorrect(String word);

    /**
     * Method to get suggestions for a misspelled word.
     */
    public List getSuggestions(String word);
}
