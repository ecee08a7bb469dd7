package ag.common.data;

/**
 * Base of the API models that Gson reads. Models with a numeric id override getId().
 */
public class DataObject {
    public long getId() {
        return 0;
    }
}
