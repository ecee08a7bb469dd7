package ag.a24h.api.models.system;

import ag.common.data.DataObject;

import com.google.gson.annotations.SerializedName;

/**
 * Where a push leads: the type and id form the deep link content://<package>/<type>/<id>.
 */
public class Destination extends DataObject {
    @SerializedName("id")
    private long id;
    @SerializedName("type")
    public String type;
    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;
    @SerializedName("src")
    public String src;

    public Destination() {
    }

    /**
     * The third argument is taken in the callers' form and not kept.
     */
    public Destination(long id, String type, long parentId) {
        this.id = id;
        this.type = type;
    }

    /**
     * Throws NumberFormatException when the text is not a whole number.
     */
    public void setId(String id) {
        this.id = Long.parseLong(id);
    }

    @Override
    public long getId() {
        return id;
    }

    public String getStringId() {
        return String.valueOf(id);
    }
}
