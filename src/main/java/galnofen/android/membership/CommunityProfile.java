/*
 * Holds a community's name, summary and optional picture URI. It is built from a name alone or
 * from server JSON, and written back with toJson. In both directions the summary uses the JSON key
 * "description". Uri is not Serializable, so the picture field is transient and
 * writeObject/readObject carry it as a string. equals and hashCode compare all three fields.
 */
package galnofen.android.membership;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.util.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A profile payload for community.
 * @see Community
 */
public class CommunityProfile implements Serializable {
    private String name ;
    private String summary ;
    private transient Uri pictUrl ;


    public CommunityProfile(String name) {
        this.name = name ;
    }

    protected CommunityProfile(JSONObject json) throws JSONException, GalnofenException {
        // "name" is required; without it this throws a GalnofenException with no message.
        // Description and picture URL are optional and become null.
        if (!json.has("name")) {
            throw ExceptionManager.newException(GalnofenException.class) ;
        }

        this.name = json.getString("name") ;
        this.summary = JsonHelper.traverse(json,"description").asString(null) ;
        String pictUrl = JsonHelper.traverse(json,"pictUrl").asString(null) ;
        if (pictUrl != null) {
            this.pictUrl = Uri.parse(pictUrl) ;
        }
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true ;
        }
        if (o == null || getClass() != o.getClass()) {
            return false ;
        }

        CommunityProfile that = (CommunityProfile) o ;

        // name must be non-null here and in hashCode. summary and pictUrl may be null, and two
        // null values count as equal.
        if (!name.equals(that.name)) {
            return false ;
        }
        if (summary != null ? !summary.equals(that.summary) : that.summary != null) {
            return false ;
        }
        if (pictUrl != null ? !pictUrl.equals(that.pictUrl) : that.pictUrl != null) {
            return false ;
        }

        return true ;
    }
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject() ;
        // The default fields (name, summary) are written first, then the URI as its string or
        // null. readObject must read them in this same order.
        out.writeObject(pictUrl == null ? null : pictUrl.toString()) ;
    }
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject() ;
        String raw = (String) in.readObject() ;
        // A null string gives back a null URI; otherwise Uri.parse rebuilds the URI from its
        // string.
        pictUrl = raw == null ? null : Uri.parse(raw) ;
    }
    public String getName() {
        return name ;
    }

    public Uri getPictUrl() {
        return pictUrl ;
    }

    public String getSummary() {
        return summary ;
    }
    @Override
    public int hashCode() {
        // Null optional fields add 0. For example, a profile with only a name hashes to 961 times
        // name.hashCode(), because it is multiplied by 31 twice.
        int result = name.hashCode() ;
        result = 31 * result + (summary != null ? summary.hashCode() : 0) ;
        result = 31 * result + (pictUrl != null ? pictUrl.hashCode() : 0) ;
        return result ;
    }

    public void setName(String name) {
        this.name = name ;
    }

    public void setPictUrl(Uri pictUrl) {
        this.pictUrl = pictUrl ;
    }

    public void setSummary(String summary) {
        this.summary = summary ;
    }

    public JSONObject toJson() throws JSONException {
        Map<String,String> map = new HashMap<String,String>() ;

        // The summary goes out under "description", matching the key the JSON constructor reads.
        map.put("name", name) ;
        map.put("description", summary) ;
        map.put("pictUrl", pictUrl != null ? pictUrl.toString() : null) ;

        return new JSONObject(map);
    }
}
