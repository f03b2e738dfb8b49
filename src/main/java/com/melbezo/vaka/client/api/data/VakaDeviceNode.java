package com.melbezo.vaka.client.api.data;

import java.util.List;

/**
 * Represents a Device within the Vaka system, i.e. 
 * a CCU, DCU, Module or Terminal.
 *
 */
public interface VakaDeviceNode {
	
	/**
	 * These constants carry no explicit code, so name() and ordinal() are their only identifiers,
	 * and renaming or reordering changes them. Informationterminal stands for web-reached
	 * terminals, kept apart from physical Terminal nodes.
	 */
	public enum DeviceType {
		
		/**
		 * Tells this node is acting as a CCU.
		 */
		Ccu,
		/**
		 * Tells this node is acting as a DCU.
		 */
		Dcu,
		/**
		 * Tells this node contains an IO module.
		 */
		Module,
		/**
		 * Tells this node is a physical Terminal. Should not
		 * be used for terminal sites which are only reachable
		 * over web pages.
		 */
		Terminal,
		/**
		 * Tells this node is a system based terminal accessible
		 * through a web page. This node type is used to distinguish
		 * between physical and system terminals, so DeviceContainer
		 * knows which type of terminals it can create from a system
		 * terminal node and which type of device nodes it should look
		 * for beneath a system terminal node.
		 */
		Informationterminal
	};
	
	/**
	 * Returns the firmware version for this Vaka node.
	 */
	public long getFirmwareVersion();
	
	/**
	 * Tells whether this {@code VakaDeviceNode} regards
	 * itself as connected to the its master. This in turn
	 * means that if there is a problem with communication
	 * with this node, either the blinking light on the node
	 * is not blinking or there is a malfunction on the connection
	 * between the two.
	 */
	public boolean isOnline();
	
	/**
	 * Returns the internal subnodes of this node.
	 */
	public List<VakaDeviceNode> getSubDeviceNodes();

	/**
	 * Returns the name of this Vaka node.
	 */
	public String getName();
	
	/**
	 * Returns the name of this node's type.
	 */
	public String getTypeName();
	
	/**
	 * Returns the type of this Vaka node.
	 */
	public DeviceType getType();
}
