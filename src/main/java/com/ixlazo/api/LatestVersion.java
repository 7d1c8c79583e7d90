package com.ixlazo.api;

import java.io.Serializable;
import java.util.Date;

/**
 * The newest web bundle that the API server offers; its dates are in UpdateManager's RFC 822
 * format.
 */
public class LatestVersion implements Serializable {

    /**
     * An explicit id keeps serialized copies readable after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    public long configurationId;
    public String url;
    public String hash;
    public boolean critical;
    public String screenDensity;
    public Date modificationTime;
}
