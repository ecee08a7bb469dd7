package ag.common.wrapper;

/**
 * Base of the static wrappers around outside services.
 */
public class Wrapper {
}
