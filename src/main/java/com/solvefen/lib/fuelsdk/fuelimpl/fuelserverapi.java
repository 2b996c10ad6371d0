/*
 * Pairs a name with a URL prefix; the monitor reports requests whose URL starts with that prefix
 * under the name.
 */
package com.solvefen.lib.fuelsdk.fuelimpl;

public class fuelserverapi {

    private String mName = null;
    private String mEndPointPrefix = null;

    public fuelserverapi(String name, String endPointPrefix) {
        mName = name;
        mEndPointPrefix = endPointPrefix;
    }

    public String endPointPrefix() {
        return mEndPointPrefix;
    }

    public String name() {
        return mName;
    }
}
