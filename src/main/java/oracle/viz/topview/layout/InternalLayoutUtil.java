package oracle.viz.topview.layout;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Private utility methods to help out with layouts.
*/

public class InternalLayoutUtil {

    // a copy constructor for the LayoutNodeContainer
    // the TopologyDesc is not copied over since it will not change
    // we create new LayoutNodes for our nodecontainer.
    public static void copyLNC(LayoutNodeContainer sourceNC, 
			       LayoutNodeContainer destNC) {
	// Every LayoutNode is rebuilt against destNC, so the copies point at the new container, while
	// the link collections below are passed across as the same references.
	Hashtable newVizData = new Hashtable();
	LayoutNode newNode = null;
	LayoutNode oldNode = null;
	Enumeration nodeValEnum = sourceNC.getVizData().elements();
	while (nodeValEnum.hasMoreElements()) {
	    oldNode = (LayoutNode)nodeValEnum.nextElement();
	    newNode = createLayoutNode(destNC, oldNode);
	    newVizData.put(newNode.getVizId(), newNode);
	}
	destNC.setVizData(newVizData);
	// The source's link collections are handed over by reference rather than rebuilt, unlike the
	// nodes above.
	destNC.setVizlinksIn(sourceNC.getVizlinksIn());
	destNC.setVizlinksOut(sourceNC.getVizlinksOut());

	destNC.setDepth(sourceNC.getDepth());
	destNC.setFocus(sourceNC.getFocus());
	destNC.setZoomFactor(sourceNC.getZoomFactor());
    }
    
    public static LayoutNode createLayoutNode(LayoutNodeContainer lnc,
					      LayoutNode origNode) {
	return new LayoutNode(lnc, origNode);
    }
}
