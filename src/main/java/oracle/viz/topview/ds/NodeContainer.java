/*
 * Holds a view's copy of a node graph keyed by viz ids rather than data ids, so one data node can
 * appear under several ids. addVizNode registers a node and issues its viz id, addVizLink records
 * a link in both the in and out tables, each shaped as viz id, then link type, then other end's
 * viz id, then Link, and merge copies another container's nodes and links in while remapping ids.
 * Focus and depth are only stored and returned here.
 */
package oracle.viz.topview.ds;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;
import oracle.viz.nodenet.Node;

/**
 * Container for storing Node Tree.
 * 
 * NOTE: 
 * focusId and depth are only stored here for the caller's convenience.
 *
 */ 
public class NodeContainer {
  Object focusId = null;
  Hashtable vizNodes = null;
  int depth = -1;
  Hashtable vizLinksIn = null;
  Hashtable vizLinksOut = null;
  /**
   * Static, so every container draws from one counter and viz ids are unique across containers.
   */
  protected static int vizId = 0;
  /**
   * Remembers the most recent viz id issued for each data id in this container.
   */
  Hashtable dataIdToVizId = new Hashtable();          

  /**
   * Equality is by identity, so two ids with the same number are still different table keys;
   * toString prints as NC(5).
   */
  private static class vizIdClass {
      int vizId;

      public vizIdClass( int vizId ) {
          this.vizId  = vizId;
      }
      public String toString() {
          return "NC(" + vizId + ")";
      }
  }

  static Object nextVizId() {
      return  new vizIdClass(vizId++);
  }
  
  /**
   * @param nodeId Node to make the origin for this Node Container
   */ 
  public void setFocus(Object nodeId) {
    this.focusId = nodeId;
  }

  public Object getFocus() {
      return this.focusId ;
  }

  public void setDepth(int depth) {
    this.depth = depth;
  }

  public int getDepth() {
    return this.depth;
  }

  public Hashtable getVizData() {
    return vizNodes;
  }

  public void setVizData(Hashtable vizNodes) {
    this.vizNodes = vizNodes;
  }

  public Hashtable getVizlinksIn() {
     return this.vizLinksIn;
  }

  public void setVizlinksIn(Hashtable vizLinksIn) {
     this.vizLinksIn = vizLinksIn;
  }


  public Hashtable getVizlinksOut() {
     return this.vizLinksOut;
  }

  public void setVizlinksOut(Hashtable vizLinksOut) {
     this.vizLinksOut = vizLinksOut;
  }
  
  /**
   * When duplicate is false, an existing viz id is reused if one is found.
   */
  public Object addVizNode(Node dataNode, boolean duplicate) {
      Object vizId = null;
      Object dataId = dataNode.getDataId();      
      // With duplicate true a fresh id is always issued and overwrites the mapping: calls false,
      // true, false on one node give NC(0), NC(1), then NC(1) again.
      if (!duplicate) {
         vizId = dataIdToVizId.get(dataId);
      }
      if (vizId == null) {
         vizId = nextVizId();
         dataIdToVizId.put(dataId, vizId);
      }      
      vizNodes.put(vizId, dataNode);
      return vizId;
  }


  public Link addVizLink(Object srcVizId, Object dstVizId, LinkType linkType) {
      return addVizLink(srcVizId, dstVizId, linkType, true, true);
  }


   public Link addVizLink(Object srcVizId, Object dstVizId, LinkType linkType,
                      boolean addInLink, boolean addOutLink) {
       // An id missing from vizNodes leaves that end of the link null.
       Node srcNode = (Node)vizNodes.get(srcVizId);
       Node dstNode = (Node)vizNodes.get(dstVizId);

       Link linkTypeLink = new Link();
       linkTypeLink.setDestData(dstNode);
       linkTypeLink.setSrcData(srcNode);
       linkTypeLink.setLinkType(linkType);
       VizAttributes vattr = null;
           vattr = new VizAttributes();
       linkTypeLink.setAttribute(DefaultDataSource.VIZATTRIBUTE_KEY,vattr);

       // The in-table is keyed by destination and the out-table by source, so each end can find
       // the link.
       if( addInLink )
           addVizLink(vizLinksIn, dstVizId, srcVizId, linkTypeLink);
       if( addOutLink )
           addVizLink(vizLinksOut, srcVizId, dstVizId, linkTypeLink);

       return linkTypeLink;
   }

  /**
   * Nested tables are created on first use; a second link with the same from id, type and to id
   * replaces the first.
   */
  protected void addVizLink(Hashtable vizLinks, Object fromNodeId, Object toNodeId, Link link) {
      LinkType linkType = link.getLinkType();
      Hashtable linksHash = (Hashtable)vizLinks.get(fromNodeId);
      if (linksHash == null) {
	linksHash = new Hashtable();
	vizLinks.put(fromNodeId, linksHash);
      }
      
      Hashtable linkTypeHash = (Hashtable)linksHash.get(linkType);
      if (linkTypeHash == null) {
	linkTypeHash = new Hashtable();
	linksHash.put(linkType, linkTypeHash);
      }
      linkTypeHash.put(toNodeId, link);
  }
  /**
   * Shared empty mapping, so merge uses source viz ids unchanged.
   */
  protected static Hashtable emptyMapping = new Hashtable(1);  
  public void merge(NodeContainer src) {
      merge(src, emptyMapping);
  }

  public void merge(NodeContainer srcNodeC, Hashtable srcToThisVizId) {
      boolean debug=false;
      log(debug, "merge(): mapping = " + srcToThisVizId);

      // Insert all nodes
      Hashtable srcVizData = srcNodeC.getVizData();
      Enumeration srcNodeEnum = srcVizData.keys();
      while (srcNodeEnum.hasMoreElements()) {
	Object linkSrcVizId = srcNodeEnum.nextElement();
	// A source id found in the mapping is taken as already present here, so only unmapped nodes
	// are copied.
	Object mappedVizId = srcToThisVizId.get(linkSrcVizId);
	if (mappedVizId == null) {
	  mappedVizId = linkSrcVizId;
	  vizNodes.put(linkSrcVizId,srcVizData.get(linkSrcVizId));
	}

	// Now for each of links of the same type, add the links
	Hashtable linksOutHash = (Hashtable)srcNodeC.getVizlinksOut().get(linkSrcVizId);
	if (linksOutHash != null) {	  
	  Enumeration linkTypeEnum = linksOutHash.elements();
	  while (linkTypeEnum.hasMoreElements()) {
            Hashtable idHash = (Hashtable) linkTypeEnum.nextElement();
            Enumeration idEnum = idHash.keys();
            while (idEnum.hasMoreElements()) {
                Object linkVizId = idEnum.nextElement();
                Object mappedLinkVizId = srcToThisVizId.get(linkVizId);
                if (mappedLinkVizId == null) {
                    mappedLinkVizId = linkVizId;
                }
                Link link = (Link) idHash.get(linkVizId);
                addVizLink(vizLinksOut, mappedVizId, mappedLinkVizId, link);
                addVizLink(vizLinksIn, mappedLinkVizId, mappedVizId, link);
            }
	  }
	} else {
	  log(debug,"linksOutHash = null");
	}
      }
   }

  private void log(boolean debug, String msg) {
      if (debug)
         System.out.println("NodeC: "+msg);
  }
      

  /**
   * Tables start empty and can be replaced through the setters.
   */
  public NodeContainer() {
      vizNodes = new Hashtable();
      vizLinksIn  = new Hashtable();
      vizLinksOut =  new Hashtable();
  }

}
