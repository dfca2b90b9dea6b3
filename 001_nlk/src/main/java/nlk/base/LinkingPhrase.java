package nlk.base;

/**
 * A linking phrase of a map: the node that joins two concepts into a proposition.
 */
public class LinkingPhrase extends Node
{
    private static final long serialVersionUID = 3190718458214466097L;

    public LinkingPhrase(String phrase)
    {
        super(phrase, 0);
    }

    public String prettyPrint()
    {
        return "LinkingPhrase:" + getId() + ":" + getLabel() + "\n";
    }
}
