/*
 * Holds the status of mes_courses_passager and its list of MissionVo; getMes_courses returns that
 * list object itself.
 */
package com.dz.vitvit.client.vo;

import java.util.List;

/**
 * Answer of mes_courses_passager.
 */
public class MesMissionsVo {

    private String status;
    private List<MissionVo> mes_courses;

    public String getStatus() {
        return status;
    }

    public List<MissionVo> getMes_courses() {
        return mes_courses;
    }
}
