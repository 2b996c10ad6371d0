/*
 * Pairs a modvars name with the JSON that its producer returned; ModvarsManager builds one for
 * each successful get.
 */
package galnofen.android.impl.vars;

import org.json.JSONObject;

/**
 * One named set of module variables as produced.
 */
public class Modvars {

    private final String name;
    private final JSONObject values;

    public Modvars(String name, JSONObject values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public JSONObject getValues() {
        return values;
    }
}
