/*
 * Event carrying an on or off state in a public field.
 */
package com.obdevo.tv.business.event;

public class SwitchEvent extends Event {

    public enum SwitchState{
        ON, OFF
    }

    public SwitchState state;

    public SwitchEvent(SwitchState state){
        super();
        this.state = state;
    }

}
