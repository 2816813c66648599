/*
 * Holds one event type record, with a name, a unique code and an ID, as a plain bean. Its children
 * list lets types nest into a tree of any depth.
 */
package cn.com.pelrara.publicinspectcd.util.eventtype;

import java.util.ArrayList;

public class EventType {
	private String eventName;       //巡查类型名称
	private String uniquecode;      //巡查类型code
	private String ID;              //巡查类型id
	/**
	 * The list is stored and returned by reference and may be null until setChildren is called.
	 */
	private ArrayList<EventType> children;
	public String getEventName() {
		return eventName;
	}
	public void setEventName(String eventName) {
		this.eventName = eventName;
	}
	public String getUniquecode() {
		return uniquecode;
	}
	public void setUniquecode(String uniquecode) {
		this.uniquecode = uniquecode;
	}
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		this.ID = iD;
	}
	public ArrayList<EventType> getChildren() {
		return children;
	}
	public void setChildren(ArrayList<EventType> children) {
		this.children = children;
	}
}
