/*
 * Carries an event type code and a resource ID. Both fields are public, so callers can read and
 * write them without the accessors.
 */
package com.dorletec.runningman.bean;

import java.io.Serializable;

public class OrderMsgBean implements Serializable {
    
    public int eventType;
    
    public String resourceID;
    
    public void setEventType(int eventType) {
        this.eventType = eventType;
    }
    
    public void setResourceID(String resourceID) {
        this.resourceID = resourceID;
    }
    
    public int getEventType() {
        return eventType;
    }
    
    public String getResourceID() {
        return resourceID;
    }
}
