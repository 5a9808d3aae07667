/*
 * Pre-check reply: a list of service entries, each with type, value, title, description and status
 * strings. The list is null when absent.
 */
package com.garrira.android.v2.app.api.entity.user;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class ManualServicePreCheckModel extends JsonModel {

    public List<ArtificalServicesEntity> artificalServices;

    public static class ArtificalServicesEntity {
        public String type;
        public String value;
        public String title;
        public String desc;
        public String status;
    }
}
