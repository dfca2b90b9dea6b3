package nlk.base;

/**
 * Common type of the model's objects: each carries a unique id.
 */
public interface Base
{
    ObjectId getId();
}
