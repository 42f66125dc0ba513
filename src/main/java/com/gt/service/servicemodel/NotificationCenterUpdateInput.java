/*
 * Update request for one notification: its id plus a transit status and an engagement status. All
 * three are boxed types, so any of them can be left null instead of defaulting to zero.
 */
package com.gt.service.servicemodel;

public class NotificationCenterUpdateInput {
    private Long id;
    private Integer transitStatus;
    private Integer engagementStatus;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getTransitStatus() {
        return transitStatus;
    }

    public void setTransitStatus(Integer transitStatus) {
        this.transitStatus = transitStatus;
    }

    public Integer getEngagementStatus() {
        return engagementStatus;
    }

    public void setEngagementStatus(Integer engagementStatus) {
        this.engagementStatus = engagementStatus;
    }
}
