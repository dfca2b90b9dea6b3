/*
 * Holds one map note's author, e-mail and text, and carries them through Entity's key-value table.
 * The fields are transient: updateHashtable copies them into the table under their field names
 * before storing, and readFields copies them back after loading. Both methods must therefore use
 * the same three keys.
 */
package nlk.annotate;

import nlk.base.Entity;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;

/**
 * A note written on a map: its text, with the author's name and e-mail, each as shown
 * ("by: ...", "e-mail: ...").
 */
public class AnnotateEntity extends Entity
{
    private transient String _author;
    private transient String _email;
    private transient String _text;

    private static final long serialVersionUID = -8530771226359915082L;

    public AnnotateEntity(String author, String email, String text)
    {
        // 3 matches the three transient fields handled below.
        super(3);
        _author = author;
        _email = email;
        _text = text;
    }

    public String getAuthorText()
    {
        return _author;
    }

    public String getEmailText()
    {
        return _email;
    }

    public String getAnnotationText()
    {
        return _text;
    }

    protected void readFields() throws IncompatibleVersionXcp, EssentialFieldMissingXcp
    {
        super.readFields();
        _author = (String) get("_author");
        _email = (String) get("_email");
        _text = (String) get("_text");
    }

    public void updateHashtable()
    {
        super.updateHashtable();
        put("_author", _author);
        put("_email", _email);
        put("_text", _text);
    }
}
