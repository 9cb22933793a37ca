package oracle.viz.topview.ds;

import oracle.viz.topview.types.LinkDesc;
import oracle.viz.topview.types.NodeDesc;

/* Presentation attributes of nodes, links and their types */ 
 public class VizAttributes {

 	// Presentation properties
 	public NodeDesc nodeD = null;
 	/**
 	 * Only one of nodeD or linkD is normally used, depending on whether the owner is a node or a
 	 * link.
 	 */
 	public LinkDesc linkD = null;

 	// Viz-specific attributes...
 	public boolean showChildren = false;

 	/**
 	 * Leaves both descriptions null and children collapsed.
 	 */
 	public VizAttributes() { }
 	public VizAttributes(NodeDesc nodeDesc, LinkDesc linkDesc) {
 		this.nodeD = nodeDesc;
 		this.linkD =  linkDesc;
 	}


     }
