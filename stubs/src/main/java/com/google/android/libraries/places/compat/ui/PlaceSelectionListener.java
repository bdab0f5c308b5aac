// Stand-in for the Places SDK compatibility library (PlaceSelectionListener): the real library asks
// Google's places server, which can't be had here.
package com.google.android.libraries.places.compat.ui;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.compat.Place;

public interface PlaceSelectionListener {
    void onPlaceSelected(Place place);

    void onError(Status status);
}
