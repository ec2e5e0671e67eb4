/*
 * Holds a list of Destination objects and turns it into a summary string.
 */
package com.soldaria.android.ui.lifestream.pojo;

import java.util.List;

public class GetFeedsResult {

    private List<Destination> destinations;

    public List<Destination> getDestinations() {
        return destinations;
    }

    public void setDestinations(List<Destination> destinations) {
        this.destinations = destinations;
    }

    @Override
    public String toString() {
        // Returns null rather than empty text when destinations is null. Two destinations give the
        // size header "[size=2]:" followed by each Destination's own toString, with no separator
        // between them.
        String out = null;
        StringBuffer destBuf = null;

        if (destinations != null) {
            destBuf = new StringBuffer();
            destBuf.append("destiations[size=");
            destBuf.append(destinations.size());
            destBuf.append("]:");
            for (Destination d : destinations)
                destBuf.append(d.toString());

            out = destBuf.toString();
        }

        return out;
    }

}
