package nlk.annotate;

/**
 * Annotations of a map are stored with it as a part of this name.
 */
public class AnnotateMod
{
    public static final String ANNOTATION_PART_NAME = "annotations";
}
