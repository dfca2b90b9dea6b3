package org.soldanor.spell.dictionary;

/**
 * Thrown by a spell dictionary when it cannot do what it is asked,
 * for example when a word cannot be added.
 */
public class SpellDictionaryException extends Exception {
    private static final long serialVersionUID = 1L;

    public SpellDictionaryException(String message) {
        super(message);
    }
}
