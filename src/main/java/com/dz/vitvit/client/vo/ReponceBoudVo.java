/*
 * Holds the taxis get_cars_in_bound returns, as a list of MarkerVo.
 */
package com.dz.vitvit.client.vo;

import java.util.List;

/**
 * Answer of get_cars_in_bound.
 */
public class ReponceBoudVo {

    private List<MarkerVo> markers;

    public List<MarkerVo> getMarkers() {
        return markers;
    }
}
