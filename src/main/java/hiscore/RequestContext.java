package hiscore;

/**
 * The context a request is made in; nothing reads it.
 */
public interface RequestContext {
}
