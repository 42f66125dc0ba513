/*
 * Request body of ticked channel names; the setter keeps the list it is given rather than a copy,
 * so later changes to that list show up in the body.
 */
package com.gt.service.servicemodel;

import java.util.List;

/**
 * Body of the info-permit call: the communication channels the user ticked on the permit page.
 */
public class InfoPermitRequestModel {

    private List<String> communicationChannels;

    public void setCommunicationChannels(List<String> communicationChannels) {
        this.communicationChannels = communicationChannels;
    }
}
