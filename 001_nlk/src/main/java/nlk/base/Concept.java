package nlk.base;

/**
 * A concept of a map: a node labelled with an idea.
 */
public class Concept extends Node
{
    private static final long serialVersionUID = -2468335287761062915L;

    public Concept(String phrase)
    {
        super(phrase, 0);
    }

    public String prettyPrint()
    {
        return "Concept:" + getId() + ":" + getLabel() + "\n";
    }
}
