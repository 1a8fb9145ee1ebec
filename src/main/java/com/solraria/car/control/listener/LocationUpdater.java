/*
 * Single-method callback interface that hands a SynthesisObject to its implementer on each
 * location update.
 */
package com.solraria.car.control.listener;

import com.solraria.car.control.data.sql.databaseobject.SynthesisObject;

public interface LocationUpdater {
    void onLocationUpdated(SynthesisObject SynthesisObject);
}
