package nlk.base;

import java.awt.font.TextAttribute;
import java.io.Serializable;
import java.text.AttributedCharacterIterator;
import java.util.StringTokenizer;

/**
 * The string form is start|end|ATTRIBUTE|value, for example "0|5|SIZE|12.0" for 12-point text over
 * characters 0 to 4.
 */
public class LocalStyleInfo implements Serializable
{
    /**
     *  key for this localstyle object
     */
    public AttributedCharacterIterator.Attribute _attrib;

    /**
     *  object containing the local styel value
     */
    public Object _value;

    /**
     * start index in the corresponding string for this local style
     */
    public int _startIndex;

    /**
     * end index in the corresponding string for this local style
     */
    public int _endIndex;

    /**
     * Default constructor which creates an empty local style.
     */
	public LocalStyleInfo() {
        _startIndex = 0;
        // With the end index exclusive, start 0 and end -1 cover no characters.
        _endIndex = -1; // java attribute specs use end index SOMETHING + 1
		_attrib = null;
		_value = null;
	}

    /**
     * Constructor which creates a local style from its string form,
     * as produced by toString().
     */
	public LocalStyleInfo(String info) {
        // A null info throws NullPointerException here, since this line is outside the try. The
        // tokenizer also skips empty tokens, so a value holding "|" is cut at the first one.
        StringTokenizer str = new StringTokenizer(info, "|");
        try
        {
            _startIndex = Integer.parseInt(str.nextToken());
            _endIndex = Integer.parseInt(str.nextToken());
            String attrib = str.nextToken();
            // Names are matched with startsWith, and an unknown name leaves _attrib and _value
            // null while keeping the parsed indices.
            if (attrib.startsWith("FAMILY"))
            {
                _attrib = TextAttribute.FAMILY;
                _value = str.nextToken();
            }
            else if (attrib.startsWith("SIZE"))
            {
                _attrib = TextAttribute.SIZE;
                _value = new Float(str.nextToken());
            }
            else if (attrib.startsWith("WEIGHT"))
            {
                _attrib = TextAttribute.WEIGHT;
                _value = new Float(str.nextToken());
            }
            else if (attrib.startsWith("POSTURE"))
            {
                _attrib = TextAttribute.POSTURE;
                _value = new Float(str.nextToken());
            }   
            else if (attrib.startsWith("UNDERLINE"))
            {
                _attrib = TextAttribute.UNDERLINE;
                _value = new Integer(str.nextToken());
            }
            else if (attrib.startsWith("FOREGROUND"))
            {
                _attrib = TextAttribute.FOREGROUND;
                _value = new nlk.base.ExtColor(str.nextToken());
            }
            else if (attrib.startsWith("BACKGROUND"))
            {
                _attrib = TextAttribute.BACKGROUND;
                _value = new nlk.base.ExtColor(str.nextToken());
            }
            else if (attrib.startsWith("SUPERSCRIPT"))
            {
                _attrib = TextAttribute.SUPERSCRIPT;
                _value = new Integer(str.nextToken());
            }  
        }
        catch (Exception e)
        {
            // Any parse failure resets this to the empty style instead of passing the exception to
            // the caller.
            e.printStackTrace();
            _startIndex = 0;
            _endIndex = -1; // java attribute specs use end index SOMETHING + 1
		    _attrib = null;
		    _value = null;
        }
    }

    /**
     * Returns a string representation of the local style.
     * @return a string specifying Local Style
     */
	public String toString()
    {
        StringBuffer retVal = new StringBuffer();

        retVal.append(_startIndex);
        retVal.append("|");
        retVal.append(_endIndex);
        retVal.append("|");

        // An attribute not listed writes no name, so its value lands in the name slot and does not
        // parse back.
        if (_attrib == TextAttribute.FAMILY)
            retVal.append("FAMILY|");
        else if (_attrib == TextAttribute.SIZE)
            retVal.append("SIZE|");
        else if (_attrib == TextAttribute.WEIGHT)
            retVal.append("WEIGHT|");
        else if (_attrib == TextAttribute.POSTURE)
            retVal.append("POSTURE|");
        else if (_attrib == TextAttribute.UNDERLINE)
            retVal.append("UNDERLINE|");
        else if (_attrib == TextAttribute.FOREGROUND)
            retVal.append("FOREGROUND|");
        else if (_attrib == TextAttribute.BACKGROUND)
            retVal.append("BACKGROUND|");
        else if (_attrib == TextAttribute.SUPERSCRIPT)
            retVal.append("SUPERSCRIPT|");

        // A null value is written as the text "null".
        retVal.append(_value);
    
        return retVal.toString();
    }

    /**
     * Compares a local style object against a string or other local style object
     * to determine if they have the same contents.
     * @return true if they match, false otherwise
     */
	public boolean equals(Object inObj)
    {
        // only local styles and strings can match
        if ((inObj instanceof LocalStyleInfo) || (inObj instanceof String))
            // compare the string forms
            return this.toString().equals(inObj.toString());
        else
            return false;
    }

    /**
     * Returns a hash code based on the string form, consistent with equals.
     * @return the hash code of the string form
     */
	public int hashCode()
    {
        return this.toString().hashCode();
    }
}
