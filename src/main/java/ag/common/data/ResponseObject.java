package ag.common.data;

public class ResponseObject {
    /**
     * Base of the models' load callbacks.
     */
    public interface LoaderResult {
    }
}
